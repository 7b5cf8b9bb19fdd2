/*
 * Runs the whole login inside the button's click handler. Empty fields stop it with a toast;
 * otherwise the form goes to the user login action and the reply decides the outcome. A failed
 * request or an unparseable reply shows a toast and keeps the screen open for another try. Any
 * status other than 1 shows the server's msg.
 */
package com.welnetro.androidbaike;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.baike.hglx.R;
import com.welnetro.androidbaike.tool.CommonTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with the server and saves the user under "User" (hduser, userId); returns RESULT_OK.
 */
public class Login extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed, but the password is sent exactly as typed.
				String strUserName = ((EditText) findViewById(R.id.edit_username)).getText()
						.toString().trim();
				String strPassword = ((EditText) findViewById(R.id.edit_password)).getText()
						.toString();
				if (TextUtils.isEmpty(strUserName) || TextUtils.isEmpty(strPassword)) {
					CommonTool.showToastTip(Login.this, "请输入用户名和密码！");
					return;
				}

				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("m", "user"));
				nvps.add(new BasicNameValuePair("a", "login"));
				nvps.add(new BasicNameValuePair("username", strUserName));
				nvps.add(new BasicNameValuePair("password", strPassword));
				// This call blocks the click handler until the reply arrives, and it sends no
				// cookies.
				String strRet = CommonTool.postDataToUrl("http://api.host.example/api.php",
						Login.this, nvps, null);

				String info_tip = CommonTool.dealNetworkError(strRet);
				if (info_tip != null) {
					CommonTool.showToastLongTip(Login.this, info_tip);
					return;
				}
				try {
					JSONObject jsonobjLogin = new JSONObject(strRet);
					// A missing or wrongly typed key makes getInt or getString throw
					// JSONException, which the catch below handles. The reply key userid is saved
					// under the key userId.
					if (jsonobjLogin.getInt("status") == 1) {
						CommonTool.setGlobal("User", "hduser", jsonobjLogin.getString("hduser"), Login.this);
						CommonTool.setGlobal("User", "userId", jsonobjLogin.getString("userid"), Login.this);
						setResult(RESULT_OK);
						finish();
					} else {
						CommonTool.showToastLongTip(Login.this, jsonobjLogin.getString("msg"));
					}
				} catch (JSONException e) {
					CommonTool.showToastLongTip(Login.this, "系统忙，请稍候再试！");
				}
			}
		});
	}
}
