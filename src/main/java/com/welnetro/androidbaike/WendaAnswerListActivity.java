/*
 * Lists the answers to one question, one page at a time. onCreate reads question_id, binds the
 * adapter to mWendaAnswerListData and loads page 1; each footer click loads the next page through
 * the same onPageChanging. The static task fetches and parses off the UI thread and keeps the raw
 * reply in mJsonData, so addPage can explain a failure. It advances mPageIndex only when a page
 * parsed, so a failed page is asked for again.
 */
package com.welnetro.androidbaike;

import android.os.Bundle;

import com.baike.hglx.R;
import com.welnetro.androidbaike.adapter.WendaAnswerListAdapter;
import com.welnetro.androidbaike.model.WendaAnswer;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.DealDataTool;
import com.welnetro.androidbaike.tool.WeakAsyncTask;
import com.welnetro.androidbaike.view.HDPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class WendaAnswerListActivity extends HDBaseListActivity {

	private List<WendaAnswer> mWendaAnswerListData = new ArrayList<WendaAnswer>();
	private int mQuestionId = 0;
	private int mPageIndex = 1;
	private String mJsonData;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setListView(R.layout.wenda_list, 40002);

		mQuestionId = getIntent().getIntExtra("question_id", 0);
		// 0 is the getIntExtra default, so a missing or zero id stops here. The screen shows a
		// toast and stays empty, with no adapter or listener attached.
		if (mQuestionId == 0) {
			CommonTool.showToastTip(getBaseContext(), "参数解析失败!");
			return;
		}

		getListView().setAdapter(new WendaAnswerListAdapter(this, mWendaAnswerListData));
		getListView().setOnLoadMoreListener(new HDPullToRefreshListView.OnLoadMoreListener() {
			public void onLoadMore() {
				onPageChanging();
			}
		});

		onPageChanging();
	}

	public void onPageChanging() {
		// When offline, this shows the settings prompt with request code 40002 instead of loading,
		// and the page index stays the same.
		if (CommonTool.checkNetWorkStatus(this, mRequestCode)) {
			new LoadWendaAnswerListDataTask(this).execute(mPageIndex);
		}
	}

	private static class LoadWendaAnswerListDataTask
			extends
			WeakAsyncTask<Integer, Integer, ArrayList<WendaAnswer>, WendaAnswerListActivity> {

		public LoadWendaAnswerListDataTask(WendaAnswerListActivity target) {
			super(target);
		}

		@Override
		protected ArrayList<WendaAnswer> doInBackground(WendaAnswerListActivity target,
				Integer... params) {
			target.mJsonData = DealDataTool.getBaikeWendaAnswerListJsonData(target, params[0],
					target.mQuestionId);

			return DealDataTool.getBaikeWendaAnswerListFromJsonData(target.mJsonData);
		}

		@Override
		protected void onPostExecute(WendaAnswerListActivity target,
				ArrayList<WendaAnswer> answerList) {
			if (answerList != null) {
				target.mPageIndex++;
			}
			target.addPage(target.mWendaAnswerListData, answerList, target.mJsonData,
					R.string.wenda_answer_list_per_count);
		}
	}
}
