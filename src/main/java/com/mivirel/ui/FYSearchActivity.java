/*
 * Runs a keyword search screen with two tabs. One shows the search history from a local KeywordDB,
 * the other shows hot keywords fetched from a server as a JSON array. Searching from the text box
 * stores the keyword once in the database, reloads the history and opens FYSearchResultActivity
 * with a query URL; tapping an item in either list opens the same screen. Each list is loaded by
 * an AsyncTask whose doInBackground replaces the shared myList or hotList field, and whose
 * onPostExecute rebuilds that list's adapter on the UI thread. isInHistory and isInHot record
 * which tab is showing.
 */
package com.mivirel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivirel.R;
import com.mivirel.control.FYImgEditText;
import com.mivirel.control.FYKeywordAdapter;
import com.mivirel.control.PullToRefreshListView;
import com.mivirel.control.PullToRefreshListView.OnRefreshListener;
import com.mivirel.model.Keyword;
import com.mivirel.model.KeywordDB;
import com.mivirel.util.Util;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FYSearchActivity extends BaseActivity {
	/**
	 * Upper bound shared by the history query and the hot list, so each tab holds at most 10
	 * keywords.
	 */
	int maxNum = 10;
	PullToRefreshListView mylv;
	private ImageButton btnBack, btnBack2;
	LinearLayout animArea;
	TextView txtAnim1, txtAnim2;
	FYImgEditText edtSearch;
	ImageButton btnSearch;
	ImageButton btnClear;
	FYKeywordAdapter adapter;
	FYKeywordAdapter adapter2;
	KeywordDB db;

	ArrayList<Keyword> myList;
	RadioButton btnHistory, btnHot;

	/**
	 * After each tab click exactly one of these is true; they make a second click on the active
	 * tab a no-op and decide whether a finished load makes its list visible.
	 */
	boolean isInHistory, isInHot;
	PullToRefreshListView mylv2;
	ArrayList<Keyword> hotList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fysearch);

		// The history tab is the starting tab, matching the GetHistoryListTask started at the end
		// of onCreate.
		isInHistory = true;
		isInHot = false;
		txtAnim1 = (TextView) findViewById(R.id.txtAnim1);
		txtAnim2 = (TextView) findViewById(R.id.txtAnim2);
		mylv = (PullToRefreshListView) findViewById(R.id.mylv);
		mylv.setFocusable(true);
		mylv.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					exitInput();
					mylv.requestFocus();
					if (myList.size() > 0) {
						// The click position is shifted down by one, so the first keyword row at
						// position 1 reads myList index 0; any exception is printed and the click
						// is dropped.
						String kwd = myList.get(position - 1).getWord();
						search(kwd);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		// Pulling down reruns the history query, which rebuilds the adapter and footer.
		mylv.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				new GetHistoryListTask().execute();
			}
		});

		mylv2 = (PullToRefreshListView) findViewById(R.id.mylv2);
		mylv2.setFocusable(true);
		mylv2.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					exitInput();
					mylv2.requestFocus();
					if (hotList.size() > 0) {
						String kwd = hotList.get(position - 1).getWord();
						search(kwd);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			};
		});
		mylv2.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				new GetHotListTask().execute();
			}
		});
		// Created here, before any GetHotListTask can run, because the hot tab's click reads its
		// size.
		hotList = new ArrayList<Keyword>();

		btnHistory = (RadioButton) findViewById(R.id.btnHistory);
		btnHistory.setFocusable(true);
		setButtonClicked(btnHistory);
		btnHistory.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!isInHistory) {
					mylv2.setVisibility(View.GONE);
					mylv.setVisibility(View.VISIBLE);
					exitInput();
					btnHistory.requestFocus();
					isInHistory = true;
					isInHot = false;
					txtAnim2.setVisibility(View.VISIBLE);
					// Slides the indicator from under the hot button (offset equal to the history
					// button's width) back to 0.
					anim(txtAnim1, btnHistory.getWidth(), 0);
					setButtonClicked(btnHistory);
					setButtonNormal(btnHot);
					// History is reloaded on entry only when the list is empty; otherwise the
					// earlier result is kept.
					if (myList.size() <= 0)
						new GetHistoryListTask().execute();
				}
			}
		});
		btnHot = (RadioButton) findViewById(R.id.btnHot);
		btnHot.setFocusable(true);
		btnHot.setChecked(false);
		setButtonNormal(btnHot);
		btnHot.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (!isInHot) {
					mylv.setVisibility(View.GONE);
					mylv2.setVisibility(View.VISIBLE);
					exitInput();
					btnHot.requestFocus();
					isInHistory = false;
					isInHot = true;
					txtAnim2.setVisibility(View.GONE);
					// Moves the indicator from 0 to the history button's width, which places it
					// under the hot button.
					anim(txtAnim1, 0, btnHistory.getWidth());
					setButtonClicked(btnHot);
					setButtonNormal(btnHistory);
					// The hot list is fetched on the first visit and afterwards only by
					// pull-to-refresh, because later visits find it non-empty.
					if (hotList.size() <= 0)
						new GetHotListTask().execute();
				}
			}
		});

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btnBack2 = (ImageButton) findViewById(R.id.btnBack2);
		btnBack2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		edtSearch = (FYImgEditText) findViewById(R.id.edtSearch);

		btnSearch = (ImageButton) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {
					exitInput();
					btnHistory.requestFocus();

					String kwd = edtSearch.getText();
					// The box is cleared before the keyword is checked, so an empty entry only
					// clears the box and closes the keyboard.
					edtSearch.setText("");
					if (kwd != null && !kwd.equals("")) {
						// Duplicates are not inserted again, and a user id is attached only when
						// one is saved, since getCurrentUserId returns 0 otherwise.
						if (!db.isExisted(kwd)) {
							Keyword kw = new Keyword();
							kw.setWord(kwd);
							int uid = getCurrentUserId();
							if (uid > 0) {
								kw.setUserId(uid);
							}
							db.insert(kw);
						}
						// The reload shows the new keyword in history, while search opens the
						// results screen straight away.
						new GetHistoryListTask().execute();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}

						search(kwd);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		// The database is created last; the listeners above use db only when clicked, which is
		// after onCreate returns.
		db = new KeywordDB(FYSearchActivity.this);
		new GetHistoryListTask().execute();
	}

	/**
	 * Clears the box's focus, puts back the search icon when the box is empty, and hides the soft
	 * keyboard.
	 */
	void exitInput() {
		edtSearch.clearFocus();

		if (TextUtils.isEmpty(edtSearch.getText())) {
			Drawable left = this.getBaseContext().getResources()
					.getDrawable(R.drawable.ico_search);
			left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
			edtSearch.setLeftDrawable(left);
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive())
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	void anim(View v, int startX, int endX) {
		v.setVisibility(View.VISIBLE);
		TranslateAnimation anim = new TranslateAnimation(startX, endX, 0, 0);
		anim.setDuration(200);
		// fillAfter keeps the view at endX once the 200 ms slide ends, so the indicator stays
		// under the chosen tab.
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}

	int getCurrentUserId() {
		// Reads the saved user id from the private "user" preferences, with 0 when none is stored.
		SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
		return settings.getInt("uid", 0);
	}

	/**
	 * Deletes all stored keywords off the UI thread, then refreshes the history list.
	 */
	class ClearListTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				db.clearAll();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// myList still holds the pre-clear entries here, so the reload runs; it then finds an
			// empty result, removes the footer and clears the adapter.
			if (adapter != null && myList != null && !myList.isEmpty()
					&& mylv != null) {
				adapter.notifyDataSetChanged();
				new GetHistoryListTask().execute();
			}
		}
	}

	class GetHistoryListTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Replaces myList with the result of db.query(0, maxNum); onPostExecute reads the new
			// list.
			myList = db.query(0, maxNum);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Removes the previous clear button first, so repeated reloads leave at most one
			// footer.
			if (btnClear != null)
				mylv.removeFooterView(btnClear);
			if (myList != null && myList.size() > 0) {

				btnClear = new ImageButton(FYSearchActivity.this);
				btnClear.setScaleType(ImageView.ScaleType.CENTER);
				btnClear.setBackgroundColor(Color.WHITE);
				btnClear.setImageResource(R.drawable.search_clear);
				// The button asks for confirmation: the positive choice starts ClearListTask, and
				// the negative choice only closes the dialog.
				btnClear.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						exitInput();
						btnClear.requestFocus();
						new AlertDialog.Builder(FYSearchActivity.this)
								.setMessage("你要清空播放列表吗？")
								.setPositiveButton("是",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (adapter != null
														&& !myList.isEmpty()) {
													new ClearListTask()
															.execute();
												}
											}
										})
								.setNegativeButton("否",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										}).show();
					}
				});
				mylv.removeFooterView(btnClear);
				mylv.addFooterView(btnClear);

				// Builds a new adapter over the fresh list; the search button and ClearListTask
				// use this field.
				adapter = new FYKeywordAdapter(FYSearchActivity.this, myList, mylv);
				mylv.setAdapter(adapter);
			} else if (myList == null || myList.isEmpty()) {
				mylv.setAdapter(null);
			}
			// Ends the pull-to-refresh state whether or not any keywords were found.
			mylv.onRefreshComplete();
			// Shows the list only if the history tab is still active, so a load that finishes
			// after a switch to hot leaves it hidden.
			if (isInHistory)
				mylv.setVisibility(View.VISIBLE);

			super.onPostExecute(result);
		}
	}

	class GetHotListTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// A new list is filled, so the one the shown adapter reads is never changed here.
			hotList = new ArrayList<Keyword>();
				// The response is expected to be a JSON array; if parsing fails, the exception is
				// printed and the list stays empty.
				String str = Util.getResultByUrl("http://3g.portal.example/search_key.php");
				try {
					JSONArray jarr = new JSONArray(str);
					int n = jarr.length();
					// Caps the hot list at maxNum entries: 25 keywords from the server leave the
					// first 10.
					if(n > maxNum)
						n = maxNum;
					for(int i = 0; i < n; i++){
						// Each array element's string form becomes one keyword.
						String k = jarr.get(i).toString();
						Keyword kw = new Keyword();
						kw.setWord(k);
						hotList.add(kw);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// With no keywords the adapter is removed, leaving an empty list rather than stale
			// entries.
			if (hotList != null && hotList.size() > 0) {
				adapter2 = new FYKeywordAdapter(FYSearchActivity.this, hotList,
						mylv2);
				mylv2.setAdapter(adapter2);
			} else {
				mylv2.setAdapter(null);
			}
			mylv2.onRefreshComplete();
			if (isInHot)
				mylv2.setVisibility(View.VISIBLE);
			super.onPostExecute(result);
		}
	}

	void setButtonClicked(RadioButton btn) {
		// The highlight colour marks the selected tab, and setButtonNormal restores the grey of
		// the other tab.
		btn.setTextColor(Color.parseColor("#FF5809"));
	}

	void setButtonNormal(RadioButton btn) {
		btn.setTextColor(Color.parseColor("#6C6C6C"));
	}

	void search(String kwd) {
		// Whitespace is removed before URI encoding, so "a b" is sent as keyword=ab; the result
		// screen gets the whole URL in the "url" extra.
		String url = "http://www.portal.example/app/api_v4.php?act=search&keyword="
				+ Uri.encode(removeSpace(kwd));

		Intent intent = new Intent();
		intent.setClass(FYSearchActivity.this, FYSearchResultActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * Removes every whitespace character, so "a b\tc" becomes "abc" before it is encoded into the
	 * query URL.
	 */
	String removeSpace(String s) {
		return s.replaceAll("\\s", "");
	}

	@Override
	protected void goRefresh() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes this screen, the same as both back buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports resume and pause to MobclickAgent as a matching pair of calls.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	String[] parseArray(String s) {
		// Strips brackets and quotes, then splits on commas, so ["a","b"] gives {"a","b"}; a
		// keyword that itself contains a comma is split in two.
		s = s.replace("[", "").replace("]", "").replace("\"", "");
		return s.split(",");
	}
}
