/*
 * Finishes before setting any layout when exit_flag is 1, so nothing is drawn. Otherwise the 问答
 * tab starts the question list on top of this screen with a plain explicit intent.
 */
package com.welnetro.androidbaike;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baike.hglx.R;

/**
 * Launcher and root of the task: a tab bar whose tab 问答 opens the question list. Started with
 * exit_flag 1 (the menu's 退出), it finishes.
 */
public class TabWidget extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getIntExtra("exit_flag", 0) == 1) {
			finish();
			// Without this return, the layout and listener would still be set on an activity that
			// is finishing.
			return;
		}
		setContentView(R.layout.tab_widget);
		findViewById(R.id.tab_wenda).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TabWidget.this, WendaQuestionListActivity.class);
				startActivity(intent);
			}
		});
	}
}
