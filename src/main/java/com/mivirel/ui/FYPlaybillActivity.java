/*
 * Shows a TV programme schedule fetched as JSON from a fixed URL, with a preview image that opens
 * the live video player. Loading runs off the UI thread: GetListThread calls refreshList, which
 * fills myList and picks the entry airing now, then posts a message. GetListHandler handles it on
 * the UI thread, binding the adapter or showing a retry image. goRefresh, started by
 * pull-to-refresh or by tapping the retry image, re-inflates the layout, rebinds the views and
 * queues another load.
 */
package com.mivirel.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivirel.R;
import com.mivirel.control.AsyncImageLoader;
import com.mivirel.control.FYPlaybillAdapter;
import com.mivirel.control.PullToRefreshListView;
import com.mivirel.util.Util;
import com.mobclick.android.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FYPlaybillActivity  extends BaseActivity{
	private ExecutorService executorService;// 线程池
	private FYPlaybillAdapter myListAdapter;
	private Handler listHandler;
	private List<JSONObject> myList;
	private JSONArray myArray;
	private PullToRefreshListView listView;
	private String listApiUrl="http://open.tvlisting.example/app/api_v4.php?act=program";
	private String playImgUrl="http://m.tvlisting.example/liveimg.php";
	private ImageView imgShow,defaultBg;
	private View loadingView;
	private RelativeLayout playbillVideo;
	private FrameLayout playbill;
	/**
	 * setPosition is the myList index of the programme airing now, or 0 when none matched.
	 */
	private int setPosition=0,isRefresh = 0;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fyplaybill);	
		playbill=(FrameLayout)findViewById(R.id.playbill);
		
		playbillVideo =(RelativeLayout)findViewById(R.id.playbill_video);
		playbillVideo.setVisibility(View.GONE);
		
		imgShow=(ImageView)findViewById(R.id.imgShow);
		imgShow.setVisibility(View.GONE);
		// The preview is requested here but stays hidden until GetListHandler shows it after a
		// list loads.
		downloadBitmap(playImgUrl,imgShow);
		
		listView =(PullToRefreshListView)findViewById(R.id.mylv);
		listView.setonRefreshListener( new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				goRefresh();
			}
		});
		myList = new ArrayList<JSONObject>();
        loadingView = findViewById(R.id.loading_bar);
        loadingView.setVisibility(View.VISIBLE);   
        listView.setVisibility(View.GONE);
		
		// One worker thread runs loads one at a time in submission order; the handler is created
		// on the UI thread, so its messages are handled there.
		executorService = Executors.newSingleThreadExecutor();
		listHandler = new GetListHandler();
		executorService.submit(new GetListThread());
	}
	
	private void downloadBitmap(String url,ImageView imgv){
		AsyncImageLoader imgLoader =new AsyncImageLoader();
			// An empty URL requests nothing; a null bitmap falls back to the top_bg drawable.
			if(!url.equals("")){
				imgLoader.loadBitmap(url, imgv, new AsyncImageLoader.ImageCallback() {	
				@Override
				public void imageLoaded(Bitmap imageBitmap,ImageView imageView,String imageURL) {
					if(imageBitmap!=null)
						imageView.setImageBitmap(imageBitmap);
					else{
						imageView.setImageResource(R.drawable.top_bg);
					}	
				}	
			});
		}
	}
	
	/**
	 * Runs on the worker thread. A body of exactly "null" leaves myList empty; a JSONException,
	 * such as an entry without "time", stops the loop and keeps the entries added before it.
	 */
	private void refreshList(){
		String jsonStr=Util.getResultByUrl(listApiUrl);
		boolean equals = jsonStr.equals("null");
		// Reset so a load where nothing matches does not reuse the previous load's index.
		setPosition=0;
		try {
			if(!equals){
				myArray=new JSONArray(jsonStr);
				Date currDate =new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				if(myArray!=null&&myArray.length()>0){
					int length=myArray.length();
					for(int i=0;i<length;i++){
						// remember the entry whose time slot contains the current time
						String lastTime=myArray.optJSONObject(i).getString("time");
						try {
							// Formatting and re-parsing the current time drops its date, so it
							// compares on the same base as the parsed "HH:mm" values. An entry is
							// current when it has started (at 19:00 the 19:00 entry counts) and it
							// is the last entry or the next one starts after now.
							if(!sdf.parse(lastTime).after(sdf.parse(sdf.format(currDate)))&&(i==length-1||sdf.parse(myArray.optJSONObject(i+1).getString("time")).after(sdf.parse(sdf.format(currDate))))){
								// For entries at 18:00, 19:00 and 20:00 at 19:30, only index 1
								// passes, so setPosition becomes 1.
								setPosition=i;
							}
						}catch(ParseException e){
							// An unparseable time only skips the match test; the entry is still
							// added below.
							e.printStackTrace();
						}
						myList.add(myArray.optJSONObject(i));
					}
				}		
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}

	@Override  
	protected void goRefresh() {
		// isRefresh is 1 from the start of a load until its result is shown, so pulls during a
		// load are ignored.
		if(isRefresh==0){
			myList.clear();
			// setContentView inflates a new hierarchy, so every view reference below is fetched
			// again.
			setContentView(R.layout.fyplaybill);
			playbillVideo =(RelativeLayout)findViewById(R.id.playbill_video);
			playbillVideo.setVisibility(View.GONE);
			
			imgShow=(ImageView)findViewById(R.id.imgShow);
			imgShow.setVisibility(View.GONE);
			downloadBitmap(playImgUrl,imgShow);
			
			playbill.removeView(listView);
			listView =(PullToRefreshListView)findViewById(R.id.mylv);
			listView.setonRefreshListener( new PullToRefreshListView.OnRefreshListener() {
				public void onRefresh() {
					goRefresh();
				}
			});
	        loadingView = findViewById(R.id.loading_bar);
	        listView.setVisibility(View.GONE);
	        loadingView.setVisibility(View.VISIBLE);   		
				
			executorService.submit(new GetListThread());	
		}
	}
	class GetListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // An empty list covers a "null" body, an empty array and a JSON error before the first
            // entry.
            if (myList.size() > 0) {
            	myListAdapter = new FYPlaybillAdapter(FYPlaybillActivity.this,myList,listView);
		        listView.setAdapter(myListAdapter);
		        // Scrolls to the programme airing now, or to the top if none matched; the pull
		        // header is row 0.
		        listView.setSelection(setPosition+1);
		        
		        playbillVideo.setVisibility(View.VISIBLE);
				imgShow.setVisibility(View.VISIBLE);
				imgShow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the player with isLive set to true.
						Intent intent = new Intent(FYPlaybillActivity.this, VideoPlayerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("isLive", true);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});	
				defaultBg=(ImageView)findViewById(R.id.defaultBg);
				defaultBg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goRefresh();
					}
				});	
			    defaultBg.setVisibility(View.GONE);
            }else{
        		// Drops rows from an earlier load; the retry image lets a tap start goRefresh.
        		listView.setAdapter(null);  
        		if(myList.isEmpty()){
        			defaultBg=(ImageView)findViewById(R.id.defaultBg);
    				defaultBg.setOnClickListener(new View.OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						goRefresh();
    					}
    				});	
    				defaultBg.setVisibility(View.VISIBLE);	
        		}   					                     	           	        
                Toast.makeText(FYPlaybillActivity.this, "数据解析错误~!", Toast.LENGTH_SHORT).show();
            }
            // Runs on both paths, and resetting isRefresh lets the next refresh through.
            loadingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE); 
            isRefresh = 0;
        }
	}
	/**
	 * Used only as a Runnable: the executor calls run() on its worker thread, and this Thread is
	 * never started.
	 */
	class GetListThread extends Thread {
        @Override
         public void run() {
        	isRefresh = 1;
        	refreshList();
            // The empty message only signals completion; results travel through myList and
            // setPosition.
            Message msg = listHandler.obtainMessage();
            listHandler.sendMessage(msg);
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
	    // shutdown refuses new submissions, but a load already queued or running still finishes
	    // and posts its message.
	    executorService.shutdown();
	    super.onDestroy();
	}
}
