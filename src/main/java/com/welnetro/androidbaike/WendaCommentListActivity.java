/*
 * Shows the comments on one answer in a pull-to-refresh list and lets a logged-in user post a new
 * comment. onCreate reads the answer id and builds the navigation bar, then calls reloadUI.
 * reloadUI creates the adapter once, arms the comment button and starts
 * LoadWendaCommentListDataTask for page 1, and load-more gestures start the same task for the next
 * page. The task and the activity share canLoad, pageIndexGlobal, isRefresh and the backing list
 * mWendaCommentListData that the adapter displays. Posting goes through publishComment, and both a
 * successful post and a successful return from the login screen trigger a fresh reload.
 */
package com.welnetro.androidbaike;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;

import com.admogo.AdMogoLayout;
import com.baike.hglx.R;
import com.welnetro.androidbaike.adapter.WendaCommentListAdapter;
import com.welnetro.androidbaike.model.WendaComment;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.DealDataTool;
import com.welnetro.androidbaike.tool.UITool;
import com.welnetro.androidbaike.tool.WeakAsyncTask;
import com.welnetro.androidbaike.view.HDPullToRefreshListView;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WendaCommentListActivity extends HDBaseListActivity {

	/**
	 * Ad container moved from the inflated nav bar into this screen's nav area, and filled on
	 * every reload by UITool.setAD.
	 */
	private AdMogoLayout mIVAd = null;
	/**
	 * Backing list handed to the adapter on the first reload; the load task clears or appends to
	 * this same instance and then notifies the adapter, and onDestroy nulls it so a late task
	 * result is dropped.
	 */
	private List<WendaComment> mWendaCommentListData;
	/**
	 * Gate for onPageChanging: set true by each reload and by any non-empty page, and set false
	 * when a page comes back empty, so load-more stops after the last page; a null result leaves
	 * it unchanged.
	 */
	private boolean canLoad;
	/**
	 * Answer whose comments are listed; 0 means the intent lacked "answer_id", and then onCreate
	 * stops before any view setup or loading.
	 */
	private int mAnswerId = 0;
	private String mCookieHDUserValue;

	View.OnClickListener btnCommentOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			EditText edittxtComment = (EditText) WendaCommentListActivity.this
					.findViewById(R.id.edit_comment_content);
			Button btnComment = (Button) WendaCommentListActivity.this
					.findViewById(R.id.btn_comment);

			if (TextUtils.isEmpty(edittxtComment.getText())) {
				CommonTool.showToastTip(v.getContext(), "请输入评论内容！");
			} else {
				mCookieHDUserValue = CommonTool.getGlobal("User", "hduser",
						v.getContext());
				// No stored user means not logged in, so the login screen is started for a result
				// and onActivityResult reloads the list when it returns RESULT_OK.
				if (mCookieHDUserValue == null) {
					CommonTool.showToastTip(v.getContext(), "登录后才能进行评论哦，请先登录:)");
					Intent intent = new Intent();
					intent.setClass(WendaCommentListActivity.this, Login.class);
					startActivityForResult(intent, mRequestCode);
				} else {
					String strUserId = CommonTool.getGlobal("User", "userId",
							v.getContext());
					String strInputCommentContent = edittxtComment.getText()
							.toString().trim();
					// Detaching the listener blocks a second submission while the post runs;
					// publishComment's onPostExecute reattaches it whatever the outcome.
					btnComment.setOnClickListener(null);

					// This string is never requested; it only feeds the signature below, so
					// changing the order or form of these appends changes the sign value.
					StringBuffer sbURL = new StringBuffer("");
					sbURL.append("http://api.host.example/api.php?");
					sbURL.append("m=ask");
					sbURL.append("&a=comment_answer");
					sbURL.append("&answerid=" + mAnswerId);
					sbURL.append("&content=" + strInputCommentContent);
					sbURL.append("&userid=" + strUserId);
					sbURL.append("&datatype=json");

					// request signature: MD5 of the query string plus a shared salt
					String sign = CommonTool.getMD5Str(sbURL.toString()
							+ "SIGN_SALT_PLACEHOLDER");

					// The same parameters go out as POST form fields, with the computed sign added
					// last.
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("m", "ask"));
					nvps.add(new BasicNameValuePair("a", "comment_answer"));
					nvps.add(new BasicNameValuePair("answerid", String
							.valueOf(mAnswerId)));
					nvps.add(new BasicNameValuePair("content",
							strInputCommentContent));
					nvps.add(new BasicNameValuePair("userid", strUserId));
					nvps.add(new BasicNameValuePair("datatype", "json"));
					nvps.add(new BasicNameValuePair("sign", sign));

					publishComment(nvps, null);
				}
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setListView(R.layout.wenda_comment_list, 40003);

		Intent i = getIntent();
		if (i == null) {
			CommonTool.showToastTip(getBaseContext(), "参数传递失败!");
		} else {
			mAnswerId = i.getIntExtra("answer_id", 0);

			// Toast only; the activity stays open with an empty screen.
			if (mAnswerId == 0) {
				CommonTool.showToastTip(getBaseContext(), "参数解析失败!");
			} else {
				initViews();

				reloadUI(-1);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		if (mWendaCommentListData != null && !mWendaCommentListData.isEmpty()) {
			mWendaCommentListData.clear();
			mWendaCommentListData = null;
		}
		mCookieHDUserValue = null;
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Reloading only on RESULT_OK leaves the list as it was when login is cancelled.
		if (requestCode == mRequestCode) {
			if (resultCode == RESULT_OK) {
				reloadUI(-1);
			}
		}
	}

	private void initViews() {
		LinearLayout viewNavbarLayout = (LinearLayout) findViewById(R.id.layout_nav);
		viewNavbarLayout.setVisibility(View.VISIBLE);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.nav_bar,
				null);

		// The section is detached from its inflated parent first, because Android refuses to add a
		// view that already has a parent to another layout.
		View viewNavbarIndexLayout = layout
				.findViewById(R.id.layout_nav_wenda_pinglun);
		layout.removeView(viewNavbarIndexLayout);
		viewNavbarLayout.addView(viewNavbarIndexLayout);

		Button btn_back = (Button) viewNavbarIndexLayout
				.findViewById(R.id.button_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btn_nav_refresh = (Button) viewNavbarIndexLayout
				.findViewById(R.id.button_refresh);
		btn_nav_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isRefresh = true;
				getListView().showHeadViewProgress();

				reloadUI(-1);
			}
		});

		// Load-more keeps the current items: with isRefresh false the task appends instead of
		// clearing, and it requests whatever page the last successful load left in
		// pageIndexGlobal.
		getListView()
				.setOnLoadMoreListener(new HDPullToRefreshListView.OnLoadMoreListener() {
					public void onLoadMore() {
						isRefresh = false;

						onPageChanging(-1);
					}
				});

		mIVAd = (AdMogoLayout) layout.findViewById(R.id.admogo_layout);
		layout.removeView(mIVAd);
		viewNavbarLayout.addView(mIVAd);

		// A page shorter than this count marks the end of the list in the load task; a non-numeric
		// resource value would throw here.
		pagePerCount = Integer.parseInt(getString(R.string.wenda_comment_list_per_count));
	}

	private void setupViews() {
		Button btnComment = (Button) findViewById(R.id.btn_comment);
		btnComment.setOnClickListener(btnCommentOnClickListener);
	}

	protected void publishComment(final List<NameValuePair> nvps, final List<Cookie> cookieList) {
		new AsyncTask<Object, Integer, String>() {
			@Override
			protected String doInBackground(Object... params) {
				return CommonTool.postDataToUrl("http://api.host.example/api.php",
						WendaCommentListActivity.this, nvps, cookieList);
			}

			@Override
			protected void onPostExecute(String strRet) {
				// The button listener is restored first, so every outcome, including the early
				// returns, leaves the button usable again.
				EditText edittxtComment = (EditText) findViewById(R.id.edit_comment_content);
				Button btnComment = (Button) findViewById(R.id.btn_comment);
				btnComment.setOnClickListener(btnCommentOnClickListener);

				if ("NETWORK_ERROR".equals(strRet)) {
					CommonTool.showToastLongTip(WendaCommentListActivity.this, "提交出现异常，请重试");
				} else if ("NETWORK_NOT_CONNECT".equals(strRet)) {
					CommonTool.showToastLongTip(WendaCommentListActivity.this, "没有网络连接，请设置网络后重试");
				} else {

					JSONObject jsonobjRet = null;
					try {
						jsonobjRet = new JSONObject(strRet);
						if (jsonobjRet != null) {
							if (!jsonobjRet.isNull("status")) {
								String strMsg = jsonobjRet.getString("msg");

								int intFlag = jsonobjRet.getInt("status");
								// Status 0 shows the server's msg and returns early, leaving the
								// keyboard up for editing; status 1 clears the input and reloads;
								// any other or missing status just falls through to hiding the
								// keyboard.
								if (intFlag == 0) {
									CommonTool.showToastLongTip(WendaCommentListActivity.this, strMsg);
									edittxtComment.requestFocus();
									return;
								} else if (intFlag == 1) {
									edittxtComment.setText("");

									CommonTool.showToastLongTip(WendaCommentListActivity.this, "发表评论成功");

									reloadUI(-1);
								}
							}
						}
					} catch (JSONException e) {
						// An unparseable reply shows a retry-later toast and returns without
						// hiding the keyboard.
						Log.e(WendaQuestionListActivity.class.getName(),
								e.getMessage(), e);
						CommonTool.showToastLongTip(WendaCommentListActivity.this, "系统忙，请稍候再试！");
						return;
					}
				}

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edittxtComment.getWindowToken(), 0);
			}
		}.execute();
	}

	/**
	 * Does nothing when the network check fails. Otherwise it restarts from page 1 with isRefresh
	 * true, so the task's result replaces the current items; isReadCache is not used.
	 */
	protected void reloadUI(int isReadCache) {
		if (CommonTool.checkNetWorkStatusWithoutNetSetting(this)) {
			isRefresh = true;
			getListView().showHeadViewProgress();

			// The adapter is created only once, and later reloads keep the same list instance so
			// the task's clear and add update what is shown.
			if (getListView().getAdapter() == null) {
				mWendaCommentListData = new ArrayList<WendaComment>();

				getListView().setAdapter(
						new WendaCommentListAdapter(this, mWendaCommentListData));
			}

			setupViews();

			canLoad = true;
			pageIndexGlobal = 1;
			onPageChanging(-1);

			UITool.setAD(mIVAd, this);
		}
	}

	public void onPageChanging(int isReadCache) {
		// Skips loading once canLoad is false or when the network check fails.
		if (canLoad && CommonTool.checkNetWorkStatus(this, mRequestCode)) {

			new LoadWendaCommentListDataTask(this).execute(pageIndexGlobal);
		}
	}

	public ArrayList<WendaComment> getData(int pageSize, int pageIndex,
			int isReadCache) {
		// pageSize and isReadCache are ignored; the raw JSON is kept in jsonListData so the task
		// can check it for a network error before trusting the parsed list.
		jsonListData = DealDataTool.getBaikeWendaCommentListJsonData(this,
				pageIndex, mAnswerId);

		return DealDataTool.getBaikeWendaCommentListFromJsonData(jsonListData);
	}

	/**
	 * Static, so the task holds no implicit outer reference and reaches the activity only through
	 * WeakAsyncTask's target; its page number is pageIndexGlobal at launch.
	 */
	private static class LoadWendaCommentListDataTask
			extends
			WeakAsyncTask<Integer, Integer, ArrayList<WendaComment>, WendaCommentListActivity> {

		protected WeakReference<HDPullToRefreshListView> mListView;
		protected int pageIndex;
		protected int pageSize;

		public LoadWendaCommentListDataTask(WendaCommentListActivity target) {
			super(target);
		}

		@Override
		protected void onPostExecute(WendaCommentListActivity target,
				ArrayList<WendaComment> commentList) {
			// The screen was destroyed while loading and its list released: nothing to show.
			if (target.mWendaCommentListData == null) {
				return;
			}
			mListView = new WeakReference<HDPullToRefreshListView>(
					target.getListView());

			// On a refresh this ends the header progress started by reloadUI or the refresh
			// button.
			if (isRefresh) {
				mListView.get().onRefreshComplete();
			}

			// stateFooter starts each result at 5 and is switched to 6 below wherever the list
			// stays empty or no further page is expected.
			mListView.get().stateFooter = 5;
			// A network error message derived from the raw JSON takes priority over the parsed
			// list.
			String info_tip = CommonTool.dealNetworkError(jsonListData);
			if (info_tip != null) {
				CommonTool.showToastTip(target, info_tip);

				if (target.mWendaCommentListData == null
						|| target.mWendaCommentListData.isEmpty()) {
					mListView.get().stateFooter = 6;
				}

			} else if (commentList != null && !commentList.isEmpty()) {
				HeaderViewListAdapter listHeaderViewAdapter = (HeaderViewListAdapter) mListView
						.get().getAdapter();

				WendaCommentListAdapter wcla = (WendaCommentListAdapter) listHeaderViewAdapter
						.getWrappedAdapter();

				// With pagePerCount 10, a refresh returning 10 comments replaces the old items and
				// a load-more returning 10 appends them; a page of 7 is shorter than 10 and sets
				// the footer to 6.
				if (isRefresh) {
					target.mWendaCommentListData.clear();
				}
				target.mWendaCommentListData.addAll(commentList);

				wcla.notifyDataSetChanged();

				// Only the first page scrolls back to the top.
				if (pageIndex == 1) {
					mListView.get().setSelection(0);
				}

				if (commentList.size() < pagePerCount) {
					mListView.get().stateFooter = 6;
				}
			} else if (commentList != null && commentList.isEmpty()) {
				// Empty page: the toast depends on whether anything was loaded before; canLoad was
				// already set false in doInBackground.
				if (target.mWendaCommentListData != null
						&& target.mWendaCommentListData.isEmpty()) {
					CommonTool.showToastTip(target, "没有找到评论列表!");

					mListView.get().stateFooter = 6;
				} else if (target.mWendaCommentListData != null
						&& !target.mWendaCommentListData.isEmpty()) {
					CommonTool.showToastTip(target, "没有更多评论列表!");

					mListView.get().stateFooter = 6;
				}
			} else {
				// Null list: canLoad and pageIndexGlobal stay unchanged, so a retry asks for the
				// same page.
				if (target.mWendaCommentListData != null
						&& !target.mWendaCommentListData.isEmpty()) {
					CommonTool.showToastTip(target, "获取更多评论列表出错，请点击列表底部的更多按钮重试!");
				} else {
					CommonTool.showToastTip(target, "获取评论列表出错，请点击屏幕右上角的刷新按钮重试!");

					mListView.get().stateFooter = 6;
				}
			}

			// Reached from every branch, ending the load-more state.
			mListView.get().onLoadMoreComplete();
		}

		@Override
		protected ArrayList<WendaComment> doInBackground(
				WendaCommentListActivity target, Integer... params) {
			// Runs off the UI thread; pageIndex is stored for the page-1 check in onPostExecute.
			pageIndex = params[0];

			ArrayList<WendaComment> commentList = target.getData(-1, pageIndex,
					-1);

			// After a reload pageIndexGlobal is 1, so a non-empty page 1 advances it to 2 and the
			// next load-more requests page 2.
			if (commentList != null && !commentList.isEmpty()) {
				target.canLoad = true;

				pageIndexGlobal++;
			} else if (commentList != null && commentList.isEmpty()) {
				target.canLoad = false;
			}

			return commentList;
		}
	}
}
