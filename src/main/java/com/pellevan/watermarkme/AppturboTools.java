/*
 * Decides whether the device qualifies for an unlock. isUnlockable scans the installed packages
 * for any of four fixed names, compared case-insensitively. It then asks the package manager
 * whether any activity handles a VIEW intent for a custom-scheme check uri. Any exception in
 * either step is swallowed and yields false.
 */
package com.pellevan.watermarkme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class AppturboTools
{
    public static boolean checkAppturbo(Context ctx)
    {
        return false;
    }

    public static boolean isUnlockable(Context context)
    {
        try
        {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for(int i = 0; i < packages.size(); i++)
            {
                PackageInfo p = packages.get(i);
                if ( p.packageName.equalsIgnoreCase("com.appturbo.appturboCA2015") == true ) return true;
                if ( p.packageName.equalsIgnoreCase("com.appturbo.appoftheday2015")== true ) return true;
                if ( p.packageName.equalsIgnoreCase("com.appturbo.appofthenight")== true ) return true;
                if ( p.packageName.equalsIgnoreCase("com.appturbo.gameoftheday")== true ) return true;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(0x10000000);
            intent.setData(Uri.parse("appturbo://check"));
            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // A resolvable handler for the check uri counts as unlockable even when none of the
            // listed packages is installed.
            if ( activities.size() > 0 ) return true;
        }
        catch ( Exception e )
        {

        }
        return false;
    }
}
