package com.calvivia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvivia.util.GemsUtils;

/**
 * Tells the user, on each connectivity change, whether the phone is now online or offline.
 */
public class NetworkStateChecker extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's extras are never read; the toast reports only the connectivity state as it
        // is read at this moment.
        if (GemsUtils.isNetworkAvailable(context)) {
            GemsUtils.showToast(context, "You are online");
        } else {
            GemsUtils.showToast(context, "You are offline");
        }
    }
}
