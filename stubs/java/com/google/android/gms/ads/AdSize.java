// Plain stand-in for the AdMob AdSize: only the size the app uses.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
