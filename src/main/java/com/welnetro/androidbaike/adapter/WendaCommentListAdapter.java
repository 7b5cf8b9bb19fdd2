/*
 * Binds a list of WendaComment records to rows of the wenda_comment_list_item layout, showing each
 * comment's nickname, text and time. getView reuses a recycled row when the list offers one and
 * reads its TextViews back from the ItemViewCache stored in the row's tag. It inflates a new row
 * only when no recycled row is offered.
 */
package com.welnetro.androidbaike.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.baike.hglx.R;
import com.welnetro.androidbaike.model.WendaComment;
import com.welnetro.androidbaike.tool.CommonTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WendaCommentListAdapter extends ArrayAdapter<WendaComment> {
	/**
	 * The pattern the comment_time strings are parsed with; a string that does not match it is
	 * shown as it stands.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public WendaCommentListAdapter(Context context, List<WendaComment> commentListData) {
		super(context, 0, commentListData);
	}

	public int getCount() {
		// Delegates unchanged to ArrayAdapter, which counts the list passed to the constructor.
		return super.getCount();
	}

	public WendaComment getItem(int position) {
		return super.getItem(position);
	}

	public long getItemId(int position) {
		return super.getItemId(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The adapter must be built with an Activity context, because this cast and the layout
		// inflater depend on it.
		Activity activity = (Activity) getContext();
		WendaComment wc = getItem(position);
		View rowView = convertView;
		ItemViewCache viewCache = null;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.wenda_comment_list_item, null);
			viewCache = new ItemViewCache();
			viewCache.mTextViewUserNick = (TextView) rowView.findViewById(R.id.txt_comment_usernick);
			viewCache.mTextViewContent = (TextView) rowView.findViewById(R.id.txt_comment_content);
			viewCache.mTextViewUpdateTime = (TextView) rowView.findViewById(R.id.txt_comment_time);
			// Storing the holder in the tag lets a recycled row skip the three findViewById
			// lookups.
			rowView.setTag(viewCache);
		} else {
			viewCache = (ItemViewCache) rowView.getTag();
		}

		TextView txtUserNick = viewCache.mTextViewUserNick;
		txtUserNick.setText(wc.usernick);

		TextView txtUpdateTime = viewCache.mTextViewUpdateTime;
		try {
			// After a successful parse the label shows the text CommonTool.getTimePassed builds
			// from the date; on a ParseException the catch shows the raw string instead.
			Date dateQT = sdf.parse(wc.comment_time);
			txtUpdateTime.setText(CommonTool.getTimePassed(dateQT));
		} catch (final ParseException e) {
			txtUpdateTime.setText(wc.comment_time);
		}
		
		TextView txtContent = viewCache.mTextViewContent;
		txtContent.setText(wc.comment);
		return rowView;
	}

	/**
	 * Holds one row's views, so they are looked up once per inflated row rather than once per
	 * bind.
	 */
	private static class ItemViewCache {
		private TextView mTextViewUserNick;
		private TextView mTextViewContent;
		private TextView mTextViewUpdateTime;
	}
}
