/*
 * Both type checks guard the casts. Any other activity, or a menu screen with a different frame,
 * only gets the visibility change. On a matching screen, the menu's setAD runs before
 * restoreAdImage.
 */
package com.welnetro.androidbaike.tool;

import android.app.Activity;
import android.view.View;

import com.admogo.AdMogoLayout;
import com.welnetro.androidbaike.biz.DefaultMenuManage;
import com.welnetro.androidbaike.support.AbstractArticleMenu;

public class UITool {

	/**
	 * Shows the ad view and, on a screen framed by DefaultMenuManage, fills the top banner.
	 */
	public static void setAD(AdMogoLayout adView, Activity activity) {
		adView.setVisibility(View.VISIBLE);
		if (activity instanceof AbstractArticleMenu) {
			AbstractArticleMenu menu = (AbstractArticleMenu) activity;
			if (menu.getArticleMenuResource() instanceof DefaultMenuManage) {
				menu.setAD();
				((DefaultMenuManage) menu.getArticleMenuResource()).restoreAdImage();
			}
		}
	}
}
