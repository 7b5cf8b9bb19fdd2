/*
 * A base Activity that wraps each article screen's layout in a shared frame supplied by an
 * AbstractArticleMenuResource, which is DefaultMenuManage unless the caller passes another.
 * setContentView installs the frame and lets the resource find its views and attach events. It
 * then inflates the screen's own layout into the frame's container. Lifecycle and key calls are
 * forwarded by method name, through reflection, to the resource's custom-method object.
 */
package com.welnetro.androidbaike.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.baike.hglx.R;
import com.welnetro.androidbaike.About;
import com.welnetro.androidbaike.TabWidget;
import com.welnetro.androidbaike.biz.DefaultMenuManage;
import com.mobclick.android.MobclickAgent;
import com.umeng.fb.UMFeedbackService;

import java.lang.reflect.Method;

public abstract class AbstractArticleMenu extends Activity {
	// 需要自定义的文件资料（如findViewById之类的）的接口
	private AbstractArticleMenuResource articleResource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content is set, which is why it comes in onCreate, before subclasses
		// call setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 更换布局
	 * 
	 * @param layoutResID
	 *            布局
	 */
	public void setContentView(int layoutResID) {
		// Overrides Activity's version so subclasses always get the frame; the null resource
		// selects DefaultMenuManage.
		setContentView(layoutResID, null);
	}

	/**
	 * 更换布局
	 * 
	 * @param layoutResID
	 *            布局
	 * @param customResource
	 *            自定义资源
	 */
	public void setContentView(int layoutResID,
			AbstractArticleMenuResource customResource) {
		this.articleResource = customResource;
		CreateView(layoutResID);
	}
	
	public void setAD(){
		if(articleResource!=null){
			// Repeats only the view lookup on the current resource, without inflating the frame
			// again or attaching events again.
			articleResource.findViews(this);
		}
	}

	/**
	 * 
	 * @param resource
	 *            视图LayoutID
	 */
	private void CreateView(final int resource) {
		if (articleResource == null) {
			articleResource = new DefaultMenuManage();
		}
		CreateEvent(articleResource);
		
		// A resource id of 0 or less installs the frame alone; otherwise the container named by
		// getChildView must exist in the frame layout and must be a ViewGroup.
		if (resource > 0) {
			View childView = View.inflate(this, resource, null);
			ViewGroup customLinearLayout = (ViewGroup) this
					.findViewById(articleResource.getChildView());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			customLinearLayout.addView(childView, layoutParams);
		}
	}

	/**
	 * 设置自定义资源
	 * 
	 * @param customResource
	 *            自定义资源
	 */
	private void CreateEvent(AbstractArticleMenuResource customResource) {
		// Calls Activity's own setContentView, bypassing the override above, to install the frame;
		// findViews and then createEvent follow, so listeners attach to views that were already
		// found.
		super.setContentView(customResource.getLayout());
		customResource.findViews(this);
		customResource.createEvent(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Passes only the activity, so only a declared onStart(Activity) on the custom-method
		// object would run.
		doCustomMethod("onStart", this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		doCustomMethod("onKeyDown", this, keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_common, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		CharSequence item_title = item.getTitle();
		// Items are matched by title text (About, Feedback, Recommend, Exit), so the titles in
		// menu_common must match these strings exactly; Recommend does nothing, and every item
		// returns true.
		if (TextUtils.equals(item_title, "关于")) {
			Intent intent = new Intent();
			intent.setClass(this, About.class);
			startActivity(intent);
		} else if (TextUtils.equals(item_title, "反馈")) {
			UMFeedbackService.openUmengFeedbackSDK(this);
		} else if (TextUtils.equals(item_title, "推荐")) {
			// 待定
		} else if (TextUtils.equals(item_title, "退出")) {
			Intent mIntent = new Intent();
			mIntent.setClass(this, TabWidget.class);
			// If TabWidget is already in the task, CLEAR_TOP closes the activities above it and
			// hands it this intent with exit_flag 1.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.putExtra("exit_flag", 1);
			startActivity(mIntent);
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Any redelivered intent that carries flags ends this activity.
		if (intent.getFlags() != 0) {
			finish();
		}

	}

	/**
	 * 通过反射机制，调用自定义方法
	 * 
	 * @param MethodName
	 *            方法名
	 * @param parameter
	 *            参数
	 */
	private void doCustomMethod(String MethodName, Object... parameter) {		try {
			if (articleResource != null) {
				Class<? extends AbstractArticleMenuCustomMethod> clazz = articleResource
						.getCustomMethod().getClass();
				// getDeclaredMethods sees only methods declared in that exact class, not inherited
				// ones, and every overload with a matching name is invoked; for onKeyDown, invoke
				// unboxes the boxed keyCode to int. Any failure, including a signature mismatch,
				// is only logged.
				Method[] methods = clazz.getDeclaredMethods();
				if (methods != null) {
					for (int i = 0; i < methods.length; i++) {
						if (methods[i].getName().equals(MethodName))
							methods[i].invoke(articleResource.getCustomMethod(),
									parameter);
					}
				}
			}
		} catch (Exception e) {
			Log.e(AbstractArticleMenu.class.getName(), e.getMessage());
		}
	}

	public AbstractArticleMenuResource getArticleMenuResource() {
		return articleResource;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with the onPause call below so MobclickAgent can track each screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
