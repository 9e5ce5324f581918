/*
 * Abstract base screen that asks for confirmation before the back key leaves the app, and gives
 * every subclass a "refresh" options-menu entry that calls its goRefresh(). Confirming exit, or
 * choosing MENU_QUIT, stops MsgPushService and then ends the whole process with System.exit.
 */
package com.mivirel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.mivirel.R;

/*
 * 重载系列events
 */
public abstract class BaseActivity extends Activity {
	/**
	 * IDs are offsets from Menu.FIRST; onCreateOptionsMenu here adds only MENU_REFRESH, and
	 * MENU_QUIT acts only if a subclass adds an item with that id.
	 */
	protected static final int MENU_REFRESH = Menu.FIRST;
	protected static final int MENU_GUIDE = Menu.FIRST + 1;
	protected static final int MENU_SETMENU = Menu.FIRST + 2;
	protected static final int MENU_QUIT = Menu.FIRST + 3;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The dialog uses getParent() as its context, so this relies on the activity being
			// embedded in a parent activity; returning true consumes the key so the default finish
			// never runs.
			new AlertDialog.Builder(getParent())
					.setMessage("确认退出吗？")
					.setTitle("退出")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									return;
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The push service is stopped explicitly before the process is
									// terminated.
									stopService(new Intent(BaseActivity.this,
											MsgPushService.class));
									System.exit(0);
								}
							}).show();
			return true;
		}
		else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_REFRESH, 1, "刷新").setIcon(R.drawable.ic_menu_refresh);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case MENU_REFRESH:
			goRefresh();
			break;
		
		case MENU_QUIT:
			stopService(new Intent(this, MsgPushService.class));
			System.exit(0);
			break;

		}

		return true;
	}
	protected void gotoGuide(){
		Intent hpIntent = new Intent( this, UpdateIntroActivity.class);
	    startActivity(hpIntent);
	    finish();
	}
	/**
	 * Subclasses decide what reloading their content means.
	 */
	protected abstract void goRefresh();
}
