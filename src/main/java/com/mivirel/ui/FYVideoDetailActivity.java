/*
 * Shows one video's details and its comments, and lets the user play, share or comment on it.
 * onCreate binds the views, reads the video id from the intent and calls refresh. refresh checks
 * the network and starts GetDetailTask. That task's onPostExecute fills the screen and stores
 * vurl, vtitle, weburl, cmtId, cmtType and vimgUrl in activity fields, which onClick, share and
 * PostCmtTask read later. Until a fetch has succeeded, those actions see null values. Tapping a
 * related video replaces id and refreshes in place. Playing may record the video in WatchlistDB
 * and broadcast "action.refresh".
 */
package com.mivirel.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mivirel.R;
import com.mivirel.control.AsyncImageLoader;
import com.mivirel.control.FYVodAdapter;
import com.mivirel.data.ConstantData;
import com.mivirel.model.WatchItem;
import com.mivirel.model.WatchlistDB;
import com.mivirel.util.Util;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FYVideoDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageButton btnBack,btnBack2;
	private Button btnPlay,btnInfo,btnCmt,btnShare;
	private TextView txtInfo;
	private TextView detailTitle,detailLen;
	private ListView lvRelate;
	private WebView webView;
	private ImageView detailImg,defaultBg;
	private View loadingView;
	private RelativeLayout tabCmt;
	private LinearLayout infoHead,mainContent,tabInfo,tabShare;
	private TextView txtTitle;
	
	private EditText editCmt;
	private Button btnSubmit;
	
	/**
	 * The next four fields stay null until GetDetailTask parses a reply, and are overwritten on
	 * every successful refresh.
	 */
	private String vurl;
	private String vimgUrl;
	private String vtitle;
	private String vdesc;
	private String weburl;
	/**
	 * Video id as a string, taken from the intent and replaced when a related item is tapped.
	 * shouldInsert parses it with Integer.parseInt, so it must be numeric by the time Play is
	 * pressed.
	 */
	String id;
	private String cmtId,cmtType;
	/**
	 * The id is appended as-is to this query string, with no encoding.
	 */
	private static String apiUrl = "http://api.videoapp.example/app/api_v4.php?act=videodetail&id=";
	private static String cmtUrl = "http://comments.videoapp.example/mobilecomment/comment_page/";
	
	private JSONObject firstObj;
	private AsyncImageLoader asyncImageLoader;
	private List<JSONObject> relateList;
	private FYVodAdapter adapter;
	
	/**
	 * When true, insertToDB records nothing. The related-item handler clears it when the new id
	 * differs from vid.
	 */
	boolean fromUpage;
	WatchlistDB db;
	/**
	 * Set only inside shouldInsert, so vid is 0 until the first Play press. The related-item
	 * handler compares against this last value.
	 */
	int uid,vid;
	
	private String strResult;
	private static String postCmtUrl = "http://comments.videoapp.example/mobilecomment/reply/";
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.fyvideodetail);
		ShareSDK.initSDK(this);
		db = new WatchlistDB(this);
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnBack2 = (ImageButton)findViewById(R.id.btnBack2);
		btnBack2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FYVideoDetailActivity.this.finish();
			}
		});
		btnPlay = (Button)findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(this);
		defaultBg = (ImageView)findViewById(R.id.defaultBg);
		defaultBg.setOnClickListener(this);
		btnInfo = (Button)findViewById(R.id.btnInfo);
		btnInfo.setOnClickListener(this);
		btnCmt = (Button)findViewById(R.id.btnCmt);
		btnCmt.setOnClickListener(this);
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		editCmt = (EditText)findViewById(R.id.editCmt);
		btnShare = (Button)findViewById(R.id.btnShare);
		btnShare.setOnClickListener(this);
		detailImg = (ImageView)findViewById(R.id.detailImg);
		detailImg.setOnClickListener(this);
		detailTitle = (TextView)findViewById(R.id.detailTitle);
		detailLen = (TextView)findViewById(R.id.detailLen);
		LayoutInflater inflater = LayoutInflater.from(this);
		// The header is inflated with no parent; GetDetailTask attaches it to lvRelate as a
		// non-selectable list header.
		infoHead = (LinearLayout)inflater.inflate(R.layout.fyinfohead, null);
		lvRelate = (ListView)findViewById(R.id.lvRelate);
		txtInfo = (TextView)infoHead.findViewById(R.id.txtInfo);
		txtTitle = (TextView)findViewById(R.id.top_text);
		TextPaint tp = txtTitle.getPaint(); 
		tp.setFakeBoldText(true); 
		relateList = new LinkedList<JSONObject>();
		try {
			mainContent = (LinearLayout)findViewById(R.id.mainContent);
			loadingView = findViewById(R.id.loading_bar);
		} catch (Exception e) {
			e.printStackTrace();
		}
		/*下面是用于加载评论的*/
		webView = (WebView)findViewById(R.id.cmtview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// LOAD_CACHE_ELSE_NETWORK serves cached pages even when stale, which is why every loadUrl
		// on the comment view is preceded by clearCache(true).
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setBackgroundColor(-1249810);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		tabInfo = (LinearLayout)findViewById(R.id.tabInfo);
		tabCmt = (RelativeLayout)findViewById(R.id.tabCmt);
		tabShare = (LinearLayout)findViewById(R.id.tabShare);
        
		fromUpage = getIntent().getBooleanExtra("isFromUserPage", false);
		// Starts on the info tab whatever the intent holds.
		setSecBtn(btnInfo);
		id = getIntent().getStringExtra("id");
		// With no id there is nothing to fetch, so the activity closes and returns before refresh
		// runs.
		if(id == null || id.equals("")){
			Toast.makeText(this, "id为空!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		refresh();
	}
	
	/**
	 * preRefresh hides the content during a load. postRefresh reverses it and is reached only
	 * after a fully successful parse.
	 */
	private void preRefresh(){
		mainContent.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}
	
	private void postRefresh(){
		loadingView.setVisibility(View.GONE);
		defaultBg.setVisibility(View.GONE);
		mainContent.setVisibility(View.VISIBLE);	
	}
	
	/**
	 * Without a network, the loading bar is hidden and defaultBg is shown instead; tapping
	 * defaultBg retries via onClick. checkNetWork itself shows the error toast.
	 */
	private void refresh(){
		preRefresh();
		if(!checkNetWork()){
			loadingView.setVisibility(View.GONE);
			defaultBg.setVisibility(View.VISIBLE);
		}else{
			String url = apiUrl+id;
			new GetDetailTask(detailTitle,detailLen,lvRelate,txtInfo).execute(url);   
		}
	}
	
	/**
	 * Returns true only when the screen was not opened from the user page, a non-zero uid is
	 * stored under "user" (0 is the default when none is saved), and the (uid, vid) pair is not
	 * yet in the database. For example, with uid 0 it returns false and nothing is recorded. It
	 * also sets the uid and vid fields as a side effect.
	 */
	boolean shouldInsert(){
		boolean flag = false;
		if(!fromUpage){
			uid = getSharedPreferences("user", Context.MODE_PRIVATE).getInt("uid", 0);
			vid = Integer.parseInt(id);
			if(uid!=0&&!db.isExisted(uid, vid)){
				flag = true;
			}
		}
		return flag;
	}
	
	private void insertToDB(){
		if(shouldInsert()){
			// The length is taken from the TextView, so it includes the label prefix set in
			// onPostExecute rather than the raw "len" value.
			WatchItem item = new WatchItem(vid, uid, vimgUrl, detailLen.getText().toString(), detailTitle.getText().toString());
			db.insert(item);
			Intent intent = new Intent();
			// Receivers of "action.refresh" are told that the watch list changed; the broadcast is
			// only sent after an actual insert.
			intent.setAction("action.refresh");
			sendBroadcast(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The player intent and bundle are built on every click, but only the detailImg and
		// btnPlay cases use them.
		Intent intent = new Intent(FYVideoDetailActivity.this,VideoPlayerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isLive", false);
		bundle.putString("vurl", vurl);
		bundle.putString("vtitle", vtitle);
		switch(v.getId()){
			case R.id.btnBack:
				finish();
				break;
			case R.id.detailImg:
				// Both the image and Play need a non-empty vurl and vtitle, which exist only after
				// a successful fetch. Only Play records the video in the watch list.
				if(vurl == null||vurl.equals("")||vtitle == null||vtitle.equals("")){
					Toast.makeText(FYVideoDetailActivity.this, "找不到视频链接!",Toast.LENGTH_SHORT).show();
				}else{
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case R.id.defaultBg:
				// Retry path shown after a network or parse failure.
				defaultBg.setVisibility(View.GONE);
				refresh();
				break;
			case R.id.btnPlay:
				if(vurl == null||vurl.equals("")||vtitle == null||vtitle.equals("")){
					Toast.makeText(FYVideoDetailActivity.this, "找不到视频链接!",Toast.LENGTH_SHORT).show();
				}else{
					insertToDB();
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case R.id.btnInfo:
				setSecBtn(btnInfo);
				break;
			case R.id.btnCmt:
				setSecBtn(btnCmt);
				break;
			case R.id.btnShare:
				try {
					share();
				} catch (Exception e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btnSubmit:
				// The field is cleared and the keyboard hidden before posting. An empty string is
				// still sent.
				String words = editCmt.getText().toString();
				editCmt.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editCmt.getWindowToken(), 0);
				// The post target uses cmtType and cmtId from the last detail fetch.
				new PostCmtTask().execute(words);
				break;
		}
	}
	
	private void share(){
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.icon, "游戏风云");
		oks.setTitle("#游戏风云# "+vtitle);
		String shareStr = vtitle+" "+weburl;
		oks.setText(shareStr);
		oks.setUrl(weburl);
		// An image is attached only when the URL is not null, not empty and not a single space.
		if(vimgUrl!=null&&!vimgUrl.equals("")&&!vimgUrl.equals(" ")){
			oks.setImageUrl(vimgUrl);
		}
	    try {
	    	oks.show(this);
	    } catch (Exception e) {
	    	Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
	    	e.printStackTrace();
	    }
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes this screen and consumes the key; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Returns true only when an active network exists and reports available; otherwise it shows a
	 * toast and returns false.
	 */
	public boolean checkNetWork(){
		boolean ret = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);  
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); 
        if(networkInfo!=null && networkInfo.isAvailable()) { 
        	ret = true;
        }else{
        	Toast.makeText(this, "网络错误~!", Toast.LENGTH_SHORT).show();
        }
        return ret;
	}
	
	/**
	 * Posts one comment, passed as params[0], to the reply endpoint for the current comment
	 * thread, then reloads the comment page on success.
	 */
	class PostCmtTask extends AsyncTask<String, Integer, String>{ 

		@Override
		protected String doInBackground(String... params) {
			strResult = null;
			String mPostCommentUrl = postCmtUrl + cmtType + "/" + cmtId ;
			HttpPost httpRequest = new HttpPost(mPostCommentUrl);  
			List<NameValuePair> myParam = new ArrayList<NameValuePair>();  
			myParam.add(new BasicNameValuePair("words", params[0]));  
			try {   
				// The comment is sent as a UTF-8 form field named "words".
				httpRequest.setEntity(new UrlEncodedFormEntity(myParam, HTTP.UTF_8));   
				try {   
					HttpParams httpParameters = new BasicHttpParams();   
					// Only connection setup is bounded, by HTTP_TIMEOUT.
					HttpConnectionParams.setConnectionTimeout(httpParameters,   
							ConstantData.HTTP_TIMEOUT);   
					DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);   
					HttpResponse httpResponse = httpClient.execute(httpRequest);   
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {   
						// doInBackground always returns null. The reply reaches onPostExecute only
						// through the strResult field, cleared at each post and written only on HTTP 200.
						strResult = EntityUtils.toString(httpResponse.getEntity());
					}   
				} catch (ClientProtocolException e) {   
					e.printStackTrace();   
				} catch (IOException e) {   
					e.printStackTrace();   
				}   
			} catch (UnsupportedEncodingException e) {   
				e.printStackTrace();   
			} 
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Non-200 replies, IO failures and empty bodies all leave strResult null or empty and
			// end here as a network error.
			if(strResult != null && !strResult.equals("")){
				JSONTokener jsonParser = new JSONTokener(strResult);
				JSONObject jsonObject;  
				try {
					// A reply that is not a JSON object fails the cast; the ClassCastException is
					// caught by the general catch below.
					jsonObject = (JSONObject) jsonParser.nextValue();
					String status = jsonObject.getString("status");
					// Status "1" reloads page 1 of the comments with the cache cleared so the new
					// comment shows. "-1" shows a failure toast. Any other status shows nothing.
					if(status.equals("1")){
						Toast.makeText(FYVideoDetailActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
						String url = cmtUrl+cmtType+"/"+cmtId+"/1/?art_id="+id;
						webView.clearCache(true);
						webView.loadUrl(url);
					}
					if(status.equals("-1")){
						Toast.makeText(FYVideoDetailActivity.this, "发表失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(FYVideoDetailActivity.this, "发表失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				catch (Exception e) {
					Toast.makeText(FYVideoDetailActivity.this, "发表失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}else{
				Toast.makeText(FYVideoDetailActivity.this, "网络异常~!", Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	/**
	 * Highlights the chosen button in orange, turns the other two black and shows only the
	 * matching tab. An unmatched id falls back to the info tab with a yellow highlight.
	 */
	private void setSecBtn(Button secBtn){
		switch(secBtn.getId()){
			case R.id.btnInfo:
				btnInfo.setTextColor(Color.parseColor("#FFA500"));
				btnCmt.setTextColor(Color.BLACK);
				btnShare.setTextColor(Color.BLACK);
				tabInfo.setVisibility(View.VISIBLE);
				tabCmt.setVisibility(View.GONE);
				tabShare.setVisibility(View.GONE);
				break;
			case R.id.btnCmt:
				btnInfo.setTextColor(Color.BLACK);
				btnCmt.setTextColor(Color.parseColor("#FFA500"));
				btnShare.setTextColor(Color.BLACK);
				tabInfo.setVisibility(View.GONE);
				tabCmt.setVisibility(View.VISIBLE);
				tabShare.setVisibility(View.GONE);
				break;
			case R.id.btnShare:
				btnInfo.setTextColor(Color.BLACK);
				btnCmt.setTextColor(Color.BLACK);
				btnShare.setTextColor(Color.parseColor("#FFA500"));
				tabInfo.setVisibility(View.GONE);
				tabCmt.setVisibility(View.GONE);
				tabShare.setVisibility(View.VISIBLE);
				break;
			default:
				btnInfo.setTextColor(Color.YELLOW);
				btnCmt.setTextColor(Color.BLACK);
				btnShare.setTextColor(Color.BLACK);
				tabInfo.setVisibility(View.VISIBLE);
				tabCmt.setVisibility(View.GONE);
				tabShare.setVisibility(View.GONE);
				break;
		}
	}
	
	/**
	 * Fetches and parses the detail JSON off the UI thread, then fills the screen. Its view fields
	 * refer to the same views as the activity's fields of the same name, passed in by refresh.
	 */
	public class GetDetailTask extends AsyncTask<String, Void, JSONObject>{
		private TextView detailTitle,detailLen,txtInfo;
		private ListView lvRelate;
		
		public GetDetailTask(TextView detailTitle,TextView detailLen,
				ListView lvRelate,TextView txtInfo) {
		    this.detailTitle = detailTitle;
		    this.detailLen = detailLen;
		    this.lvRelate = lvRelate;
		    this.txtInfo = txtInfo;
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			// Any parse failure leaves jobj null, which onPostExecute treats as an error.
			String jsonStr = Util.getResultByUrl(params[0]);
			JSONObject jobj = null;
			try {
				jobj = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jobj;
		}
		
		@Override
		protected void onPostExecute(JSONObject jobj) {
				// A failed fetch or parse hides the loading bar and shows defaultBg, so a tap can
				// retry.
				if(jobj==null){
					Toast.makeText(FYVideoDetailActivity.this, "数据解析错误~!",Toast.LENGTH_SHORT).show();
					defaultBg.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
				}else{
					asyncImageLoader = new AsyncImageLoader();
					try {
						// Every key read with getString is required. A missing one throws
						// JSONException, which skips the remaining assignments and postRefresh, so
						// the loading bar stays visible.
						vtitle = jobj.getString("title");
						detailTitle.setText(vtitle);
						String len = jobj.getString("len");
						detailLen.setText("时长："+len);
						vdesc = jobj.getString("vdesc");
						txtInfo.setText(vdesc);
						vurl = jobj.getString("vurl");
						weburl = jobj.getString("weburl");
						cmtId = jobj.getString("commentid");
						cmtType = jobj.getString("commenttype");
						// The comment view always loads page 1 of this video's thread; art_id
						// carries the current id.
						String url = cmtUrl+cmtType+"/"+cmtId+"/1/?art_id="+id;
						webView.clearCache(true);
						webView.loadUrl(url);
						JSONArray relateArray = jobj.getJSONArray("relate");
						relateList.clear();
						if(relateArray != null){
							if(relateArray.length() > 0){
								int len1 = relateArray.length();
								// Caps the list: if MAX_RELATE_NUM were 5 and the reply held 8
								// entries, only entries 0 to 4 would be added.
								if(len1 > ConstantData.MAX_RELATE_NUM){
									len1 = ConstantData.MAX_RELATE_NUM;
								}
							    for(int i = 0; i<len1;i++){
							    	// optJSONObject yields null for an entry that is not an
							    	// object, and that null is added to the list as-is.
							    	JSONObject relateObj = relateArray.optJSONObject(i);
							    	relateList.add(relateObj);
								}
							}
						}
						adapter = new FYVodAdapter(FYVideoDetailActivity.this, relateList,lvRelate);
						// Each refresh (for example after a related-item tap) adds the header
						// again, so it is removed first to avoid stacking copies. It is added
						// before setAdapter, which older Android versions require.
						lvRelate.removeHeaderView(infoHead);
						lvRelate.addHeaderView(infoHead,null,false);
						lvRelate.setAdapter(adapter);
						lvRelate.setVisibility(View.VISIBLE);
						lvRelate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								String vid = null;
								try {
									// position 0 is the info header
									vid = relateList.get(position-1).getString("id");
									// Reloads this same activity with the tapped id. For example,
									// opened from the user page with vid still 0, tapping related
									// id 42 clears fromUpage, so a later Play is recorded.
									FYVideoDetailActivity.this.id = vid;
									if(Integer.parseInt(vid)!=FYVideoDetailActivity.this.vid){
										fromUpage = false;
									}
								} catch (JSONException e) {
									Toast.makeText(FYVideoDetailActivity.this, "数据解析错误~!",Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
								// Runs even when the id could not be read, which simply reloads
								// the current id.
								refresh();
							}
						});
						vimgUrl = jobj.getString("image");
						if(!vimgUrl.equals("")){
							// loadBitmap returns a cached bitmap immediately or null. On null the
							// default image is shown until the callback delivers the download.
							Bitmap cachedImage = asyncImageLoader.loadBitmap(vimgUrl, detailImg, new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Bitmap imageBitmap, ImageView imageView,String imageUrl) {
									if(imageBitmap!=null){
										imageView.setImageBitmap(imageBitmap);
									}else{
										imageView.setImageResource(R.drawable.def_bg);
									}
								}
							});
							if(cachedImage==null){
								detailImg.setImageResource(R.drawable.def_bg);
							}
							else{
								detailImg.setImageBitmap(cachedImage);
							}
						}else{
							detailImg.setImageResource(R.drawable.def_bg);
						}
						// Only reached when every field above parsed, so a partial reply leaves
						// the loading bar showing.
						postRefresh();
					} catch (JSONException e) {
						Toast.makeText(FYVideoDetailActivity.this, "数据解析错误~!",Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}catch (Exception e) {
						Toast.makeText(FYVideoDetailActivity.this, "出现错误",Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
	}
	
	@Override 
	protected void goRefresh(){
		refresh();
	}
	
	@Override 
	public void onResume() { 
		 super.onResume(); 
		 // Analytics session tracking is paired with the lifecycle: onResume starts it, onPause
		 // ends it.
		 MobclickAgent.onResume(this); 
	}
	 
	@Override 
	public void onPause() { 
		super.onPause(); 
		MobclickAgent.onPause(this); 
	}
}
