/*
 * Builds one row per answer. getView reuses a recycled row's cached TextViews and fills in the
 * nick, content, relative time and comment count. It then binds a click that opens the comment
 * list for that row's answer_id. The adapter holds the activity's own list, so rows that addPage
 * appends show up after notifyDataSetChanged.
 */
package com.welnetro.androidbaike.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.baike.hglx.R;
import com.welnetro.androidbaike.WendaCommentListActivity;
import com.welnetro.androidbaike.model.WendaAnswer;
import com.welnetro.androidbaike.tool.CommonTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WendaAnswerListAdapter extends ArrayAdapter<WendaAnswer> {
	/**
	 * Matches the answer_time format to the second. A string that doesn't match is shown raw by
	 * the catch in getView.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public WendaAnswerListAdapter(Context context, List<WendaAnswer> answerListData) {
		// Resource id 0 is passed because getView inflates its own row layout and never uses
		// ArrayAdapter's default row.
		super(context, 0, answerListData);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The context must be an Activity, since the inflater and startActivity below come from
		// it.
		final Activity activity = (Activity) getContext();
		final WendaAnswer wa = getItem(position);
		View rowView = convertView;
		ItemViewCache viewCache = null;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.wenda_answer_list_item, null);
			viewCache = new ItemViewCache();
			viewCache.mTextViewUserNick = (TextView) rowView.findViewById(R.id.txt_answer_nick);
			viewCache.mTextViewContent = (TextView) rowView.findViewById(R.id.txt_answer_content);
			viewCache.mTextViewUpdateTime = (TextView) rowView.findViewById(R.id.txt_answer_time);
			viewCache.mTextViewCommentCount = (TextView) rowView.findViewById(R.id.txt_answer_comment_count);
			// The tag keeps the looked-up views, so a recycled row skips findViewById.
			rowView.setTag(viewCache);
		} else {
			viewCache = (ItemViewCache) rowView.getTag();
		}

		viewCache.mTextViewUserNick.setText(wa.answer_nick);
		try {
			Date dateAT = sdf.parse(wa.answer_time);
			viewCache.mTextViewUpdateTime.setText(CommonTool.getTimePassed(dateAT));
		} catch (final ParseException e) {
			viewCache.mTextViewUpdateTime.setText(wa.answer_time);
		}
		viewCache.mTextViewContent.setText(wa.answer);
		viewCache.mTextViewCommentCount.setText("评论（" + wa.comment_total + "）");

		// The listener is replaced on every bind, so a recycled row opens the answer it now shows,
		// not the one it was first built for.
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				intent.setClass(activity, WendaCommentListActivity.class);
				intent.putExtra("answer_id", wa.answer_id);
				activity.startActivity(intent);
			}
		});
		return rowView;
	}

	private static class ItemViewCache {
		private TextView mTextViewUserNick;
		private TextView mTextViewContent;
		private TextView mTextViewUpdateTime;
		private TextView mTextViewCommentCount;
	}
}
