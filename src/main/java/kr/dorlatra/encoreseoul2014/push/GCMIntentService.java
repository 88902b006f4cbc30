/*
 * Receives GCM callbacks through the GCM library's base intent service and only logs them; none of
 * its methods keeps state or passes on a registration ID or message.
 */
package kr.dorlatra.encoreseoul2014.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	
	private static final String TAG = "GCMIntentService";
	private static String PUSH_TYPE = "push_type_cd";
	private static String PUSH_MESSAGE = "message";
	private static String PUSH_APPLICATIONDATA = "application_data";
	
    public static final String SENDER_ID = "12591369296";
	
	/**
	 * The library calls this when registration or unregistration fails; here the error is only
	 * logged, with no retry.
	 */
	@Override
	protected void onError(Context context, String errorId) {
		Log.i(TAG, "onError, arg0 : " + context + ", arg1 : " + errorId);
		
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		
		Log.d(TAG, "   GCM    onMessage()");

		// A missing "message" extra gives null, which the log line below prints as "null".
		String message = intent.getStringExtra(PUSH_MESSAGE);
		intent.getStringExtra(PUSH_APPLICATIONDATA);
		
		Log.d(TAG, "   GCM    onMessage() message: " + message);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		
		Log.i(TAG, "onRegistered, arg0 : " + context + ", registrationId : " + registrationId);
		
		
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		
		Log.i(TAG, "onUnregistered, arg0 : " + context + ", arg1 : " + registrationId);
		
		
	}

}
