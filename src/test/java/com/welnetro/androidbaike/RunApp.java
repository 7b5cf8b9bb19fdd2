/*
 * Runs the app inside Robolectric against the local ApiServer: it builds the tab host, clicks the
 * question tab, and uses the Intent that click recorded to build the question list activity, then
 * prints the texts of each data row.
 */
package com.welnetro.androidbaike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/**
 * The start (mvn -q test -Dtest=RunApp): the host's part under Robolectric. Starts the server
 * stand-in, launches TabWidget, taps 问答, starts the activity the tap asked for and prints its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		// Must run before any activity is built, because the app's requests reach this server as
		// their HTTP proxy; start only creates the server on its first call, so later calls reuse
		// it.
		ApiServer.start();
		Activity tabs = Robolectric.buildActivity(TabWidget.class).setup().get();
		tabs.findViewById(com.baike.hglx.R.id.tab_wenda).performClick();
		// Robolectric does not launch a started activity by itself, so the Intent that the click
		// recorded is taken from the tab activity's shadow and used to build the list screen with
		// its extras.
		HDBaseListActivity list = (HDBaseListActivity) Robolectric.buildActivity(
				WendaQuestionListActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
		AppTest.settle();
		// The list view wraps its adapter because header or footer views were added, so only the
		// wrapped adapter's data rows are printed.
		ListAdapter rows = ((HeaderViewListAdapter) list.getListView().getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			System.out.println(AppTest.texts(rows.getView(i, null, list.getListView())));
		}
	}
}
