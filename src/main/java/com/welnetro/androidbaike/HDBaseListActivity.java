package com.welnetro.androidbaike;

import com.welnetro.androidbaike.support.AbstractArticleMenu;
import com.welnetro.androidbaike.view.HDPullToRefreshListView;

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
}
