/*
 * Stand-in for the Umeng feedback SDK: opening the feedback screen is only logged.
 */
package com.umeng.fb;

import android.app.Activity;
import android.util.Log;

public class UMFeedbackService {
	public static void openUmengFeedbackSDK(Activity activity) {
		Log.i("UMFeedbackService", "openUmengFeedbackSDK " + activity.getClass().getName());
	}
}
