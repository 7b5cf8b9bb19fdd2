/*
 * Static helpers shared by the screens. The request methods return either the reply body or a
 * NETWORK_ marker string, never null. dealNetworkError turns a marker, or null, into the tip to
 * show, so callers check the tip before parsing JSON.
 */
package com.welnetro.androidbaike.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;

public class CommonTool {

	public static void showToastTip(Context context, String tip) {
		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLongTip(Context context, String tip) {
		Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
	}

	public static String getGlobal(String file, String key, Context context) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void setGlobal(String file, String key, String value, Context context) {
		// commit writes before it returns, so a getGlobal call right after sees the new value.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getMD5Str(String str) {
		try {
			// Signum 1 keeps the number non-negative and %032x pads leading zeros, so the result
			// is always 32 lowercase hex digits.
			return String.format("%032x", new BigInteger(1,
					MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))));
		} catch (Exception e) {
			// Every Java platform must support MD5 and UTF-8, so the checked exceptions are simply
			// rethrown as unchecked.
			throw new IllegalStateException(e);
		}
	}

	/** Form POST in UTF-8: the body, or "NETWORK_NOT_CONNECT" offline, or "NETWORK_ERROR". */
	public static String postDataToUrl(String url, Context context, List<NameValuePair> nvps,
			List<Cookie> cookieList) {
		String body = "";
		String cookies = "";
		try {
			for (NameValuePair nvp : nvps) {
				// Each pair adds a leading &: m=user then a=login builds &m=user&a=login. Values
				// are URL-encoded; names are not.
				body += "&" + nvp.getName() + "=" + URLEncoder.encode(nvp.getValue(), "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			return "NETWORK_ERROR";
		}
		for (int i = 0; cookieList != null && i < cookieList.size(); i++) {
			cookies += "; " + cookieList.get(i).getName() + "=" + cookieList.get(i).getValue();
		}
		// substring(1) drops the first &. nvps must hold at least one pair, because substring(1)
		// throws on an empty body.
		return request(context, url, body.substring(1), cookies);
	}

	/** GET: the body, or "NETWORK_NOT_CONNECT" offline, or "NETWORK_ERROR". */
	public static String getDataFromUrl(String url, Context context) {
		// A null body makes request send a GET, and the empty cookie string adds no Cookie header.
		return request(context, url, null, "");
	}

	/** Runs on a worker thread that the call waits for, as callers may be on the UI thread. */
	private static String request(Context context, final String url, final String body,
			final String cookies) {
		if (!checkNetWorkStatus(context)) {
			return "NETWORK_NOT_CONNECT";
		}
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
			public String call() throws Exception {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				// Allows 15 s to connect and 30 s per read. A timeout throws inside call and
				// reaches task.get below.
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (cookies.length() > 0) {
					conn.setRequestProperty("Cookie", cookies.substring(2));
				}
				if (body != null) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
				}
				// Any status other than 200 becomes NETWORK_ERROR, and the response body is not
				// read.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "NETWORK_ERROR";
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					data.write(buffer, 0, n);
				}
				in.close();
				return data.toString("UTF-8");
			}
		});
		new Thread(task).start();
		try {
			// get blocks the caller until the worker ends. An exception thrown in call arrives
			// here wrapped, so every failure becomes NETWORK_ERROR.
			return task.get();
		} catch (Exception e) {
			return "NETWORK_ERROR";
		}
	}

	public static boolean checkNetWorkStatus(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Offline, offers the wireless settings, started for the given request code. */
	public static boolean checkNetWorkStatus(final Context context, final int requestCode) {
		if (checkNetWorkStatus(context)) {
			return true;
		}
		// Only the dialog is shown here. false is returned at once, before the user picks
		// anything.
		new AlertDialog.Builder(context).setTitle("没有网络连接").setMessage("是否设置网络？")
				.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((Activity) context).startActivityForResult(new Intent(
								Settings.ACTION_WIRELESS_SETTINGS), requestCode);
					}
				}).setNegativeButton("取消", null).show();
		return false;
	}

	public static boolean checkNetWorkStatusWithoutNetSetting(Context context) {
		if (checkNetWorkStatus(context)) {
			return true;
		}
		showToastTip(context, "没有网络连接，请设置网络后重试");
		return false;
	}

	/** A tip for a failed request, else null. */
	public static String dealNetworkError(String json) {
		if ("NETWORK_NOT_CONNECT".equals(json)) {
			return "没有网络连接，请设置网络后重试";
		}
		// Any other string gives null, including a JSON error reply from the server, so the caller
		// must handle such errors.
		return json == null || "NETWORK_ERROR".equals(json) ? "网络异常，请稍后重试" : null;
	}

	public static String getTimePassed(Date date) {
		// Counts whole minutes, truncated: 90 minutes give 1小时前 and 3000 minutes give 2天前. A
		// future date gives a negative count, which shows 刚刚.
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 60 * 24) {
			return minutes / 60 + "小时前";
		}
		return minutes / 60 / 24 + "天前";
	}

	/** 1 low, 2 medium, 3 high or more. */
	public static int getDensity(Activity activity) {
		int dpi = activity.getResources().getDisplayMetrics().densityDpi;
		// With the platform values 120 and 160, a 240 dpi screen falls through to 3.
		return dpi <= DisplayMetrics.DENSITY_LOW ? 1 : dpi <= DisplayMetrics.DENSITY_MEDIUM ? 2 : 3;
	}
}
