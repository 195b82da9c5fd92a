/*
 * Stand-in for Kochava's install referrer receiver (com.kochava.android.tracker.ReferralCapture),
 * which is not available from a package registry. It holds only the members the app calls and
 * reports nothing.
 */
package com.kochava.android.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferralCapture extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
