/*
 * Tests the user tab. FYUserGroup hosts child activities through a LocalActivityManager, and
 * ShadowLocalActivityManager lets tests fetch a child by name, "FYLoginActivity" or
 * "FYUserActivity", and drive its controller. Which page is shown depends on the stored uid in the
 * "user" preferences and on the network: without either the login page appears, otherwise the
 * watch history. A login or registration that succeeds stores uid, username, nickname and
 * access_token, then switches to the history page. The history lists WatchlistDB entries for the
 * stored uid only.
 */
package com.mivirel.ui;

import static com.mivirel.Site.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.mivirel.R;
import com.mivirel.ShadowLocalActivityManager;
import com.mivirel.Site;
import com.mivirel.model.WatchItem;
import com.mivirel.model.WatchlistDB;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class UserTest {
	/**
	 * The group is set by openGroup() and read by shows() and page(), so a test must open the
	 * group before asking what it shows.
	 */
	private FYUserGroup group;

	@Before
	public void setUp() {
		Site.start();
	}

	private static SharedPreferences user() {
		return Site.app().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	private static void storeUser(int uid, String token) {
		user().edit().putInt("uid", uid).putString("username", "player@videoapp.example").putString("nickname", "风云玩家")
				.putString("access_token", token).commit();
	}

	private FYUserGroup openGroup() {
		group = Robolectric.buildActivity(FYUserGroup.class).setup().get();
		return group;
	}

	/** Whether the page the group shows holds that view. */
	private boolean shows(int id) {
		ViewGroup content = group.findViewById(android.R.id.content);
		// The page on show is taken to be the last child added to the content view, so a page
		// switched in later is the one that counts.
		return content.getChildCount() > 0 && content.getChildAt(content.getChildCount() - 1).findViewById(id) != null;
	}

	private View page(int id) {
		ViewGroup content = group.findViewById(android.R.id.content);
		// Unlike shows(), this does not check that a page exists, so it must be called only once
		// the group shows one.
		return content.getChildAt(content.getChildCount() - 1).findViewById(id);
	}

	private static void type(View page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theGroupShowsTheLoginPageWithoutAUserOrANetworkAndElseTheHistory() {
		openGroup();
		assertTrue(shows(R.id.btnLogin));

		storeUser(1, "t");
		openGroup();
		assertEquals("风云玩家", ((TextView) page(R.id.txtUser)).getText().toString());

		ConnectivityManager cm = (ConnectivityManager) Site.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the login page is shown even though a user is stored.
		shadowOf(cm).setActiveNetworkInfo(null);
		openGroup();
		assertTrue(shows(R.id.btnLogin));
		assertFalse(shows(R.id.txtUser));
	}

	private FYLoginActivity login() {
		openGroup();
		return (FYLoginActivity) ShadowLocalActivityManager.child("FYLoginActivity");
	}

	private static String attempt(FYLoginActivity page, String user, String pwd) {
		type(page.getWindow().getDecorView(), R.id.edtUser, user);
		// In login mode edtNick holds the password, which is why a failed login below finds
		// edtNick empty.
		type(page.getWindow().getDecorView(), R.id.edtNick, pwd);
		page.findViewById(R.id.btnLogin).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loginChecksItsInput() {
		FYLoginActivity page = login();
		// The checks run in this order: empty user name, empty password, a password that is not
		// letters and digits, then a password under six characters. "abc12" has five, so it fails
		// the last check.
		assertEquals("错误：用户名为空", attempt(page, "", "abc123"));
		assertEquals("错误：密码为空", attempt(page, "player@videoapp.example", ""));
		assertEquals("错误：密码只能是字母和数字", attempt(page, "player@videoapp.example", "密码abc123"));
		assertEquals("错误：密码需6位以上", attempt(page, "player@videoapp.example", "abc12"));
	}

	@Test
	public void aRightAccountLogsInAndAWrongPasswordIsRefused() {
		FYLoginActivity page = login();
		// The reset ensures the await below waits for the server's answer rather than a toast left
		// from earlier.
		ShadowToast.reset();
		attempt(page, "player@videoapp.example", "wrong1");
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("登陆失败：用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) page.findViewById(R.id.edtNick)).getText().toString());
		// The wrong password clears the password field and stores no uid.
		assertEquals(0, user().getInt("uid", 0));

		attempt(page, "player@videoapp.example", "abc123");
		await(() -> shows(R.id.txtUser));
		assertEquals("风云玩家", ((TextView) page(R.id.txtUser)).getText().toString());
		assertEquals(1, user().getInt("uid", 0));
		assertEquals("player@videoapp.example", user().getString("username", ""));
		assertEquals("风云玩家", user().getString("nickname", ""));
		assertNull("the password is not stored", user().getString("pwd", null));
		// A successful login stores the nickname and a 36-character access token, but not the
		// password.
		assertEquals(36, user().getString("access_token", "").length());
		// the stored login opens the history on the next start
		openGroup();
		assertEquals("风云玩家", ((TextView) page(R.id.txtUser)).getText().toString());
	}

	private static String register(FYLoginActivity page, String email, String nick, String pwd, String pwd2) {
		View form = page.getWindow().getDecorView();
		type(form, R.id.edtUser, email);
		type(form, R.id.edtNick, nick);
		type(form, R.id.edtPwd, pwd);
		type(form, R.id.edtPwd2, pwd2);
		page.findViewById(R.id.btnRegis).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theRegisterFormKeepsEachFormsInputAndChecksIt() {
		FYLoginActivity page = login();
		type(page.getWindow().getDecorView(), R.id.edtUser, "login@videoapp.example");
		page.findViewById(R.id.btnRegis).performClick();
		// Register mode shows pwdCtls, relabels txtNick and starts with an empty user field. Each
		// mode keeps its own edtUser text and restores it when switched back.
		assertEquals(View.VISIBLE, page.findViewById(R.id.pwdCtls).getVisibility());
		assertEquals("昵称", ((TextView) page.findViewById(R.id.txtNick)).getText().toString());
		assertEquals("", ((EditText) page.findViewById(R.id.edtUser)).getText().toString());
		type(page.getWindow().getDecorView(), R.id.edtUser, "form@videoapp.example");
		page.findViewById(R.id.btnLogin).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.pwdCtls).getVisibility());
		assertEquals("login@videoapp.example", ((EditText) page.findViewById(R.id.edtUser)).getText().toString());
		page.findViewById(R.id.btnRegis).performClick();
		assertEquals("form@videoapp.example", ((EditText) page.findViewById(R.id.edtUser)).getText().toString());

		assertEquals("错误：昵称过短", register(page, "new@videoapp.example", "abc", "abc123", "abc123"));
		assertEquals("错误：昵称过短", register(page, "new@videoapp.example", "玩", "abc123", "abc123"));
		assertEquals("错误：昵称过长", register(page, "new@videoapp.example", "游戏风云的超级无敌大玩家第一名啊", "abc123", "abc123"));
		// "abc" (three letters) and "玩" are both rejected as too short, while "玩家" (two
		// characters) gets past the length rule to the password-match check. So the length rule
		// does not count characters alone.
		assertEquals("错误：两次密码不匹配", register(page, "new@videoapp.example", "玩家", "abc123", "abc124"));
	}

	@Test
	public void aNewAccountIsRegisteredAndLoggedInAndATakenEmailIsRefused() {
		FYLoginActivity page = login();
		page.findViewById(R.id.btnRegis).performClick();
		ShadowToast.reset();
		register(page, "player@videoapp.example", "玩家二号", "abc123", "abc123");
		await(() -> ShadowToast.getLatestToast() != null);
		// Registering with an email the server already holds is refused with that message and logs
		// nobody in.
		assertEquals("注册失败：该邮箱已被注册", ShadowToast.getTextOfLatestToast());

		register(page, "new@videoapp.example", "新玩家", "xyz789", "xyz789");
		await(() -> shows(R.id.txtUser));
		assertEquals("新玩家", ((TextView) page(R.id.txtUser)).getText().toString());
		assertEquals("new@videoapp.example", user().getString("username", ""));
		assertTrue(user().getInt("uid", 0) > 0);
	}

	private FYUserActivity history(int uid) {
		storeUser(uid, "t");
		openGroup();
		FYUserActivity page = (FYUserActivity) ShadowLocalActivityManager.child("FYUserActivity");
		ListView list = page.findViewById(R.id.mylv);
		await(() -> list.getAdapter() != null);
		// Half a second more of main-looper time lets the list finish its layout after the adapter
		// is set.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		return page;
	}

	@Test
	public void theHistoryListsTheUsersFiveLatestVideosAndReloadsOnRefresh() {
		WatchlistDB db = new WatchlistDB(Site.app());
		// Six videos are stored for uid 3 and one for uid 4. The history of uid 3 should show only
		// its five latest, vid 6 down to vid 2.
		for (int vid = 1; vid <= 6; vid++) {
			db.insert(new WatchItem(vid, 3, "http://img.videoapp.example/v" + vid + ".png", "时长：10:0" + vid, "视频" + vid));
		}
		db.insert(new WatchItem(7, 4, "", "时长：01:00", "别人的视频"));
		FYUserActivity page = history(3);
		ListView list = page.findViewById(R.id.mylv);
		assertEquals(1 + 5, list.getAdapter().getCount());
		assertEquals("视频6", Site.text(list, 1, R.id.ItemTitle));
		assertEquals("视频2", Site.text(list, 5, R.id.ItemTitle));
		assertEquals(View.GONE, page.findViewById(R.id.defaultBg).getVisibility());

		list.performItemClick(null, 2, 0);
		// Row 2 is vid 5. The detail intent is read from the application's started activities, and
		// it is marked as coming from the user page.
		Intent detail = shadowOf(Site.app()).getNextStartedActivity();
		assertEquals(FYVideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("5", detail.getStringExtra("id"));
		assertTrue(detail.getBooleanExtra("isFromUserPage", false));

		db.insert(new WatchItem(8, 3, "", "时长：02:00", "视频8"));
		// The action.refresh broadcast reloads the list. The count stays at six while vid 8
		// becomes row 1.
		Site.app().sendBroadcast(new Intent("action.refresh"));
		await(() -> list.getAdapter().getCount() == 6 && Site.text(list, 1, R.id.ItemTitle).equals("视频8"));
	}

	@Test
	public void clearEmptiesTheHistoryAfterItsConfirm() {
		new WatchlistDB(Site.app()).insert(new WatchItem(1, 5, "", "时长：06:13", "峡谷高光时刻 第1期"));
		FYUserActivity page = history(5);
		ListView list = page.findViewById(R.id.mylv);
		assertEquals(1 + 1, list.getAdapter().getCount());
		page.findViewById(R.id.btnClear).performClick();
		confirm();
		// the empty page's background comes half a second after the reload
		await(() -> {
			// Each poll gives the main looper another 100 ms, so the delayed background post can
			// fire during the wait.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return page.findViewById(R.id.defaultBg).getVisibility() == View.VISIBLE;
		});
		// After clearing, only position 0 remains.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, new WatchlistDB(Site.app()).query(5, 0, 5).size());
	}

	@Test
	public void logoutPostsClearsTheUserAndShowsTheLoginPage() throws Exception {
		FYLoginActivity login = login();
		attempt(login, "player@videoapp.example", "abc123");
		await(() -> shows(R.id.txtUser));
		String token = user().getString("access_token", "");
		FYUserActivity page = (FYUserActivity) ShadowLocalActivityManager.child("FYUserActivity");
		page.findViewById(R.id.btnLogout).performClick();
		confirm();
		await(() -> shows(R.id.btnLogin));
		// Each default is the opposite of the value expected, so a key that is missing fails
		// rather than passing.
		assertEquals(0, user().getInt("uid", 1));
		assertEquals("", user().getString("access_token", null));
		// The login page shown now is kept, so a different instance later shows that the resume
		// switched pages again.
		Activity shown = ShadowLocalActivityManager.child("FYLoginActivity");
		assertNotNull(shown);
		// the server has ended that login
		assertTrue(Site.post("http://api.service.example/3/login/logout", "uid=1&access_token=" + token + "&logout_type=1").contains("\"ret\":\"1\""));

		// the history page resumed with no stored user shows the login page again
		ShadowLocalActivityManager.controller("FYUserActivity").pause().resume();
		await(() -> ShadowLocalActivityManager.child("FYLoginActivity") != shown);
	}

	@Test
	public void backOnAPageAsksToConfirmLeaving() {
		FYLoginActivity page = login();
		// The back key is consumed and answered with the confirmation dialog. The negative answer
		// closes the dialog and leaves the page running.
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("确认退出吗？", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(ask.isShowing());
		assertFalse(page.isFinishing());
	}
}
