/*
 * Binds WendaQuestion records to rows of the wenda_question_list_item layout, showing nickname,
 * question text, time and reply count. Each row opens WendaAnswerListActivity for its question.
 * Rows are recycled through an ItemViewCache kept in the view tag, so the view lookups happen only
 * when a row is first inflated. A time that parses is shown through CommonTool.getTimePassed, and
 * an unparsable one as raw text.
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
import com.welnetro.androidbaike.WendaAnswerListActivity;
import com.welnetro.androidbaike.model.WendaQuestion;
import com.welnetro.androidbaike.tool.CommonTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WendaQuestionListAdapter extends ArrayAdapter<WendaQuestion> {
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * The context must be an Activity, because getView casts it both to get the inflater and to
	 * start the answer screen.
	 */
	public WendaQuestionListAdapter(Context context, List<WendaQuestion> questionListData, String tag) {
		super(context, 0, questionListData);
	}

	public int getCount() {
		return super.getCount();
	}

	public WendaQuestion getItem(int position) {
		return super.getItem(position);
	}

	public long getItemId(int position) {
		return super.getItemId(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Activity activity = (Activity) getContext();
		final WendaQuestion wq = getItem(position);
		View rowView = convertView;
		ItemViewCache viewCache = null;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.wenda_question_list_item, null);
			viewCache = new ItemViewCache();
			viewCache.mTextViewUserNick = (TextView) rowView.findViewById(R.id.txt_question_usernick);
			viewCache.mTextViewContent = (TextView) rowView.findViewById(R.id.txt_question_content);
			viewCache.mTextViewUpdateTime = (TextView) rowView.findViewById(R.id.txt_question_time);
			viewCache.mTextViewReplyCount = (TextView) rowView.findViewById(R.id.txt_question_reply_conut);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ItemViewCache) rowView.getTag();
		}
		// A null item leaves the row as it came, so a recycled row keeps its earlier texts and
		// click handler.
		if (wq != null) {
			TextView txtUserNick = viewCache.mTextViewUserNick;
			txtUserNick.setText(wq.usernick);

			TextView txtUpdateTime = viewCache.mTextViewUpdateTime;
			try {
				Date dateQT = sdf.parse(wq.question_time);
				txtUpdateTime.setText(CommonTool.getTimePassed(dateQT));
			} catch (final ParseException e) {
				txtUpdateTime.setText(wq.question_time);
			}

			TextView txtContent = viewCache.mTextViewContent;
			txtContent.setText(wq.question);

			TextView txtReplyCount = viewCache.mTextViewReplyCount;
			// Shows the count in full-width brackets; for example, a reply_total of 3 gives 回复（3）.
			txtReplyCount.setText("回复（" + wq.reply_total + "）");

			// The listener is replaced on every bind, so a recycled row opens the question it now
			// shows and not the one it was first made for.
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent();
					intent.setClass(activity, WendaAnswerListActivity.class);
					// The answer screen receives the question's numeric id under the "question_id"
					// extra.
					intent.putExtra("question_id", wq.id);
					activity.startActivity(intent);
				}
			});
		}
		return rowView;
	}

	private static class ItemViewCache {
		private TextView mTextViewUserNick;
		private TextView mTextViewContent;
		private TextView mTextViewUpdateTime;
		private TextView mTextViewReplyCount;
	}
}
