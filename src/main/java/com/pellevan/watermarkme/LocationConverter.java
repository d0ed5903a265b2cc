package com.pellevan.watermarkme;

import android.location.Location;

public class LocationConverter {
    public static String getLatitudeAsDMS(Location loc, int decimals) {


        String latitude = replaceDelimiters(Location.convert(Math.abs(loc.getLatitude()), Location.FORMAT_SECONDS), decimals);
        // South is negative: the degrees are written without the sign, then S or N.
        return latitude + (loc.getLatitude() < 0 ? " S" : " N");
    }

    public static String getLongitudeAsDMS(Location loc, int decimals) {

        String longitude = replaceDelimiters(Location.convert(Math.abs(loc.getLongitude()), Location.FORMAT_SECONDS), decimals);

        // West is negative: the degrees are written without the sign, then W or E.
        return longitude + (loc.getLongitude() < 0 ? " W" : " E");
    }

    private static String replaceDelimiters(String dms, int decimals) {
        String buffer = dms;
        // Location.convert gives "D:M:S.sss". The first ':' becomes a degree sign and the second a
        // minute mark.
        buffer = buffer.replaceFirst(":", "\u00B0");
        buffer = buffer.replaceFirst(":", "'");
        int p = buffer.indexOf(".");
        // Keeps `decimals` digits after the decimal point, capped at the string length. If there is
        // no ".", indexOf returns -1, so the first `decimals` characters are kept.
        p = p + 1 + decimals;
        if (p >= buffer.length())
            p = buffer.length();
        buffer = buffer.substring(0, p);
        buffer += "\"";
        return buffer;
    }
}
