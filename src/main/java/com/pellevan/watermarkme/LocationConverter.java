package com.pellevan.watermarkme;

import android.location.Location;

public class LocationConverter {
    public static String getLatitudeAsDMS(Location loc, int i) {


        String latitude = replaceDelimiters(Location.convert(Math.abs(loc.getLatitude()), Location.FORMAT_SECONDS), i);
        // South is negative: the degrees are written without the sign, then S or N.
        return latitude + (loc.getLatitude() < 0 ? " S" : " N");
    }

    public static String getLongitudeAsDMS(Location loc, int i) {

        String longitude = replaceDelimiters(Location.convert(Math.abs(loc.getLongitude()), Location.FORMAT_SECONDS), i);

        // West is negative: the degrees are written without the sign, then W or E.
        return longitude + (loc.getLongitude() < 0 ? " W" : " E");
    }

    private static String replaceDelimiters(String i, int param) {
        String buffer = i;
        // Location.convert gives "D:M:S.sss". The first ':' becomes a degree sign and the second a
        // minute mark.
        buffer = buffer.replaceFirst(":", "\u00B0");
        buffer = buffer.replaceFirst(":", "'");
        int p = buffer.indexOf(".");
        // Keeps `param` digits after the decimal point, capped at the string length. If there is
        // no ".", indexOf returns -1, so the first `param` characters are kept.
        p = p + 1 + param;
        if (p >= buffer.length())
            p = buffer.length();
        buffer = buffer.substring(0, p);
        buffer += "\"";
        return buffer;
    }
}
