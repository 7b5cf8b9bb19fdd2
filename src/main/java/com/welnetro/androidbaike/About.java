/*
 * Builds the About screen in code, with no layout: one padded TextView shows the app name, then a
 * line break, then the about text.
 */
package com.welnetro.androidbaike;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.baike.hglx.R;

public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(30, 30, 30, 30);
		text.setText(getString(R.string.app_name) + "\n" + getString(R.string.about_info));
		setContentView(text);
	}
}
