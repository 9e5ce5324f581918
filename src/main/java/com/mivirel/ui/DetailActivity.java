/*
 * Shows one article: GetDataTask fetches its JSON from the URL_DETAIL extra off the UI thread,
 * getData stores the fields in members, and onPostExecute then wires the WebView. The bundled
 * showDetail.html template pulls the subject, date, author, content and image HTML back through
 * the "detail" script bridge. The font size chosen in a dialog is saved under "fontsize" in the
 * "settings" preferences and applied through page functions. Comments go either to
 * CommentActivity, by a URL built from the article's ids, or are posted inline by PostCommentTask,
 * which reads a status from the JSON reply.
 */
package com.mivirel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mivirel.R;
import com.mivirel.data.ConstantData;
import com.mivirel.util.Util;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DetailActivity extends Activity {

	private Context ctxDetail;
	
	private WebView mWebview;
	private View loadingView;
	
	/**
	 * The "settings" file holds the "fontsize" index that changeFont writes and onCreate reads
	 * back.
	 */
	private SharedPreferences setDetail;
	
	protected static final int MENU_REFRESH = Menu.FIRST;
	protected static final int MENU_FONT = Menu.FIRST+1;
	
	/**
	 * Index into the font_opt choices in changeFont, where 2 is the middle size; the page also
	 * reads it through getDefaultFont.
	 */
	private int cur_font = 2;

	/**
	 * Filled by getData on the background thread and read afterwards by the bridge and button
	 * handlers; they stay empty strings if the load fails.
	 */
	private String mId = "";
	private String mCmsId = "";
	private String mCommenttype = "";
	private String mSubject = "";
	private String mDateline = "";
	private String mAuthor = "";
	private String mContent = "";
	private String mImage = "";
	/**
	 * Body of the last comment post; an empty value means no 200 response was received or an
	 * exception occurred.
	 */
	private String strResult = "";
	private String goUrl;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail);
        mWebview = (WebView) findViewById(R.id.mywebview);
        
        ctxDetail = this;

		Button backbtn = (Button)findViewById(R.id.top_back);
		backbtn.setOnClickListener(new OnClickListener(){
			 public void onClick(View v) {
				 DetailActivity.this.finish();
			 }
		 });
		
		// Requires a URL_DETAIL string extra, because getExtras() is used unchecked.
		goUrl = getIntent().getExtras().getString("URL_DETAIL");
		
		setDetail = ctxDetail.getSharedPreferences("settings", MODE_PRIVATE);
		cur_font = setDetail.getInt("fontsize", 2);
		
		// The comment buttons receive listeners only in onPostExecute, so they do nothing until
		// this load finishes.
		new GetDataTask().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_REFRESH, 1, "刷新").setIcon(R.drawable.ic_menu_refresh);
		menu.add(0, MENU_FONT, 2, "字体").setIcon(R.drawable.ic_menu_textsize);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case MENU_REFRESH:
			goRefresh();
			break;
		case MENU_FONT:
			changeFont();
			break;
		}

		return true;
	}
	
private void goRefresh(){
		
		// Reloading the template re-runs its scripts against fields already held in memory; the
		// article JSON is not fetched again.
		mWebview.clearCache(true);
		mWebview.loadUrl("file:///android_asset/showDetail.html");
	}
	
private void changeFont(){
	    String[] font_opt = { "超大", "大", "中", "小"};
	    // The current index is pre-checked in the list, and which is the index of the tapped
	    // entry.
	    new AlertDialog.Builder(this)
	            .setTitle("字体大小").setSingleChoiceItems(font_opt, cur_font,
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			                SharedPreferences.Editor editor = setDetail.edit();
			            // E.g. tapping 大 gives which=1: showBigSize() runs on the page and 1 is
			            // saved, so the next page load gets 1 from getDefaultFont.
			            switch (which) {
			                case 0:
			                    mWebview.loadUrl("javascript:showSuperBigSize();");
			                    editor.putInt("fontsize", 0);
			                    break;
			                case 1:
			                    mWebview.loadUrl("javascript:showBigSize();");
			                    editor.putInt("fontsize", 1);
			                    break;
			                case 2:
			                    mWebview.loadUrl("javascript:showMidSize();");
			                    editor.putInt("fontsize", 2);
			                    break;
			                case 3:
			                    mWebview.loadUrl("javascript:showSmallSize();");
			                    editor.putInt("fontsize", 3);
			                    break;
			                 default:
			                	mWebview.loadUrl("javascript:showMidSize();");
			            		editor.putInt("fontsize", 4);
			            		break;
			                }
			              // commit writes the preference synchronously before the dialog closes.
			              editor.commit();
			              dialog.dismiss();
			              cur_font = which;
			           }
			     }
			).create().show();
	        }
	
	/**
	 * The result parameter is unused; the data reaches onPostExecute through the member fields set
	 * by getData.
	 */
	class GetDataTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... args) {
			getData(goUrl);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// All WebView setup happens here, after the data exists, so the template never loads
			// before the bridge getters have values.
			mWebview = (WebView) findViewById(R.id.mywebview);
			loadingView = findViewById(R.id.loading_bar);
			loadingView.setVisibility(View.GONE);
			WebSettings webSetting = mWebview.getSettings();
			webSetting.setJavaScriptEnabled(true);
			webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
			
			mWebview.clearCache(true); 
			
			// The bridge is registered before loadUrl so that it is available to the page that is
			// loaded next; the page calls these methods to fill in the template.
			mWebview.addJavascriptInterface(new Object() {
				@SuppressWarnings("unused")
				public void showBigPic(String url_img) {
					new OpenImage(DetailActivity.this, url_img).show();
				}

				@SuppressWarnings("unused")
				public String getSubject() {
					return mSubject;
				}

				@SuppressWarnings("unused")
				public String getDateline() {
					// A value in yyyy-MM-dd HH:mm:ss form is shown as "发布日期: " plus MM-dd HH:mm;
					// if parsing fails, the raw string is returned unchanged.
					Date mDate = null;
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat ndf = new SimpleDateFormat("MM-dd HH:mm");

					try {
						mDate = sdf.parse(mDateline);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					return mDate == null ? mDateline : "发布日期: " + ndf.format(mDate);
				}

				@SuppressWarnings("unused")
				public String getAuthor() {
					return mAuthor;
				}

				@SuppressWarnings("unused")
				public String getContent() {
					return mContent;
				}

				@SuppressWarnings("unused")
				public String getImage() {
					return mImage;
				}
				@SuppressWarnings("unused")
				public Integer getDefaultFont(){
					return cur_font;
				}
			}, "detail");
			mWebview.getSettings().setJavaScriptEnabled(true);

			mWebview.setHorizontalScrollBarEnabled(false);//水平不显示
			mWebview.setVerticalScrollbarOverlay(true);
			mWebview.setBackgroundColor(0xFFECEDEE);
			mWebview.loadUrl("file:///android_asset/showDetail.html");
			mWebview.setWebChromeClient(new MyWebViewChromeClient(loadingView,
					mWebview));
			mWebview.requestFocus();
			
			Button commentbtn = (Button)findViewById(R.id.top_comment);
			commentbtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					  // Built from commenttype, cmsid and id taken from the article JSON; if the
					  // load failed these are empty, leaving empty path segments.
					  String mCommentUrl = "http://comment.portal.example/mobilecomment/comment_page/"+mCommenttype+"/" + mCmsId + "/0/?art_id=" + mId;
					  Intent intent= new Intent(); 
					  Bundle bundle= new Bundle(); 
					  intent.setClass(DetailActivity.this, CommentActivity.class);
					  bundle.putString("URL_COMMENT", mCommentUrl);
					  intent.putExtras(bundle);
			    	 
			    	  DetailActivity.this.startActivity(intent);
					
				}
				
			});
			
			Button sub_comment = (Button)findViewById(R.id.sub_comment);
			sub_comment.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					EditText edtcomment = (EditText)findViewById(R.id.edt_comment);
					String words = edtcomment.getText().toString();
					// The box is cleared and the keyboard hidden before the post starts; the text
					// is posted even when it is empty.
					edtcomment.setText("");
					
					InputMethodManager imm = 
					(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtcomment.getWindowToken(), 0);
					
					new PostCommentTask().execute(words);
				}
				
			});
		}
	}
	
	class PostCommentTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... args) {
			// Reset first so that a previous successful reply is not mistaken for this one.
			strResult = "";
			String mPostCommentUrl = "http://comment.portal.example/mobilecomment/reply/"+mCommenttype+"/"+mCmsId;
		    HttpPost httpRequest=new HttpPost(mPostCommentUrl);
		    List <NameValuePair> params=new ArrayList <NameValuePair>(); 
		    params.add(new BasicNameValuePair("words",args[0])); 
		    try 
		    { 
			   // Sends a single form field, words, encoded as UTF-8.
			   httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
				try 
			    { 
			           HttpParams my_httpParams = new BasicHttpParams(); 
			           HttpConnectionParams.setConnectionTimeout(my_httpParams, ConstantData.HTTP_TIMEOUT); 
			           HttpClient httpclient = new DefaultHttpClient(my_httpParams); 
				       HttpResponse httpResponse = httpclient.execute(httpRequest);
					   // A non-200 status leaves strResult empty, which onPostExecute reports as a
					   // network error.
					   if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
					   {
						   strResult=EntityUtils.toString(httpResponse.getEntity());
					   }
		        }catch (ClientProtocolException e){ 
		             e.printStackTrace(); 
			    }catch (IOException e){ 
			
			   	     e.printStackTrace(); 
			    } 
		   }catch (UnsupportedEncodingException e){ 
             e.printStackTrace(); 
		    } 
			return null;
		}
	
		@Override
		protected void onPostExecute(String result) {
			
			// Status "1" shows success and "-1" shows failure; any other status shows nothing, and
			// malformed JSON is only logged.
			if(!strResult.equals("")){
				JSONTokener jsonParser = new JSONTokener(strResult);
				JSONObject jsonObj;
				try {
					jsonObj = (JSONObject)jsonParser.nextValue();
					String status= jsonObj.getString("status");
					if(status.equals("1"))
						Toast.makeText(DetailActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
					if(status.equals("-1"))
						Toast.makeText(DetailActivity.this, "发表失败", Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else
				Toast.makeText(DetailActivity.this, "网络异常~!", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Runs on the background thread; a reply of "null" or empty leaves every field at its previous
	 * value.
	 */
	private void getData(String url) {
		String jsonStr = Util.getResultByUrl(url);
		if(!jsonStr.equals("null")&&!jsonStr.equals("")){
			JSONObject jsonObj = null;
			try {
				JSONTokener jsonParser = new JSONTokener(jsonStr);
				jsonObj = (JSONObject)jsonParser.nextValue();
				mId = jsonObj.getString("id");
				mCmsId = jsonObj.getString("cmsid");
				mCommenttype = jsonObj.getString("commenttype");
				mSubject = jsonObj.getString("subject");
				mAuthor = jsonObj.getString("author");
				mDateline = jsonObj.getString("dateline");
				mContent = jsonObj.getString("content");
				// Both values are strings holding JSON arrays, and the literal "null" thumbnail
				// value means the article has no pictures.
				String strPicthum = jsonObj.getString("pic_thum");
				String strPicimage = jsonObj.getString("pic_image");
				    
				if (!strPicthum.equals("null")) {
					JSONArray thumArray = new JSONArray(strPicthum);
					JSONArray imageArray = new JSONArray(strPicimage);
					// E.g. thumbnail t.jpg with image big.jpg becomes <div><img src="t.jpg"
					// onmousedown="javascript:zoomOut(&quot;big.jpg&quot;)"/>…: quote makes a
					// script literal and htmlEncode escapes it for the attribute; if imageArray is
					// shorter, get(i) throws and lands in the catch below.
					for (int i = 0; i < thumArray.length(); i++) {
						mImage = mImage 
						+ "<div><img src=\""
						+ TextUtils.htmlEncode(thumArray.get(i).toString())
						+ "\" onmousedown=\"javascript:zoomOut("
						+ TextUtils.htmlEncode(JSONObject.quote(imageArray.get(i).toString()))
						+ ")\"/>"
						+ "<span class=\"img_zoom_icon_2\"></span>"
						+ "</div>";
					}
				}
			}catch (JSONException e) {
				// called from a background thread; the toast must be shown on the UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(DetailActivity.this, "网络错误~!请重新刷新~!", Toast.LENGTH_SHORT).show();
					}
				});
				// After the toast, fields already assigned before the failure keep their values.
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause, so each visible period counts as one analytics
		// session.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {  
	    super.onPause();  
	    MobclickAgent.onPause(this);
	} 
}
