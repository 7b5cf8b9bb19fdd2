/*
 * Runs the app's screens under Robolectric against ApiServer, which starts once for the class and
 * answers the API calls with fixed data. Each test builds an activity and drives it with clicks.
 * It then calls settle, so the AsyncTask threads and the main looper run until no work is left.
 * Finally it checks toasts, started intents and the text of list rows read through texts, row and
 * count.
 */
package com.welnetro.androidbaike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baike.hglx.R;
import com.welnetro.androidbaike.biz.DefaultMenuManage;
import com.welnetro.androidbaike.support.AbstractArticleMenu;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.DealDataTool;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Matches the time column for any fixture at least a day old, including the separators that
	 * texts puts between children.
	 */
	private static final String DAYS = " \\| \\d+天前 \\| ";

	@BeforeClass
	public static void startServer() throws Exception {
		ApiServer.start();
	}

	static void settle() throws Exception {
		// Tasks run on real pool threads, but their results are posted to the main looper, so both
		// must be drained together.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		do {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		} while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		String text = "";
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			// Joins children depth-first with " | ". A row of a nick, a time and a text gives
			// "nick | 3天前 | text".
			text += (i > 0 ? " | " : "") + texts(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	private static <T extends Activity> T open(Class<T> clazz, String key, int value)
			throws Exception {
		// setup runs create, start and resume, so onCreate has already started its first page load
		// before settle.
		T activity = Robolectric.buildActivity(clazz, new Intent().putExtra(key, value)).setup().get();
		settle();
		return activity;
	}

	/** Rows after the header; row count() is the footer 更多. */
	private static View row(HDBaseListActivity list, int position) {
		return list.getListView().getAdapter().getView(position + 1, null, list.getListView());
	}

	private static int count(HDBaseListActivity list) {
		// Subtracts the header and footer that the list adds around the rows.
		return list.getListView().getAdapter().getCount() - 2;
	}

	private static Login login(String name, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.edit_username)).setText(name);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	private static void offline(Context context) {
		// With a null active network, checkNetWorkStatus reports offline from now on.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	@Test
	public void startShowsTabThatOpensQuestionsAndExitFlagFinishes() throws Exception {
		TabWidget tabs = Robolectric.buildActivity(TabWidget.class).setup().get();
		tabs.findViewById(R.id.tab_wenda).performClick();
		assertEquals(WendaQuestionListActivity.class.getName(),
				shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		assertTrue(open(TabWidget.class, "exit_flag", 1).isFinishing());
	}

	@Test
	public void questionListPagesByFooterAndOpensAnswers() throws Exception {
		// The extra is a dummy, since this screen reads none. The first page fills 5 rows. The
		// second page brings 1 row, fewer than a page, so the footer hides.
		HDBaseListActivity list = open(WendaQuestionListActivity.class, "none", 0);
		assertEquals(5, count(list));
		assertTrue(texts(row(list, 0)).matches("老李" + DAYS + "隔夜茶能喝吗？ \\| 回复（0）"));
		row(list, count(list)).performClick();
		settle();
		assertEquals(6, count(list));
		assertEquals(View.GONE, row(list, count(list)).getVisibility());
		assertTrue(texts(row(list, 5)).matches("小明" + DAYS + "红茶和绿茶有何不同？ \\| 回复（2）"));
		row(list, 5).performClick();
		// Row 5 is the first row of the second page, and its question_id 1 is the id the answer
		// list test opens.
		assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("question_id", 0));
	}

	@Test
	public void answerListShowsAnswersAndOpensComments() throws Exception {
		HDBaseListActivity list = open(WendaAnswerListActivity.class, "question_id", 1);
		assertEquals(2, count(list));
		assertTrue(texts(row(list, 1)).matches("老李" + DAYS + "红茶全发酵，绿茶不发酵。 \\| 评论（7）"));
		row(list, 1).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(WendaCommentListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("answer_id", 0));

		// Id 0 reaches the early return in onCreate, after its toast and before any load.
		open(WendaAnswerListActivity.class, "question_id", 0);
		assertEquals("参数解析失败!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentListPagesRefreshesAndCloses() throws Exception {
		// Comments arrive as 5 rows, then 2 more after 更多. The refresh button reloads from the
		// first page, leaving 5 rows and the footer visible again.
		HDBaseListActivity list = open(WendaCommentListActivity.class, "answer_id", 1);
		assertEquals(5, count(list));
		assertTrue(texts(row(list, 0)).matches("小明" + DAYS + "收藏了"));
		row(list, count(list)).performClick();
		settle();
		assertEquals(7, count(list));
		assertEquals(View.GONE, row(list, count(list)).getVisibility());
		list.findViewById(R.id.button_refresh).performClick();
		settle();
		assertEquals(5, count(list));
		assertEquals(View.VISIBLE, row(list, count(list)).getVisibility());
		// This second refresh is still running when the screen closes. settle lets its result
		// arrive after onDestroy.
		list.findViewById(R.id.button_refresh).performClick();
		list.findViewById(R.id.button_back).performClick();
		assertTrue(list.isFinishing());
		((WendaCommentListActivity) list).onDestroy();
		settle();

		// Answer 2 has no comments in the server data, which gives the screen's empty-list toast.
		open(WendaCommentListActivity.class, "answer_id", 2);
		assertEquals("没有找到评论列表!", ShadowToast.getTextOfLatestToast());
		open(WendaCommentListActivity.class, "none", 0);
		assertEquals("参数解析失败!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void postCommentAsksLoginThenPostsAndShowsItFirst() throws Exception {
		HDBaseListActivity list = open(WendaCommentListActivity.class, "answer_id", 3);
		EditText box = (EditText) list.findViewById(R.id.edit_comment_content);
		View send = list.findViewById(R.id.btn_comment);
		send.performClick();
		assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());
		box.setText("好评");
		send.performClick();
		// With no stored user, sending starts Login for a result instead of posting.
		Intent loginIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(Login.class.getName(), loginIntent.getComponent().getClassName());

		login("xiaoming", "123456");
		// Login and the list are separate activities here, so the result is delivered by hand.
		// settle runs whatever the list does on RESULT_OK.
		shadowOf(list).receiveResult(loginIntent, Activity.RESULT_OK, null);
		settle();
		send.performClick();
		// The post runs asynchronously: the box keeps its text until the result arrives. The box
		// is then cleared and the new comment becomes row 0.
		assertEquals("好评", box.getText().toString());
		settle();
		assertEquals("发表评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", box.getText().toString());
		assertEquals("小明 | 刚刚 | 好评", texts(row(list, 0)));

		// userId 99 makes the server reject the post. The same send succeeds after userId is set
		// back to 1.
		CommonTool.setGlobal("User", "userId", "99", list);
		box.setText("再评");
		send.performClick();
		settle();
		assertEquals("用户或回答不存在", ShadowToast.getTextOfLatestToast());
		CommonTool.setGlobal("User", "userId", "1", list);
		send.performClick();
		settle();
		assertEquals("发表评论成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginChecksFieldsAndServerThenSavesUser() throws Exception {
		// An empty password is stopped before any request. A wrong one reaches the server, whose
		// msg is shown.
		login("xiaoming", "");
		assertEquals("请输入用户名和密码！", ShadowToast.getTextOfLatestToast());
		login("xiaoming", "bad");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		Login login = login("laoli", "654321");
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The server's userid for this account is stored as the string 2.
		assertEquals("2", CommonTool.getGlobal("User", "userId", login));
		assertTrue(CommonTool.getGlobal("User", "hduser", login).length() > 0);
	}

	@Test
	public void optionsMenuOpensAboutFeedbackAndExit() throws Exception {
		// Menu items by index: 0 starts About, and 1 only writes one log entry under the feedback
		// tag. 2 starts no activity. 3 sends the task back to TabWidget with clear-top and
		// exit_flag 1, which makes it finish.
		HDBaseListActivity list = open(WendaQuestionListActivity.class, "none", 0);
		Menu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		assertEquals("关于", menu.getItem(0).getTitle());
		assertEquals("退出", menu.getItem(3).getTitle());
		list.onOptionsItemSelected(menu.getItem(0));
		assertEquals(About.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		list.onOptionsItemSelected(menu.getItem(1));
		assertEquals(1, ShadowLog.getLogsForTag("UMFeedbackService").size());
		list.onOptionsItemSelected(menu.getItem(2));
		assertNull(shadowOf(list).getNextStartedActivity());
		list.onOptionsItemSelected(menu.getItem(3));
		Intent exit = shadowOf(list).getNextStartedActivity();
		assertEquals(TabWidget.class.getName(), exit.getComponent().getClassName());
		// Comparing with equals means clear-top is the only flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, exit.getFlags());
		assertEquals(1, exit.getIntExtra("exit_flag", 0));
	}

	@Test
	public void backKeyRunsCustomOnKeyDownAndFinishes() throws Exception {
		HDBaseListActivity list = open(WendaQuestionListActivity.class, "none", 0);
		// Back should finish the screen and leave no log entry under AbstractArticleMenu's class
		// name.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
		assertEquals(0, ShadowLog.getLogsForTag(AbstractArticleMenu.class.getName()).size());
	}

	@Test
	public void bannerShowsThisAppsAdOpensItOnlineAndCachesIt() throws Exception {
		// Clearing the static ad data forces a fresh ad load for this screen.
		DefaultMenuManage.adDataobject = null;
		// This task waits on the latch and holds the serial executor that AsyncTask.execute uses.
		// Tasks this screen starts with execute therefore wait until countDown, and until then a
		// banner click starts nothing.
		final CountDownLatch hold = new CountDownLatch(1);
		AsyncTask.execute(new Runnable() {
			public void run() {
				try {
					hold.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		});
		HDBaseListActivity list = Robolectric.buildActivity(WendaCommentListActivity.class,
				new Intent().putExtra("answer_id", 1)).setup().get();
		View banner = list.findViewById(R.id.admogo_layout);
		banner.performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
		hold.countDown();
		settle();
		// Once the load runs, the banner's tag holds the ad image URL, and a click opens the ad
		// link.
		assertEquals("http://ad.host.example/12m.png", banner.getTag());
		banner.performClick();
		assertEquals("http://ad.host.example/12", shadowOf(list).getNextStartedActivity().getDataString());

		// Offline, a banner click starts nothing. With the static data and the tag cleared,
		// restoreAdImage is still expected to give back the same image URL.
		offline(list);
		banner.performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
		DefaultMenuManage.adDataobject = null;
		banner.setTag(null);
		((DefaultMenuManage) list.getArticleMenuResource()).restoreAdImage();
		settle();
		assertEquals("http://ad.host.example/12m.png", banner.getTag());
	}

	@Test
	public void offlineListOffersNetworkSettings() throws Exception {
		HDBaseListActivity list = open(WendaCommentListActivity.class, "answer_id", 1);
		offline(list);
		// An offline refresh only toasts. The footer click offers the settings dialog, whose
		// positive button starts the wireless settings with request code 40003.
		list.findViewById(R.id.button_refresh).performClick();
		assertEquals("没有网络连接，请设置网络后重试", ShadowToast.getTextOfLatestToast());
		row(list, count(list)).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult settings = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.intent.getAction());
		assertEquals(40003, settings.requestCode);
	}

	@Test
	public void toolsTellTimeErrorsAndParseLists() throws Exception {
		long now = System.currentTimeMillis();
		// 5 and 180 minutes ago fall into the minute and hour branches of getTimePassed.
		assertEquals("5分钟前", CommonTool.getTimePassed(new Date(now - 5 * 60000)));
		assertEquals("3小时前", CommonTool.getTimePassed(new Date(now - 3 * 3600000)));
		// A JSON reply without a value array and a network marker string both parse to null.
		assertNull(DealDataTool.getBaikeWendaCommentListFromJsonData("{\"status\":0,\"msg\":\"x\"}"));
		assertNull(DealDataTool.getBaikeWendaCommentListFromJsonData("NETWORK_ERROR"));
	}
}
