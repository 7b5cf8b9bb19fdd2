/*
 * Supplies the default frame for article screens: the art_abstract_main layout, the
 * abstract_custom container for each screen's own content, a top banner in an AdMogoLayout, and a
 * back-key handler. AbstractArticleMenu calls getLayout, findViews and createEvent in that order,
 * so adsButton is set before the click listener is attached. restoreAdImage downloads the banner
 * list into the static adDataobject. It then picks the entry whose baikeid matches this app,
 * chooses an image and height by screen density, and keeps the link that the click listener opens.
 */
package com.welnetro.androidbaike.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.admogo.AdMogoLayout;
import com.baike.hglx.R;
import com.welnetro.androidbaike.support.AbstractArticleMenuCustomMethod;
import com.welnetro.androidbaike.support.AbstractArticleMenuResource;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.JsonDataDownloadTask;
import com.mobclick.android.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultMenuManage extends AbstractArticleMenuResource {
	
	/**
	 * Null until findViews runs; both the listener set in createEvent and restoreAdImage assume
	 * the view was found.
	 */
	private AdMogoLayout adsButton;
	/**
	 * Set only when restoreAdImage finds a matching entry, and stays null otherwise.
	 */
	private String adShowUrl;
	/**
	 * Static, so one download serves every instance for the life of the process; while it is null,
	 * each restoreAdImage call starts a new download.
	 */
	public static JSONObject adDataobject = null;
	
	public DefaultMenuManage() {
		// AbstractArticleMenu finds methods on this object by name through reflection, which is
		// how the back key reaches onKeyDown below.
		customMethod = new DefaultMenuManageCustomMethod();
	}

	@Override
	protected void createEvent(final Context context) {
		final Activity activity = (Activity) context;
		adsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks while offline, or before restoreAdImage finds a matching ad, do nothing.
				if (adShowUrl != null && CommonTool.checkNetWorkStatus(context)) {
					final Uri uri = Uri.parse(adShowUrl);
					// ACTION_VIEW on the parsed link lets the system choose the app that opens it.
					final 	Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
					activity.startActivity(intent); 
					MobclickAgent.onEvent(context, "ad_top_click");
				} 
			}
		});

	}

	@Override
	protected void findViews(Context context) {
		Activity activity = (Activity) context;
		adsButton = (AdMogoLayout) activity.findViewById(R.id.admogo_layout);   	
        if (adsButton != null) {
        }    
	}

	@Override
	protected int getLayout() {
		return R.layout.art_abstract_main;
	}

	@Override
	protected int getChildView() {
		return R.id.abstract_custom;
	}		
	
	public void restoreAdImage() {	
		final String adUrl = adsButton.getContext().getString(R.string.adImageUrl);
        final String baikeId = adsButton.getContext().getString(R.string.app_baike_id);
		String imageSrc = null;
       
        try {
            JSONArray adArray = null;
            if (adDataobject == null) {
   				// The value used when cache_time_ad does not parse as an integer.
   				int cacheAd = 24;
   				try {
   					cacheAd = Integer.parseInt(adsButton.getContext().getString(R.string.cache_time_ad));
   				} catch (NumberFormatException e) { }
            	// The download runs in the background; when it ends, this runs again with its data.
            	JsonDataDownloadTask jddt = new JsonDataDownloadTask() {
            		@Override
            		protected void onPostExecute(String jsonDataAd) {
               			// A null result or the "NETWORK_ERROR" marker leaves adDataobject null, so
               			// a later call tries the download again.
               			if (jsonDataAd != null && !TextUtils.equals(jsonDataAd, "NETWORK_ERROR")) {
               				try {
               					adDataobject = new JSONObject(jsonDataAd);
               					// This call finishes the work: adDataobject is now set, so it
               					// skips the download branch and reads the array.
               					restoreAdImage();
               				} catch (JSONException e) {
               					Log.e(DefaultMenuManage.class.getName(), e.getMessage(), e);
               				}
               			}
            		}
            	};
               	jddt.execute(adsButton.getContext(), adUrl, cacheAd, 0, 1);
               	// Returns at once; nothing below runs until the download calls back.
               	return;
            }
			if (adDataobject != null) {		
				adArray = adDataobject.getJSONArray("value");		
			}		
			if ((adArray != null)) {
				final int n = adArray.length();			
	       		for(int i = 0; i < n; i++) {
	       			final JSONObject jobjectSingle = adArray.getJSONObject(i);	       				
	       			if (jobjectSingle != null) {            		
	               		// The first entry whose baikeid equals app_baike_id wins. getString throws
	               		// JSONException on a missing key; the outer catch logs it and stops the
	               		// method, so no tag is set.
	               		if (jobjectSingle.getString("baikeid").equals(baikeId)) {
							final int curDensity = CommonTool.getDensity((Activity)adsButton.getContext());
							// Density code 3 takes the hdpi image at height 80, code 2 takes the
							// mdpi image at 50, and any other code takes the mdpi image at 20.
							if (curDensity == 3) {
								imageSrc = jobjectSingle.getString("image_url_hdpi");
								adsButton.setMaxHeight(80);
								adsButton.setMinimumHeight(80);
							} else if (curDensity == 2) {
								imageSrc = jobjectSingle.getString("image_url_mdpi");
								adsButton.setMaxHeight(50);
								adsButton.setMinimumHeight(50);
							} else {
								imageSrc = jobjectSingle.getString("image_url_mdpi");			
								adsButton.setMaxHeight(20);
								adsButton.setMinimumHeight(20);
							}
							adShowUrl = jobjectSingle.getString("forward_url");
		       				break;
	               		}
	       			}
       			}
			}
			// A null, empty or whitespace-only image URL leaves the banner untouched.
			if (imageSrc != null && !"".equals(imageSrc.trim())) {		
				adsButton.setTag(imageSrc);
				adsButton.setDrawingCacheEnabled(true);
			}
        } catch (JSONException e) {
        	Log.e(this.getClass().getName(), e.getMessage(), e);
        }
	}
	

	public class DefaultMenuManageCustomMethod extends
			AbstractArticleMenuCustomMethod {	
		
		/**
		 * Called by reflection with (activity, keyCode, event). The back key finishes the
		 * activity, and AbstractArticleMenu still passes the key on to Activity afterwards.
		 */
		public void onKeyDown(Activity activity,int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	activity.finish();
	        }
		}
		
	}



}
