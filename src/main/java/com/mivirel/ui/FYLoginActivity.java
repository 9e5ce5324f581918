/*
 * Shows one screen that switches between a login form and a registration form, checks the input
 * locally, then posts it to a server from a background task. setPage rewires the same widgets and
 * both button listeners according to isLoginPage. saveInput and restoreInput carry field text
 * across a switch, and they must bracket the flip of that flag so each mode keeps its own values.
 * A successful login stores the returned token and user fields in the "user" preferences and
 * replaces the parent group's content with FYUserActivity. A successful registration immediately
 * starts a LoginTask with the same fields.
 */
package com.mivirel.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivirel.R;
import com.mivirel.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FYLoginActivity extends BaseActivity {

	/**
	 * Chooses the mode that setPage, check, saveInput, restoreInput and LoginTask act on, so it
	 * must be set before any of them runs.
	 */
	Boolean isLoginPage;

	ImageView imgHead;
	ImageView imgBottom;
	LinearLayout mainContent;
	RelativeLayout pageBg;
	ImageButton btnLogin;
	ImageButton btnRegis;
	/**
	 * In login mode this field holds the password, because setPage masks it and changes its hint;
	 * in register mode it holds the nickname.
	 */
	EditText edtNick;
	EditText edtUser;
	EditText edtPwd;
	EditText edtPwd2;
	LinearLayout pwdCtls;
	TextView txtNick;
	private View loadingView;
	private ImageView defaultBg;

	String loginUrl = "http://api.service.example/3/login/dologin";
	String regisUrl = "http://api.service.example/3/reg/doreg";

	/**
	 * Filled from the fields just before check() is called and written again by the tasks; check
	 * reads these values, so they must be assigned first.
	 */
	String user;
	String nick;
	String pwd;
	String pwd2;

	/**
	 * Login-mode field text, saved when leaving login mode and put back on return.
	 */
	String oluser;
	String olpwd;

	/**
	 * Register-mode field text, saved when leaving register mode; restoreInput clears these after
	 * putting them back.
	 */
	String ouser;
	String onick;
	String opwd;
	String opwd2;

	@Override
	protected void goRefresh() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fyregis);

		imgHead = (ImageView) findViewById(R.id.imgHead);
		imgBottom = (ImageView) findViewById(R.id.imgBottom);

		edtUser = (EditText) findViewById(R.id.edtUser);
		edtNick = (EditText) findViewById(R.id.edtNick);
		txtNick = (TextView) findViewById(R.id.txtNick);

		edtPwd = (EditText) findViewById(R.id.edtPwd);
		edtPwd2 = (EditText) findViewById(R.id.edtPwd2);
		pwdCtls = (LinearLayout) findViewById(R.id.pwdCtls);
		
		mainContent = (LinearLayout) findViewById(R.id.mainContent);
		pageBg = (RelativeLayout) findViewById(R.id.pageBg);

		btnLogin = (ImageButton) findViewById(R.id.btnLogin);
		btnRegis = (ImageButton) findViewById(R.id.btnRegis);

		defaultBg = (ImageView)findViewById(R.id.defaultBg);
		defaultBg.setVisibility(ImageView.GONE);
		
		loadingView = findViewById(R.id.loading_bar);
		loadingView.setVisibility(View.GONE);

		pageBg.setBackgroundColor(Color.parseColor("#FFA500"));
		mainContent.setBackgroundResource(R.drawable.bg_bg);
		
		// Set before setPage so the first screen built is the login form; any exception from
		// setPage is only printed.
		isLoginPage = true;

		try {
			setPage();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean checkNetwork() {
		// Returns true only when an active network exists and reports itself available; a null
		// NetworkInfo, meaning no active network, shows a toast and returns false.
		boolean bIsConnected = false;
		ConnectivityManager conManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			bIsConnected = true;
		} else {
			bIsConnected = false;
			Toast.makeText(this,
					"网络错误~!", Toast.LENGTH_SHORT)
					.show();
		}

		return bIsConnected;
	}

	/*
	 * 根据指定参数设置页面信息
	 */
	void setPage() {
		// Every call replaces both buttons' listeners. In login mode btnLogin submits and btnRegis
		// switches to registration; in register mode btnLogin switches back and btnRegis submits.
		if (isLoginPage) {
			
			imgHead.setImageResource(R.drawable.login);
			txtNick.setText(R.string.txt_pwd);
			// Combining the password variation with the text class masks the entry; the register
			// branch sets the plain text class so the nickname is visible.
			edtNick.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
			edtNick.setHint(R.string.hint_pwd);
			pwdCtls.setVisibility(LinearLayout.GONE);
			
			btnLogin.setBackgroundResource(R.drawable.denglu_click);
			btnLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// getCurrentFocus can return null when no view has focus, and the catch
					// absorbs the resulting NullPointerException so the click still goes on.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null && imm.isActive()) {
						try {
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}

					user = edtUser.getText().toString();
					pwd = edtNick.getText().toString();

					// check returns the literal "OK" on success; any other string is an error
					// message shown in the toast.
					String s = check();
					if (s.equals("OK")) {
						if (checkNetwork()) {
							// Hides the form and shows the loading view; the task's onPostExecute
							// reverses exactly these five changes.
							mainContent.setVisibility(LinearLayout.GONE);
							imgBottom.setVisibility(LinearLayout.GONE);
							loadingView.setVisibility(View.VISIBLE);
							mainContent.setBackgroundResource(R.drawable.fyvod_bg);
							pageBg.setBackgroundColor(Color.parseColor("#FFFFFF"));
					
							new LoginTask().execute(loginUrl);
						}
					} else {

						Toast.makeText(FYLoginActivity.this, "错误：" + s,
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			btnRegis.setBackgroundResource(R.drawable.zhuce_btn);
			btnRegis.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null && imm.isActive()) {
						try {
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
					// The order matters: saveInput stores under the old mode, the flag flips,
					// setPage rebuilds the widgets, and restoreInput fills them under the new
					// mode.
					saveInput();
					isLoginPage = false;
					setPage();
					restoreInput();
				}
			});

		} else {
			
			imgHead.setImageResource(R.drawable.zhuce);
			txtNick.setText(R.string.txt_nick);
			edtNick.setInputType(InputType.TYPE_CLASS_TEXT);
			edtNick.setHint(R.string.hint_nick);
			pwdCtls.setVisibility(LinearLayout.VISIBLE);
			
			btnLogin.setBackgroundResource(R.drawable.denglu);
			btnLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null && imm.isActive()) {
						try {
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
					
					saveInput();
					isLoginPage = true;
					setPage();
					restoreInput();
				}
			});

			btnRegis.setBackgroundResource(R.drawable.zhuce_click);
			btnRegis.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null && imm.isActive()) {
						try {
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
					
					// Registration needs all four fields, and the password comes from edtPwd, not
					// edtNick.
					user = edtUser.getText().toString();
					nick = edtNick.getText().toString();
					pwd = edtPwd.getText().toString();
					pwd2 = edtPwd2.getText().toString();

					String s = check();
					if (s.equals("OK")) {
						if (checkNetwork()) {
							
							mainContent.setVisibility(LinearLayout.GONE);
							imgBottom.setVisibility(LinearLayout.GONE);
							loadingView.setVisibility(View.VISIBLE);
							mainContent.setBackgroundResource(R.drawable.fyvod_bg);
							pageBg.setBackgroundColor(Color.parseColor("#FFFFFF"));
					
							new RegisTask().execute(regisUrl);					
						}
					} else {

						Toast.makeText(FYLoginActivity.this, "错误：" + s,
								Toast.LENGTH_SHORT).show();
					}
				}
			});

		}
	}

	/*
	 * 输入检测
	 */
	String check() {

		// Rules are tried in order and the first one that fails decides the message. For example,
		// user "a" with password "abc" passes the empty and Chinese checks, then fails on length
		// because 3 < 6.
		String ret = "OK";
		if (isLoginPage) {

			if (user.equals(""))
				ret = "用户名为空";
			else if (pwd.equals(""))
				ret = "密码为空";
			else if (Util.hasChinese(pwd))
				ret = "密码只能是字母和数字";
			else if (pwd.length() < 6)
				ret = "密码需6位以上";

		} else {

			if (user.equals(""))
				ret = "用户名为空";
			else if (nick.equals(""))
				ret = "昵称为空";
			else if (Util.getLenWithChinese(nick) < 4)
				ret = "昵称过短";
			else if (Util.getLenWithChinese(nick) > 30)
				ret = "昵称过长";
			else if (Util.hasChinese(nick) == false && nick.length() > 30)
				ret = "昵称过长";
			else if (pwd.equals(""))
				ret = "密码为空";
			else if (Util.hasChinese(pwd))
				ret = "密码只能是字母和数字";
			else if (pwd.length() < 6)
				ret = "密码需6位以上";
			else if (!pwd.equals(pwd2))
				ret = "两次密码不匹配";

		}

		return ret;

	}

	/*
	 *  保存控件值
	 */
	void saveInput() {
		// Reads the mode before the flag is flipped, so the text is stored in the set belonging to
		// the screen being left.
		if (isLoginPage) {
			oluser = edtUser.getText().toString();
			olpwd = edtNick.getText().toString();
		} else {
			ouser = edtUser.getText().toString();
			onick = edtNick.getText().toString();
			opwd = edtPwd.getText().toString();
			opwd2 = edtPwd2.getText().toString();
		}

	}
	
	/*
	 *  恢复控件值
	 */
	void restoreInput() {
		// Runs after the flip, so the set for the screen being entered is written back into the
		// widgets.
		if (isLoginPage) {
			edtUser.setText(oluser);
			edtNick.setText(olpwd);
		} else {
			edtUser.setText(ouser);
			edtNick.setText(onick);
			edtPwd.setText(opwd);
			edtPwd2.setText(opwd2);
			
			// Register values are cleared once restored; leaving register mode again calls
			// saveInput, which fills them anew.
			ouser = "";
			onick = "";
			opwd = "";
			opwd2 = "";
		}
	}

	/*
	 * 登录
	 */
	public class LoginTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			
			user = edtUser.getText().toString();
			
			// When this task is chained after registration, isLoginPage is false and the password
			// sits in edtPwd rather than edtNick.
			if (isLoginPage)
				pwd = edtNick.getText().toString();
			else
				pwd = edtPwd.getText().toString();
			
			// 参数
			List<NameValuePair> parakv = new ArrayList<NameValuePair>();
			parakv.add(new BasicNameValuePair("account", user));
			// The account type is always sent as "1".
			parakv.add(new BasicNameValuePair("account_type", "1"));
			parakv.add(new BasicNameValuePair("passwd", pwd));

			// 请求
			String jsonStr = Util.postRequest(params[0], parakv);

			// 解析
			JSONObject jobj = null;
			// If the response cannot be parsed, jobj stays null and onPostExecute reports a data
			// error.
			try {
				jobj = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jobj;
		}

		@Override
		protected void onPostExecute(JSONObject obj) {
			
			// The form is restored before the result is checked, so both failure and success leave
			// it visible again.
			mainContent.setVisibility(LinearLayout.VISIBLE);
			imgBottom.setVisibility(LinearLayout.VISIBLE);
			loadingView.setVisibility(View.GONE);
			mainContent.setBackgroundResource(R.drawable.bg_bg);
			pageBg.setBackgroundColor(Color.parseColor("#FFA500"));

			if (obj == null) {
				Toast.makeText(FYLoginActivity.this,
						"登录失败，返回数据错误", Toast.LENGTH_SHORT).show();
			} else {
				try {
					// Success is the string "0" in "ret"; any other value makes the code read
					// "msg" and show it.
					if (obj.getString("ret").equals("0")) {

						String accessToken = obj.getString("access_token");
						int uid = obj.getInt("uid");
						String username = obj.getString("username");
						String nickname = obj.getString("nickname");

						// The session fields go into the private "user" preferences, any saved
						// "pwd" entry is removed, and commit writes them synchronously before the
						// screen changes.
						SharedPreferences sp = getSharedPreferences("user",
								MODE_PRIVATE);
						SharedPreferences.Editor spedt = sp.edit();
						spedt.putInt("uid", uid);
						spedt.putString("access_token", accessToken);
						spedt.putString("username", username);
						spedt.putString("nickname", nickname);
						spedt.remove("pwd");
						spedt.commit();

                        Intent intent= new Intent();
                        intent.setClass(FYLoginActivity.this, FYUserActivity.class);
                        intent.putExtra("uid", uid);
                        intent.putExtra("access_token", accessToken);
                        intent.putExtra("username", username);
                        intent.putExtra("nickname", nickname);
                        intent.putExtra("pwd", pwd);
                        // Starts FYUserActivity under the id "FYUserActivity" through
                        // FYUserGroup.group's activity manager and makes its decor view that
                        // group's content, which replaces this screen.
                        Window w=FYUserGroup.group.getLocalActivityManager().startActivity("FYUserActivity", intent);
                        View view=w.getDecorView();
                        FYUserGroup.group.setContentView(view);
						
					} else {
						String msg = obj.getString("msg");
						Toast.makeText(FYLoginActivity.this, "登陆失败：" + msg,
								Toast.LENGTH_SHORT).show();
						// On a rejected login all password-bearing fields are cleared; in login
						// mode edtNick holds the password.
						edtNick.setText("");
						edtPwd.setText("");
						edtPwd2.setText("");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * 注册
	 */
	public class RegisTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Reads all four fields again, so edits made after check() are what gets sent.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {

			user = edtUser.getText().toString();
			nick = edtNick.getText().toString();
			pwd = edtPwd.getText().toString();
			pwd2 = edtPwd2.getText().toString();

			// The sign string joins the source code, the nickname and the account in that fixed
			// order before hashing with Util.getMD5String; changing the order or the fields gives
			// a different sign.
			String sign = "10001"
					+ nick + user + "YOUR_SIGN_KEY";

			String signmd5 = Util.getMD5String(sign);

			List<NameValuePair> parakv = new ArrayList<NameValuePair>();
			parakv.add(new BasicNameValuePair("source", "10001"));
			// The nickname is sent as "username" and the account entered in edtUser as "email".
			parakv.add(new BasicNameValuePair("username", nick));
			parakv.add(new BasicNameValuePair("email", user));
			parakv.add(new BasicNameValuePair("passwd", pwd));
			parakv.add(new BasicNameValuePair("reg_type", "1"));
			parakv.add(new BasicNameValuePair("sign", signmd5));

			// 请求
			String jsonStr = Util.postRequest(params[0], parakv);

			// 解析
			JSONObject jobj = null;
			try {
				jobj = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return jobj;
		}

		@Override
		protected void onPostExecute(JSONObject obj) {
			
			mainContent.setVisibility(LinearLayout.VISIBLE);
			imgBottom.setVisibility(LinearLayout.VISIBLE);
			loadingView.setVisibility(View.GONE);
			mainContent.setBackgroundResource(R.drawable.bg_bg);
			pageBg.setBackgroundColor(Color.parseColor("#FFA500"));

			if (obj == null) {
				Toast.makeText(FYLoginActivity.this, "注册失败，返回数据错误",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					if (obj.getString("ret").equals("0")) {

						// On success a login runs straight away with loginUrl; since isLoginPage
						// is still false, LoginTask reads the password from edtPwd.
						new LoginTask().execute(loginUrl);

					} else {
						String msg = obj.getString("msg");
						Toast.makeText(FYLoginActivity.this, "注册失败：" + msg,
								Toast.LENGTH_SHORT).show();
						// Only the two password fields are cleared, so the account and nickname
						// stay for another try.
						edtPwd.setText("");
						edtPwd2.setText("");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
