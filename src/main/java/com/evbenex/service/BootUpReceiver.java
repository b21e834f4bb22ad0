/*
 * Starts the phone authentication screen whenever any broadcast reaches this receiver, since
 * onReceive never checks the intent's action.
 */
package com.evbenex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evbenex.PhoneAuthActivity;

public class BootUpReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, PhoneAuthActivity.class);
		// A receiver's context is not an activity, so starting one needs a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
