/*
 * Builds a home screen of recommended videos: a pull-to-refresh list with two header views, a
 * banner gallery with page dots and a horizontal strip of albums, plus buttons that open search
 * and a game list. A worker on a single-thread executor fetches the video list and hands a copy to
 * a main-thread Handler. Only when that copy is non-empty does the handler build the headers, and
 * each header starts its own AsyncTask to load and then show its data. Every handled result also
 * starts a check that compares the server's game update number with one stored in shared
 * preferences; a newer number swaps the game button icon until the button is pressed. Pulling to
 * refresh clears the list, detaches the headers on API 14 and above, and queues another fetch.
 */
package com.mivirel.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivirel.R;
import com.mivirel.control.FYTopAlbumsAdapter;
import com.mivirel.control.FYTopVideosAdapter;
import com.mivirel.control.HorizontialListView;
import com.mivirel.control.PullToRefreshListView;
import com.mivirel.control.TopNewsAdapter;
import com.mivirel.util.Util;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FYRecommendActivity extends BaseActivity  {
	
	private RelativeLayout layoutGallery;// 幻灯片容器
	private MyGallery gallery;// 幻灯片对象
	private RadioGroup gallery_points;// 轮播点容器
	private RadioButton gallery_point[];// 轮播点
	private ImageView playIco;// 轮播的播放图标
	/**
	 * These three addresses are read by GetGalleryTask, GetAlbumsTask and GetListThread
	 * respectively, and each answer is parsed as a JSON array of objects.
	 */
	private String galleryApiUrl="http://api.videoapp.example/app/api_v4.php?act=ad";
    private String albumsApiUrl="http://api.videoapp.example/app/api_v4.php?act=videoalbum&id=0&start=0&num=12";
    private String videoslistApiUrl="http://api.videoapp.example/app/api_v4.php?act=indexvideo";
    /**
     * Each list is replaced in the background half of its AsyncTask, then read on the main thread
     * by its adapter and by click listeners that index it by the clicked position.
     */
    private List<JSONObject> myAlbums,myGallery;
    private PullToRefreshListView listView;
    /**
     * This is the list bound to FYTopVideosAdapter, and it is changed only on the main thread, by
     * goRefresh and GetListHandler.
     */
    private LinkedList<JSONObject> myVideos;
    // The worker's list: refreshList fills only this, and the handler copies it into myVideos,
    // which the adapter shows, on the main thread.
    private LinkedList<JSONObject> loadVideos=new LinkedList<JSONObject>();
    private ExecutorService executorService;
    private Handler listHandler;
    private Thread listThread;
    /**
     * It is cleared after the first handled result. Below API 14 it limits adding header views to
     * that first result.
     */
    private boolean isFirstLoad=true;
	private LinearLayout horiAlbums;//album层
	private HorizontialListView albumsList;//专辑列表
    
    private ImageButton btnEnterGame;
    private ImageButton btnEnterSearch;
    
    private TopNewsAdapter myGalleryAdapter;
    private FYTopVideosAdapter myTopVideosAdapter;
    private FYTopAlbumsAdapter myTopAlbumsAdapter;
    private View loadingView;//加载标示
    private ImageView defaultbg;//默认背景
    
    private SharedPreferences sp;//游戏更新相关
    private String gameUpdateApiUrl="http://api.videoapp.example/app/game/gameupdate.php";
    private int gameUpdate=0;//游戏最后更新
    /**
     * It stays 0 until GetGameUpdateTask sees a server number above gameUpdate, so the game button
     * writes preferences only after such a check.
     */
    private int lastUpdate=0;//最新游戏更新
    
    
    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fyrecommend);	
		
		btnEnterSearch=(ImageButton)this.findViewById(R.id.btnEnterSearch);
		btnEnterSearch.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FYRecommendActivity.this, FYSearchActivity.class);
				startActivity(intent);
			}			
		});
			
		btnEnterGame=(ImageButton)this.findViewById(R.id.btnEnterGame);
		btnEnterGame.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Pressing the button counts as seeing the update: the badge icon is reset and any
				// newer number is saved for later checks. Example: stored 3 and server 5 set
				// lastUpdate to 5; a press saves 5, and the next check's 5 > 5 fails, so no badge
				// appears.
				btnEnterGame.setBackgroundResource(R.drawable.ico_game);
				if(lastUpdate>0){
					SharedPreferences.Editor editor=sp.edit();
            		editor.putInt("gameUpdate", lastUpdate);
            		editor.commit();
            		gameUpdate=lastUpdate;
				}	
				Intent intent = new Intent();
				intent.setClass(FYRecommendActivity.this, FYGameListActivity.class);
				startActivity(intent);
			}			
		});
		
		listView=(PullToRefreshListView)findViewById(R.id.mylv);
		listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {			
			public void onRefresh() {
				goRefresh();
			}
		});
		//游戏最后更新时间读取
		sp = this.getSharedPreferences("settings", FYRecommendActivity.MODE_PRIVATE);
		gameUpdate=sp.getInt("gameUpdate", 0);
		
		listView.setVisibility(View.VISIBLE);
		myVideos=new LinkedList<JSONObject>();
		loadingView=findViewById(R.id.loading_bar);
		loadingView.setVisibility(View.VISIBLE);
		// With one worker thread, queued refreshes run one after another, so two fetches never
		// fill loadVideos at the same time.
		executorService=Executors.newSingleThreadExecutor();
		listHandler=new GetListHandler();
		listThread=new GetListThread();
		executorService.submit(listThread);    
	}
	
	protected void goRefresh(){
		// The handler refills this list and inflates fresh header views, so on API 14 and above
		// the old headers are detached here because the handler adds new ones on every non-empty
		// result.
		myVideos.clear();
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			listView.removeHeaderView(layoutGallery);
			listView.removeHeaderView(horiAlbums);
		}
		listThread=new GetListThread();
		executorService.submit(listThread);
	}
	
	private void initGallery(){
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// The display size is in pixels. The play icon gets left padding of 3% of the width and
		// bottom padding of 3% of the height, and the banner is at least half as tall as it is
		// wide. On 720×1280 that gives 21 and 38 pixels and a 360-pixel minimum height.
		int width = wm.getDefaultDisplay().getWidth();  
		int height = wm.getDefaultDisplay().getHeight();	
		
		layoutGallery = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.indexgallery, null);
		playIco = (ImageView) layoutGallery.findViewById(R.id.playico);
		playIco.setPadding((int)(width*0.03), 0, 0, (int)(height*0.03));
		gallery_points = (RadioGroup) layoutGallery.findViewById(R.id.galleryRaidoGroup);
		layoutGallery.setMinimumWidth(width);
		layoutGallery.setMinimumHeight((int) (width * 0.5));
		gallery = (MyGallery) layoutGallery.findViewById(R.id.mygallery);
		// It stays hidden until GetGalleryTask has filled the adapter and the dots.
		layoutGallery.setVisibility(View.GONE);
		
		new GetGalleryTask().execute();
	}
	
	private void initAlbums(){
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();  
		int height = wm.getDefaultDisplay().getHeight();	
				
		// A new album strip is inflated for every non-empty list result, and its background opens
		// the full album list.
		horiAlbums = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.fytopalbums, null);
		albumsList = (HorizontialListView)horiAlbums.findViewById(R.id.albums_list);
		
		LinearLayout topalbumsbg=(LinearLayout)horiAlbums.findViewById(R.id.topalbumsbg);
		topalbumsbg.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FYRecommendActivity.this, FYAlbumListActivity.class);
				startActivity(intent);
			}			
		});
					
		// It stays hidden until GetAlbumsTask binds its data.
		horiAlbums.setVisibility(View.GONE);
		
		new GetAlbumsTask().execute();
	}
	
	private void refreshList(){
		String jsonStr=Util.getResultByUrl(videoslistApiUrl);
		
		// A literal "null" or an empty response means no data. If parsing fails or the array is
		// empty, loadVideos stays empty, and the handler shows the error state.
		loadVideos.clear();
		if(!jsonStr.equals("null") && !jsonStr.equals("")){
			try {
				JSONArray myArray=new JSONArray(jsonStr);				
		        if(myArray!=null && myArray.length()>0){
		        	int length=myArray.length();	 		        	
		        	for (int i = 0; i < length; i++) {						
						// optJSONObject yields null for an element that is not an object, so such
						// an element is stored as a null entry.
						loadVideos.add(myArray.optJSONObject(i));						
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// shutdown refuses new submissions but lets a queued or running fetch finish, and that
		// fetch still posts its result to the handler.
		executorService.shutdown();
		super.onDestroy();
	}
	
	/**
	 * 视频数据数据处理
	 * 
	 */
	class GetListHandler extends Handler {
		/**
		 * This runs on the main thread because the handler was created there in onCreate. The game
		 * update check starts for every result, empty or not.
		 */
		public void handleMessage(Message msg) {
			myVideos.clear();
			myVideos.addAll((LinkedList<JSONObject>) msg.obj);
			//获取最新游戏更新时间
			new GetGameUpdateTask().execute();
		    
			// A non-empty result rebuilds both headers and adds them before binding a new
			// FYTopVideosAdapter. The else branch handles an empty result: it unbinds the list and
			// shows the default background and an error toast.
			if(myVideos.size()>0){
				initGallery();
				initAlbums();
			    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					listView.addHeaderView(layoutGallery,null,false);
					listView.addHeaderView(horiAlbums,null,false);
			    }else{
					if(isFirstLoad){
						listView.addHeaderView(layoutGallery,null,false);
						listView.addHeaderView(horiAlbums,null,false);	
				    }
			    }
				myTopVideosAdapter=new FYTopVideosAdapter(FYRecommendActivity.this,myVideos);
				listView.setAdapter(myTopVideosAdapter);
				defaultbg=(ImageView)findViewById(R.id.defaultbg);
				defaultbg.setVisibility(View.GONE);
			}else{
				listView.setAdapter(null);
				if(myVideos.isEmpty()){
					defaultbg=(ImageView)findViewById(R.id.defaultbg);
					defaultbg.setVisibility(View.VISIBLE);
				}
				Toast mToast = Toast.makeText(FYRecommendActivity.this, "数据解析错误~!", Toast.LENGTH_SHORT);  
            	mToast.show(); 
			}
			// These steps run for both outcomes, so the loading bar always goes away and the
			// pull-to-refresh header is reset.
			listView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			listView.onRefreshComplete();
			isFirstLoad=false;
		}
	}
	
	
	/**
	 * 视频内容列表
	 * 
	 */
	class GetListThread extends Thread {
		/**
		 * Although it is a Thread subclass, it is only submitted to the executor, so run executes
		 * on the executor's worker thread.
		 */
		public void run() {
			refreshList();
			Message msg = listHandler.obtainMessage();
			// The handler gets a copy so its list shares no storage with loadVideos, which the
			// next refresh clears and refills on the worker thread.
			msg.obj = new LinkedList<JSONObject>(loadVideos);
			listHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 专辑数据处理
	 * 
	 */
	class GetAlbumsTask extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
		}

		protected String doInBackground(String... params) {
            
            String jsonStr=Util.getResultByUrl(albumsApiUrl);
            
            // Only an exact "Null" response skips parsing, and then myAlbums keeps the list from
            // an earlier run. If parsing fails, the JSONArray constructor throws before the loop,
            // which leaves a new, empty list.
            if(!jsonStr.equals("Null")){
            	myAlbums=new ArrayList<JSONObject>();
            	try {
					JSONArray myArray=new JSONArray(jsonStr);				
			        if(myArray!=null && myArray.length()>0){
			        	int length=myArray.length(); 
			        	for (int i = 0; i < length; i++) {
							myAlbums.add(myArray.optJSONObject(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
			return null;
		}

		protected void onPostExecute(String result) {	
			myTopAlbumsAdapter=new FYTopAlbumsAdapter(FYRecommendActivity.this,myAlbums);
			albumsList.setAdapter(myTopAlbumsAdapter);
			
			albumsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {	
					Intent intent = new Intent();
					intent.setClass(FYRecommendActivity.this, FYVideoListActivity.class);
					// If a key is missing, the JSONException is only logged, and the activity
					// still starts without the extras after the one that failed.
					try {
						intent.putExtra("typeValue", 1);
						intent.putExtra("titleValue", myAlbums.get(position).getString("albumname"));	
						intent.putExtra("idValue",  myAlbums.get(position).getString("id"));	
					} catch (JSONException e) {
						e.printStackTrace();
					}					
					startActivity(intent);
				}
			 });
			  
			 albumsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				}

				public void onNothingSelected(AdapterView<?> parent) {	
				}			  
			  });	
			 horiAlbums.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 首页banner
	 * 
	 */
	class GetGalleryTask extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
		}

		protected String doInBackground(String... params) {
            
            String jsonStr=Util.getResultByUrl(galleryApiUrl);
            
            // This applies the same rule as the album task: an exact "Null" keeps the earlier
            // myGallery, and a parse failure leaves a new, empty list.
            if(!jsonStr.equals("Null")){
            	myGallery=new ArrayList<JSONObject>();
            	try {
					JSONArray myArray=new JSONArray(jsonStr);				
			        if(myArray!=null && myArray.length()>0){
			        	int length=myArray.length();
			        	for (int i = 0; i < length; i++) {
							myGallery.add(myArray.optJSONObject(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
			return null;
		}
		
		protected void onPostExecute(String result) {
			myGalleryAdapter = new TopNewsAdapter(FYRecommendActivity.this, myGallery,gallery);
			gallery.setAdapter(myGalleryAdapter);
			gallery_point = new RadioButton[myGallery.size()];
			for (int i = 0; i < myGallery.size(); i++) {
				LinearLayout layout = (LinearLayout) LayoutInflater.from(FYRecommendActivity.this).inflate(R.layout.gallery_ico, null);
				gallery_point[i] = (RadioButton) layout.findViewById(R.id.gallery_radiobutton);
				// Each dot's id is its index, so the selection listener can check a dot by
				// position.
				gallery_point[i].setId(i);
				int wh = Util.dp2px(FYRecommendActivity.this, 10);
				RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(wh, wh);
				gallery_point[i].setLayoutParams(layoutParams);
				// setMargins takes pixels, unlike the dp-converted size above. Changing the params
				// after setLayoutParams still applies because it is the same object.
				layoutParams.setMargins(4, 0, 4, 0);
				gallery_point[i].setClickable(false);
				// A view can have only one parent, so the button is detached from its inflated
				// wrapper before it joins the radio group.
				layout.removeView(gallery_point[i]);
				gallery_points.addView(gallery_point[i]);
			}

			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					intent.setClass(FYRecommendActivity.this, FYVideoDetailActivity.class);
					try {
						// The clicked position is used directly as an index into myGallery.
						intent.putExtra("id", myGallery.get(position).getString("vid"));
					} catch (JSONException e) {
						e.printStackTrace();
					}					
					startActivity(intent);	
				}
			});

			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
					// The modulo wraps any position past the item count onto a dot: with 5 items,
					// position 12 checks dot 2.
					gallery_points.check(gallery_point[position% gallery_point.length].getId());
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});				
			layoutGallery.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 更新是否有新游戏的处理
	 * 
	 */
	class GetGameUpdateTask extends AsyncTask<String, Void, JSONObject> {
		protected void onPreExecute() {
		}

		protected JSONObject doInBackground(String... params) {
			JSONObject jobj=null;
            String jsonStr=Util.getResultByUrl(gameUpdateApiUrl);
            try {
            	// A response that is not a JSON object leaves jobj null, and onPostExecute skips
            	// it.
            	jobj=new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
            
			return jobj;
	     }

		protected void onPostExecute(JSONObject jobj) {
			try {
				if(jobj!=null){
					// The badge appears only for a number strictly greater than the stored one. A
					// missing "update" key throws, which is only logged.
					if(jobj.getInt("update")>gameUpdate){
		                btnEnterGame.setBackgroundResource(R.drawable.ico_game_u);
		                lastUpdate=jobj.getInt("update");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
