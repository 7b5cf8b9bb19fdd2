/*
 * Stand-in for the app's API server (http://api.host.example/api.php): it serves the calls from the
 * rows of stubs/data.json, kept in memory with the comments posted to it. It listens on 127.0.0.1 at
 * http.proxyPort, so the app reaches it as its HTTP proxy.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiServer implements HttpHandler {
	private static HttpServer server;
	private JSONObject data;

	public static synchronized void start() throws Exception {
		if (server == null) {
			ApiServer api = new ApiServer();
			api.data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), "UTF-8"));
			server = HttpServer.create(new InetSocketAddress("127.0.0.1",
					Integer.getInteger("http.proxyPort")), 0);
			server.createContext("/", api);
			server.start();
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery() + "&"
				+ new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			p.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String out;
		try {
			out = answer(p).toString();
		} catch (Exception e) {
			out = "{\"status\":0,\"msg\":\"参数错误\"}";
		}
		byte[] bytes = out.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private synchronized JSONObject answer(Map<String, String> p) throws Exception {
		String call = p.get("m") + "/" + p.get("a");
		List<JSONObject> list;
		if (call.startsWith("ad/")) {
			return status(1, "").put("value", data.getJSONArray("ads"));
		} else if (call.equals("ask/question_list")) {
			list = rows("questions", null, 0, "question_time");
			for (JSONObject q : list) {
				List<JSONObject> answers = rows("answers", "questionid", q.getInt("id"), null);
				int accepted = 0;
				for (JSONObject a : answers) {
					accepted += a.getInt("accept_state");
				}
				q.put("usernick", nick(q)).put("reply_total", answers.size()).put("accept_total", accepted);
			}
		} else if (call.equals("ask/answer_list")) {
			list = rows("answers", "questionid", Integer.parseInt(p.get("questionid")), "answer_time");
			for (JSONObject a : list) {
				a.put("answer_nick", nick(a)).put("comment_total",
						rows("comments", "answerid", a.getInt("answer_id"), null).size());
			}
		} else if (call.equals("ask/comment_list")) {
			list = rows("comments", "answerid", Integer.parseInt(p.get("answerid")), "comment_time");
			for (JSONObject c : list) {
				c.put("usernick", nick(c));
			}
		} else if (call.equals("user/login")) {
			for (JSONObject u : rows("users", null, 0, null)) {
				if (u.getString("username").equals(p.get("username"))
						&& u.getString("password").equals(p.get("password"))) {
					return status(1, "登录成功").put("userid", u.getInt("id"))
							.put("hduser", UUID.randomUUID().toString());
				}
			}
			return status(0, "用户名或密码错误");
		} else if (call.equals("ask/comment_answer")) {
			String signed = "http://api.host.example/api.php?m=ask&a=comment_answer&answerid="
					+ p.get("answerid") + "&content=" + p.get("content") + "&userid=" + p.get("userid")
					+ "&datatype=json" + "SIGN_SALT_PLACEHOLDER";
			if (!String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(
					signed.getBytes("UTF-8")))).equals(p.get("sign"))) {
				return status(0, "签名错误");
			}
			int answerId = Integer.parseInt(p.get("answerid"));
			JSONObject comment = new JSONObject().put("userid", Integer.parseInt(p.get("userid")));
			if (nick(comment) == null || rows("answers", "answer_id", answerId, null).isEmpty()) {
				return status(0, "用户或回答不存在");
			} else if (p.get("content").trim().length() == 0) {
				return status(0, "评论内容不能为空");
			}
			JSONArray comments = data.getJSONArray("comments");
			comments.put(comment.put("id", comments.length() + 1).put("answerid", answerId)
					.put("comment", p.get("content"))
					.put("comment_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return status(1, "评论成功");
		} else {
			return status(0, "未知的请求");
		}
		int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
		int size = p.containsKey("pagesize") ? Integer.parseInt(p.get("pagesize")) : 10;
		JSONArray value = new JSONArray();
		for (int i = Math.max(0, (page - 1) * size); i < list.size() && i < page * size; i++) {
			value.put(list.get(i));
		}
		return status(1, "").put("value", value);
	}

	/** The rows of a table whose key equals value (all when key is null), newest first by timeKey. */
	private List<JSONObject> rows(String table, String key, int value, final String timeKey)
			throws Exception {
		JSONArray array = data.getJSONArray(table);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			if (key == null || array.getJSONObject(i).getInt(key) == value) {
				list.add(array.getJSONObject(i));
			}
		}
		if (timeKey != null) {
			Collections.sort(list, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return b.optString(timeKey).compareTo(a.optString(timeKey));
				}
			});
		}
		return list;
	}

	private String nick(JSONObject row) throws Exception {
		List<JSONObject> users = rows("users", "id", row.getInt("userid"), null);
		return users.isEmpty() ? null : users.get(0).getString("nick");
	}

	private static JSONObject status(int status, String msg) throws Exception {
		return new JSONObject().put("status", status).put("msg", msg);
	}
}
