/*
 * Stand-in for Firebase JobDispatcher (not served by a registry; it runs jobs through the phone's
 * Play services, a host not rebuilt): the driver that the dispatcher runs jobs with.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }
}
