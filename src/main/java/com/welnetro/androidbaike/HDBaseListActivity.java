/*
 * Holds the steps the list screens share. setListView stores the request code used by offline
 * prompts and sets the layout. getListView finds the paging list by the platform list id. addPage
 * appends a loaded page and ends the footer's loading state. Call setListView first, because the
 * list exists only once the layout is set.
 */
package com.welnetro.androidbaike;

import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;

import com.welnetro.androidbaike.support.AbstractArticleMenu;
import com.welnetro.androidbaike.tool.CommonTool;
import com.welnetro.androidbaike.view.HDPullToRefreshListView;

import java.util.List;

/**
 * Base of the list screens: the list layout goes into the frame of AbstractArticleMenu. The paging
 * state is static, as the static list tasks of the subclasses read it.
 */
public class HDBaseListActivity extends AbstractArticleMenu {
	protected static boolean isRefresh;
	protected static int pageIndexGlobal;
	protected static int pagePerCount;
	protected static String jsonListData;
	protected int mRequestCode;

	public void setListView(int layoutResID, int requestCode) {
		mRequestCode = requestCode;
		setContentView(layoutResID);
	}

	public HDPullToRefreshListView getListView() {
		return (HDPullToRefreshListView) findViewById(android.R.id.list);
	}

	/** Adds a loaded page (null: none came, json tells why) to the rows shown by the list. */
	protected <T> void addPage(List<T> rows, List<T> page, String json, int perCountResId) {
		HDPullToRefreshListView listView = getListView();
		if (page == null) {
			String info_tip = CommonTool.dealNetworkError(json);
			CommonTool.showToastTip(this, info_tip != null ? info_tip : "获取列表出错，请重试!");
		} else {
			rows.addAll(page);
			((ArrayAdapter<?>) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter())
					.notifyDataSetChanged();
			// A page shorter than the page-size resource marks the end of the list. With size 5, a
			// page of 1 row sets the footer state to 6, which hides 更多.
			if (page.size() < Integer.parseInt(getString(perCountResId))) {
				listView.stateFooter = 6;
			}
		}
		// This runs after a failure too, so the footer can be clicked again to retry.
		listView.onLoadMoreComplete();
	}
}
