/*
 * Lists questions page by page, with the same flow as the answer list but no id to read. onCreate
 * binds the adapter to mWendaQuestionListData and loads page 1, and each footer load-more calls
 * onPageChanging for the next page. onPostExecute increments mPageIndex only for a parsed page, so
 * after a failure the next footer click fetches the same page again.
 */
package com.welnetro.androidbaike;

import android.os.Bundle;

import com.baike.hglx.R;
import com.welnetro.androidbaike.adapter.WendaQuestionListAdapter;
import com.welnetro.androidbaike.model.WendaQuestion;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.tool.DealDataTool;
import com.welnetro.androidbaike.tool.WeakAsyncTask;
import com.welnetro.androidbaike.view.HDPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class WendaQuestionListActivity extends HDBaseListActivity {

	private List<WendaQuestion> mWendaQuestionListData = new ArrayList<WendaQuestion>();
	private int mPageIndex = 1;
	private String mJsonData;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setListView(R.layout.wenda_list, 40001);

		getListView().setAdapter(
				new WendaQuestionListAdapter(this, mWendaQuestionListData, null));
		getListView().setOnLoadMoreListener(new HDPullToRefreshListView.OnLoadMoreListener() {
			public void onLoadMore() {
				onPageChanging();
			}
		});

		onPageChanging();
	}

	public void onPageChanging() {
		// Request code 40001 tells this screen's settings prompt apart from those of the other
		// lists.
		if (CommonTool.checkNetWorkStatus(this, mRequestCode)) {
			new LoadWendaQuestionListDataTask(this).execute(mPageIndex);
		}
	}

	private static class LoadWendaQuestionListDataTask
			extends
			WeakAsyncTask<Integer, Integer, ArrayList<WendaQuestion>, WendaQuestionListActivity> {

		public LoadWendaQuestionListDataTask(WendaQuestionListActivity target) {
			super(target);
		}

		@Override
		protected ArrayList<WendaQuestion> doInBackground(
				WendaQuestionListActivity target, Integer... params) {
			// params[0] is the mPageIndex value captured when execute ran, so it stays fixed even
			// if the field changes later.
			target.mJsonData = DealDataTool.getBaikeWendaQuestionListJsonData(target, params[0]);

			return DealDataTool.getBaikeWendaQuestionListFromJsonData(target.mJsonData);
		}

		@Override
		protected void onPostExecute(WendaQuestionListActivity target,
				ArrayList<WendaQuestion> questionList) {
			if (questionList != null) {
				target.mPageIndex++;
			}
			target.addPage(target.mWendaQuestionListData, questionList, target.mJsonData,
					R.string.wenda_question_list_per_count);
		}
	}
}
