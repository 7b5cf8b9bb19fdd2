/*
 * Adds both extra views as non-selectable. Adapter position 0 is the header, the last position is
 * the footer, and only the footer's own listener reacts to it. mLoading ignores further footer
 * clicks from the first one until onLoadMoreComplete, which also applies stateFooter. The owner
 * therefore sets stateFooter before that call, as addPage does.
 */
package com.welnetro.androidbaike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with a refreshing line as its header and a "更多" footer that asks for the next page.
 * stateFooter: 5, more may come (footer shown); 6, no more (footer hidden).
 */
public class HDPullToRefreshListView extends ListView {
	/**
	 * Only onLoadMoreComplete reads this field, and nothing in this class sets it back to 5.
	 */
	public int stateFooter = 5;
	private TextView mHeadView;
	private TextView mFooterView;
	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean mLoading;

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public HDPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeadView = new TextView(context);
		mHeadView.setText("正在刷新...");
		mHeadView.setVisibility(View.GONE);
		addHeaderView(mHeadView, null, false);

		mFooterView = new TextView(context);
		mFooterView.setText("更多");
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mLoading && mOnLoadMoreListener != null) {
					mLoading = true;
					mOnLoadMoreListener.onLoadMore();
				}
			}
		});
		addFooterView(mFooterView, null, false);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	public void showHeadViewProgress() {
		mHeadView.setVisibility(View.VISIBLE);
	}

	public void onRefreshComplete() {
		mHeadView.setVisibility(View.GONE);
	}

	public void onLoadMoreComplete() {
		mLoading = false;
		mFooterView.setVisibility(stateFooter == 6 ? View.GONE : View.VISIBLE);
	}
}
