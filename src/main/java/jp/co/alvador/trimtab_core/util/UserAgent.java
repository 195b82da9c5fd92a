/*
 * Builds a User-Agent string of the form Name/version (Rev/r; optional Dev/d; Android API n;
 * Req/uuid; model; product), where Name is the last segment of the package name in camel case and
 * version is the package's versionName. The request id is a random UUID fixed at construction, so
 * every string built from one instance carries the same id.
 */
package jp.co.alvador.trimtab_core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public class UserAgent {

    Context context;
    String revision;
    String deviceModel;
    int sdkVersion;
    String requestId;
    String developerId;
    String productId;

    public UserAgent(Context context, String revision, String productId) {
        this.context = context;
        this.revision = revision;
        this.productId = productId;
        this.sdkVersion = android.os.Build.VERSION.SDK_INT;
        requestId = UUID.randomUUID().toString();
        deviceModel = Build.MODEL;
        developerId = null;
    }

    public String buildUserAgent() {
        String appName = getAppName();
        String appVersion = getVersionName();
        // The Dev segment appears only after setDeveloperId is given a non-null id.
        if (developerId == null) {
            return String.format("%s/%s (Rev/%s; Android API %d; Req/%s; %s; %s)", appName, appVersion,
                    revision, sdkVersion, requestId, deviceModel, productId);
        } else {
            return String.format("%s/%s (Rev/%s; Dev/%s; Android API %d; Req/%s; %s; %s)", appName, appVersion,
                    revision, developerId, sdkVersion, requestId, deviceModel, productId);
        }
    }

    public UserAgent setDeveloperId(String id) {
        developerId = id;
        return this;
    }

    String getAppName() {
        PackageManager packageManager = context.getPackageManager();
        String appName = null;
        try {
            String rawPackageName = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).packageName;
            // For a package ending in .my_app this takes my_app, which toCamelCase turns into
            // MyApp; if the lookup fails the name stays null and the formatted string shows null.
            appName = rawPackageName.substring(rawPackageName.lastIndexOf(".") + 1);
            appName = toCamelCase(appName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appName;
    }

    String toCamelCase(String str) {
        String strs[] = str.split("_");
        StringBuilder sb = new StringBuilder();

        for (String s : strs) {
            // Uppercases the first letter of each underscore-separated part and keeps the rest, so
            // foo_bar becomes FooBar.
            sb.append(s.substring(0, 1).toUpperCase() + s.substring(1));
        }

        return sb.toString();
    }

    String getVersionName() {
        PackageManager packageManager = context.getPackageManager();
        String versionName = null;
        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }
}
