/*
 * Names the cache file after the MD5 hex of the URL plus .json. Each URL maps to one file in the
 * app cache dir, and a newer download overwrites it. A NETWORK_NOT_CONNECT reply is also reported
 * as NETWORK_ERROR.
 */
package com.welnetro.androidbaike.tool;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.nio.file.Files;

/**
 * Downloads JSON text: execute(context, url, cacheHours, forceRefresh, saveCache). With forceRefresh
 * 0, a copy in the cache dir younger than cacheHours is returned without a download; with saveCache
 * 1, a downloaded copy is saved there. A failed download returns "NETWORK_ERROR".
 */
public class JsonDataDownloadTask extends AsyncTask<Object, Integer, String> {

	@Override
	protected String doInBackground(Object... params) {
		Context context = (Context) params[0];
		String url = (String) params[1];
		File cache = new File(context.getCacheDir(), CommonTool.getMD5Str(url) + ".json");
		try {
			// The flags and the hours must be Integer, or the cast throws inside the try and
			// returns NETWORK_ERROR. Multiplying by 3600000L keeps the product a long; 2 hours
			// accepts files less than 7200000 ms old.
			if ((Integer) params[3] == 0 && cache.exists() && System.currentTimeMillis()
					- cache.lastModified() < (Integer) params[2] * 3600000L) {
				return new String(Files.readAllBytes(cache.toPath()), "UTF-8");
			}
			String json = CommonTool.getDataFromUrl(url, context);
			if (json.startsWith("NETWORK_")) {
				return "NETWORK_ERROR";
			}
			if ((Integer) params[4] == 1) {
				Files.write(cache.toPath(), json.getBytes("UTF-8"));
			}
			return json;
		} catch (Exception e) {
			return "NETWORK_ERROR";
		}
	}
}
