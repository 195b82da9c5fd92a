package jp.co.alvador.trimtab_frame.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import jp.co.alvador.trimtab_core.util.PreferenceStore;

public class AppVersion {
    public static String getVersionName(Context context){
        PackageInfo info = getPackageInfo( context );
        return info.versionName;
    }

    public static int getVersionCode(Context context){
        PackageInfo info = getPackageInfo(context);
        return info.versionCode;
    }

    /**
     * With major*1000+minor*100+patch encoding, /100 drops the patch: 1203/100 = 12.
     */
    private static int diffMajorMinor(int courrentVersion, int oldVersion){
        int current = courrentVersion / 100;
        int old = oldVersion/ 100;
        return current - old;
    }

    private static int diffEncoded(int currentVersion, int oldVersion){
        return currentVersion - oldVersion;
    }

    /**
     * "1.2.3-SNAPSHOT" gives 1*1000+2*100+3 = 1203, the encoding of the manifest's versionCode and
     * of the migration class names (V001203). At least three dot-separated numeric parts are
     * required: fewer parts throw ArrayIndexOutOfBoundsException, and non-numbers throw
     * NumberFormatException. A minor part above 9 or a patch above 99 spills into the next field.
     */
    public static int parseVersion(String version){
        version  = version.replaceAll("-SNAPSHOT$", "");
        String versionParts[] = version.split("\\.");
        int ret = 0;
        for(int i=0; i < 3; ++i){
            // The weight r is 1000, 100 and 1 for i = 0, 1 and 2.
            int r = (i == 0) ? 1000 : (int)Math.pow(10.0, 2*(2 -i));
            ret += Integer.parseInt(versionParts[i]) * r;
        }
        return ret;
    }

    // 0: same major and minor version; positive: currentVersion is newer; negative: oldVersion is newer.
    public static int compareMajorMinor(String currentVersion, String oldVersion){
        int current = parseVersion( currentVersion );
        int old = parseVersion( oldVersion );
        return diffMajorMinor(current, old);
    }
    // 0: same major version; positive: currentVersion has the higher major; negative: oldVersion has.
    // With major*1000 encoding, /1000 keeps the major part only: 1203/1000 = 1.
    public static int compareMajor(String currentVersion, String oldVersion){
        return parseVersion( currentVersion ) / 1000 - parseVersion( oldVersion ) / 1000;
    }
    // 0: same full version; positive: currentVersion is newer; negative: oldVersion is newer
    public static int compareVersions(String currentVersion, String oldVersion){
        int current = parseVersion( currentVersion );
        int old = parseVersion( oldVersion );
        return diffEncoded(current, old);
    }

    /**
     * Inverse of parseVersion: 1203 gives "1.2.3".
     */
    public static String formatVersion(int versionCode){
        int major = versionCode / 1000;
        int minor = (versionCode / 100) % 10;
        int patch = versionCode % 100;
        return String.format( "%d.%d.%d", major, minor, patch);
    }

    /**
     * Records the running version name as the version the app's data was last written by, the
     * value the migrations leave behind (PREFKEY_VALUE_APPLICATION_VERSION).
     */
    public static void update(Context context){
        PreferenceStore.getDefault(context).putStringAndCommit(
                "PREFKEY_VALUE_APPLICATION_VERSION", getVersionName(context));
    }

    /**
     * Returns null when the own package is not found, and the getters above dereference it.
     */
    private static PackageInfo getPackageInfo( Context context ){
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try{
            info = pm.getPackageInfo( context.getPackageName(), PackageManager.GET_META_DATA );
        }catch ( PackageManager.NameNotFoundException e ){
            e.printStackTrace();
        }
        return info;
    }

}
