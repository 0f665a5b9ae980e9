/*
 * Looks up the running package's version name through the package manager, using the context's own
 * package name.
 */
package fm.asot.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * Returns the versionName. The value is "?" when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String version = "?";
        try {
            // The flags value 0 asks for no optional package details, which versionName does not
            // need.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) { }
        return version;
    }

}
