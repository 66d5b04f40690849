/*
 * Broadcast receiver that asks the connectivity service for the active network on each broadcast
 * it gets and, if there is none, finishes the activity held in TextReaderActivity.sTextReader.
 */
package com.eltavan.HiTextReader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // A null result means no active network; the received intent itself is never inspected.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        
        // Close the reader when no network is available
        if(activeNetInfo == null) {
        	// The static reference is checked first because it may be null.
        	if(TextReaderActivity.sTextReader != null)
        		TextReaderActivity.sTextReader.finish();
        }
	}
}
