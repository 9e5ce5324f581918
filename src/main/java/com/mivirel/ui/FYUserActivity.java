/*
 * Shows the signed-in user's watch history inside FYUserGroup and handles clearing it and signing
 * out. onCreate gets a User from intent extras or the "user" preferences, wires up the list, the
 * buttons and an "action.refresh" broadcast, then calls goRefresh. goRefresh loads rows from
 * WatchlistDB in GetListTask and switches between the loading bar, the error image, the empty-list
 * image and the main content. ClearListTask deletes the user's rows and then reloads. logout wipes
 * the stored credentials and, when online, LogoutTask tells the server before the group swaps in
 * FYLoginActivity. myList, adapter and currUser are shared between the UI thread and these tasks.
 */
package com.mivirel.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivirel.R;
import com.mivirel.control.FYWatchlistAdapter;
import com.mivirel.control.HandleTimer;
import com.mivirel.control.PullToRefreshListView;
import com.mivirel.data.User;
import com.mivirel.model.WatchItem;
import com.mivirel.model.WatchlistDB;
import com.mivirel.util.Util;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FYUserActivity extends BaseActivity {

	WatchlistDB db;
	PullToRefreshListView listView;
	FYWatchlistAdapter adapter;
	ArrayList<WatchItem> myList;
	TextView txtUser;
	ImageButton btnClear, btnClear2, btnLogout;
	User currUser;
	private RelativeLayout mainContent;
	private ImageView defaultBg;
	private ImageView errBg;
	private View loadingView;
	/**
	 * Passed to db.query as its third argument on every load.
	 */
	int queryNum = 5;
	BroadcastReceiver refreshReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no usable user from the intent or the preferences there is nothing to show, so the
		// activity closes before inflating its layout; refreshReceiver then stays null, which
		// onDestroy checks for.
		currUser = buildUser();
		if (currUser == null) {
			finish();
			return;
		}
		setContentView(R.layout.fywatchlist);
		txtUser = (TextView) (findViewById(R.id.txtUser));
		txtUser.setText(currUser.getNickName());
		listView = (PullToRefreshListView) findViewById(R.id.mylv);
		listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				goRefresh();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(FYUserActivity.this, FYVideoDetailActivity.class);
				// The clicked position is one ahead of the myList index, so position 1 opens
				// myList.get(0); the detail screen receives the video id as a string plus a flag
				// saying it was opened from this page.
				intent.putExtra("id",
						String.valueOf(myList.get(position - 1).getVideoId()));
				intent.putExtra("isFromUserPage", true);
				startActivity(intent);
			}
		});
		db = new WatchlistDB(this);
		btnClear = (ImageButton) findViewById(R.id.btnClear);
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built on getParent(), the embedding group activity, because this
				// activity runs as a child window of FYUserGroup.
				new AlertDialog.Builder(getParent())
						.setMessage("你要清空播放列表吗？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Clearing starts only when the network is up and a
										// loaded, non-empty list exists; otherwise the dialog just
										// closes.
										if (checkNetwork() && adapter != null
												&& !myList.isEmpty()) {
											defaultBg.setVisibility(View.GONE);
											loadingView
													.setVisibility(View.VISIBLE);
											new ClearListTask().execute();
										}
									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).show();
			}
		});

		btnClear2 = (ImageButton) findViewById(R.id.btnClear2);
		// Same confirmation and clear flow as btnClear.
		btnClear2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getParent())
						.setMessage("你要清空播放列表吗？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (checkNetwork() && adapter != null
												&& !myList.isEmpty()) {
											defaultBg.setVisibility(View.GONE);
											loadingView.setVisibility(View.VISIBLE);
											new ClearListTask().execute();
										}
									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).show();
			}
		});

		btnLogout = (ImageButton) findViewById(R.id.btnLogout);
		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(getParent())
						.setMessage("你要退出登录吗？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										logout();
									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).show();
			}
		});
		mainContent = (RelativeLayout) findViewById(R.id.mainContent);
		defaultBg = (ImageView) findViewById(R.id.defaultBg);
		defaultBg.setVisibility(View.GONE);
		errBg = (ImageView) findViewById(R.id.errBg);
		errBg.setVisibility(View.GONE);
		loadingView = findViewById(R.id.loading_bar);
		// Any broadcast with action "action.refresh" reloads the list; the registration lasts
		// until onDestroy.
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("action.refresh")) {
					goRefresh();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refresh");
		registerReceiver(refreshReceiver, intentFilter);
		goRefresh();
	}

	/**
	 * Returns false and shows a network-error toast when there is no active network or it is not
	 * available, so every failed check by a caller also shows a toast.
	 */
	public boolean checkNetwork() {
		boolean flag = true;
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
		} else {
			flag = false;
			Toast.makeText(FYUserActivity.this, "网络错误~!", Toast.LENGTH_SHORT)
					.show();
		}
		return flag;
	}

	/**
	 * Hides the content behind the loading bar, empties the list and overwrites the stored
	 * credentials with uid 0 and empty strings, which buildUserFromSP and FYUserGroup.onStart both
	 * read as signed out.
	 */
	void logout() {
		defaultBg.setVisibility(View.GONE);
		errBg.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		mainContent.setVisibility(View.GONE);

		myList.clear();
		adapter.notifyDataSetChanged();
		txtUser.setText("");
		SharedPreferences sp = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor spedt = sp.edit();
		spedt.putInt("uid", 0);
		spedt.putString("access_token", "");
		spedt.putString("username", "");
		spedt.putString("nickname", "");
		spedt.putString("pwd", "");
		spedt.commit();
		// Offline or with no user there is nothing to tell the server, so the login screen is
		// swapped in at once; otherwise LogoutTask does the swap after its request, which needs
		// currUser still set.
		if (currUser == null || !checkNetwork()) {
			currUser = null;
			Intent intent = new Intent();
			intent.setClass(FYUserActivity.this, FYLoginActivity.class);
			// The swap goes through the static FYUserGroup.group: its local activity manager
			// starts the login activity under the id "FYLoginActivity", and the group shows that
			// window's decor view in place of this screen.
			Window w = FYUserGroup.group.getLocalActivityManager()
					.startActivity("FYLoginActivity", intent);
			View view = w.getDecorView();
			FYUserGroup.group.setContentView(view);
			defaultBg.setVisibility(View.GONE);
			errBg.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			mainContent.setVisibility(View.VISIBLE);
		} else {
			new LogoutTask().execute("http://api.service.example/3/login/logout");
		}
	}

	/**
	 * Intent extras take priority, and the stored preferences are the fallback.
	 */
	User buildUser() {
		User u = buildUserFromIntent();
		if (u == null) {
			u = buildUserFromSP();
		}
		return u;
	}

	User buildUserFromIntent() {
		User u = null;
		int uid = getIntent().getIntExtra("uid", 0);
		String username = getIntent().getStringExtra("username");
		String pwd = getIntent().getStringExtra("pwd");
		String nickname = getIntent().getStringExtra("nickname");
		String accessToken = getIntent().getStringExtra("access_token");
		// All five extras must be non-empty and uid nonzero; for example, uid 42 with an empty
		// nickname yields null and falls back to preferences.
		if (uid != 0 && !username.equals("") && !pwd.equals("")
				&& !nickname.equals("") && !accessToken.equals("")) {
			u = new User(uid, username, pwd, nickname, accessToken);
		}
		return u;
	}

	User buildUserFromSP() {
		User u = null;
		SharedPreferences sp = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		int uid = sp.getInt("uid", 0);
		String username = sp.getString("username", "");
		String nickname = sp.getString("nickname", "");
		String accessToken = sp.getString("access_token", "");
		// Unlike the intent path, no password is read, so this User is built with a null password.
		if (uid != 0 && !username.equals("")
				&& !nickname.equals("") && !accessToken.equals("")) {
			u = new User(uid, username, null, nickname, accessToken);
		}
		return u;
	}

	/**
	 * With no user it logs out. Otherwise it shows the loading bar and empties myList, then starts
	 * GetListTask if online and signed in, or shows the error image if offline.
	 */
	protected void goRefresh() {

		try {
			if (currUser == null) {
				logout();
				return;
			}
			defaultBg.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			mainContent.setVisibility(View.GONE);
			if (myList != null) {
				myList.clear();
			}
			if (!checkNetwork()) {
				myList.clear();
				defaultBg.setVisibility(View.GONE);
				errBg.setVisibility(View.VISIBLE);
				listView.onRefreshComplete();
				loadingView.setVisibility(View.GONE);
				mainContent.setVisibility(View.VISIBLE);
			} else {
				if (currUser.getUserId() != 0) {// 判断是否登录
					new GetListTask().execute();
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			defaultBg.setVisibility(View.GONE);
			errBg.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			mainContent.setVisibility(View.VISIBLE);
		}

	}

	class GetListTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// refresh
			try {
				// Runs off the UI thread; on an exception myList keeps its earlier value, which
				// goRefresh has already emptied.
				myList = db.query(currUser.getUserId(), 0, queryNum);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A new adapter is built on every load rather than the old one being updated.
			adapter = new FYWatchlistAdapter(FYUserActivity.this, myList,
					listView);
			listView.setAdapter(adapter);
			listView.onRefreshComplete();
			// The timer's onTime ends with stop(), so it fires once and then does the final view
			// switch: a null or empty list shows defaultBg, otherwise the list shows.
			new HandleTimer() {
				protected void onTime() {
					if (myList != null && myList.size() > 0) {
						defaultBg.setVisibility(View.GONE);
					} else {
						defaultBg.setVisibility(View.VISIBLE);
					}
					errBg.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);
					mainContent.setVisibility(View.VISIBLE);
					stop();
				}
			}.start(500, 0);
			super.onPostExecute(result);

		}
	}

	void changeUser() {
		txtUser.setText(currUser.getNickName());
		goRefresh();
	}

	class ClearListTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Deletes the stored rows of the current user only.
				db.clear(currUser.getUserId());
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// goRefresh reloads from the database, so after a clear the list comes back empty and
			// defaultBg is shown.
			goRefresh();
			adapter.notifyDataSetChanged();
		}
	}

	class LogoutTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			// The request sends the uid, the access token and logout_type 1 as form parameters.
			List<NameValuePair> parakv = new ArrayList<NameValuePair>();
			parakv.add(new BasicNameValuePair("uid", String
					.valueOf(currUser.getUserId())));
			parakv.add(new BasicNameValuePair("access_token", currUser
					.getAccessToken()));
			parakv.add(new BasicNameValuePair("logout_type", "1"));
			String jsonStr = Util.postRequest(params[0], parakv);
			JSONObject jobj = null;
			try {
				// A failed or unparsable response leaves jobj null; onPostExecute then shows no
				// toast but still signs out.
				jobj = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jobj;
		}

		@Override
		protected void onPostExecute(JSONObject obj) {
			try {
				// A ret other than "0" shows the server's msg as a toast; either way the sign-out
				// goes on.
				String ret = obj.getString("ret");
				if (!ret.equals("0")) {
					// if error
					String msg = obj.getString("msg");
					Toast.makeText(FYUserActivity.this, msg, Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				currUser = null;
				Intent intent = new Intent();
				intent.setClass(FYUserActivity.this, FYLoginActivity.class);
				Window w = FYUserGroup.group.getLocalActivityManager()
						.startActivity("FYLoginActivity", intent);
				View view = w.getDecorView();
				FYUserGroup.group.setContentView(view);
				defaultBg.setVisibility(View.GONE);
				errBg.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				mainContent.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		try {
			// After a sign-out currUser is null; credentials may have been stored since, so they
			// are read again and the list reloaded under the new nickname, or logout runs if there
			// are none.
			if (currUser == null) {// 用户退出或未登录
				currUser = buildUserFromSP();// 获取保存本地的用户信息
				if (currUser == null) {
					logout();
				} else {
					changeUser();
				}
			}
			super.onResume();
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters only when onCreate got far enough to register the receiver.
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}
}
