/*
 * Builds each list URL from the shared API base, an action string that may carry an id, the page
 * number and a page size read from a string resource. It then fetches the URL with
 * CommonTool.getDataFromUrl. Parsing is generic: getListFromJsonData fills the public fields of
 * the model class by reflection. Adding a public int or String field whose name matches a JSON key
 * needs no parser change.
 */
package com.welnetro.androidbaike.tool;

import android.content.Context;

import com.baike.hglx.R;
import com.welnetro.androidbaike.model.WendaAnswer;
import com.welnetro.androidbaike.model.WendaComment;
import com.welnetro.androidbaike.model.WendaQuestion;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the Q&amp;A lists from the server and turns their JSON into model lists.
 */
public class DealDataTool {
	private static final String API_URL = "http://api.host.example/api.php?m=ask&a=";

	public static String getBaikeWendaQuestionListJsonData(Context context, int pageIndex) {
		return getListJsonData(context, "question_list", pageIndex,
				R.string.wenda_question_list_per_count);
	}

	public static String getBaikeWendaAnswerListJsonData(Context context, int pageIndex,
			int questionId) {
		// The id is appended to the action. Question 1, page 2 and page size 5 give
		// answer_list&questionid=1&page=2&pagesize=5 after the base.
		return getListJsonData(context, "answer_list&questionid=" + questionId, pageIndex,
				R.string.wenda_answer_list_per_count);
	}

	public static String getBaikeWendaCommentListJsonData(Context context, int pageIndex,
			int answerId) {
		return getListJsonData(context, "comment_list&answerid=" + answerId, pageIndex,
				R.string.wenda_comment_list_per_count);
	}

	public static ArrayList<WendaQuestion> getBaikeWendaQuestionListFromJsonData(String json) {
		return getListFromJsonData(json, WendaQuestion.class);
	}

	public static ArrayList<WendaAnswer> getBaikeWendaAnswerListFromJsonData(String json) {
		return getListFromJsonData(json, WendaAnswer.class);
	}

	public static ArrayList<WendaComment> getBaikeWendaCommentListFromJsonData(String json) {
		return getListFromJsonData(json, WendaComment.class);
	}

	private static String getListJsonData(Context context, String action, int pageIndex,
			int perCountResId) {
		return CommonTool.getDataFromUrl(API_URL + action + "&page=" + pageIndex + "&pagesize="
				+ context.getString(perCountResId), context);
	}

	/**
	 * The rows of "value", each key set on the model field of that name; null when there is no list.
	 */
	private static <T> ArrayList<T> getListFromJsonData(String json, Class<T> clazz) {
		try {
			// A NETWORK_ marker string, or a reply without a value array, throws here, and the
			// catch turns that into null.
			JSONArray rows = new JSONObject(json).getJSONArray("value");
			ArrayList<T> list = new ArrayList<T>();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				// The model class needs a public no-argument constructor. Fields whose keys are
				// missing from a row keep their defaults.
				T item = clazz.newInstance();
				for (Field field : clazz.getFields()) {
					if (row.has(field.getName())) {
						// Only int and String fields are set; fields of any other type are skipped
						// even when the key exists.
						if (field.getType() == int.class) {
							field.setInt(item, row.getInt(field.getName()));
						} else if (field.getType() == String.class) {
							field.set(item, row.getString(field.getName()));
						}
					}
				}
				list.add(item);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}
}
