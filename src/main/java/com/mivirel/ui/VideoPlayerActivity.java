/*
 * Plays a video stream with the Vitamio player, either a live channel or a single video passed in
 * the intent. In live mode an AsyncTask reads the stream address from an XML file, and a Timer
 * posts a message every 10 seconds to a main-thread Handler that refreshes the playbill when
 * needed and shows the current programme title. Otherwise the address and title come from the
 * extras vurl and vtitle. Taps toggle a title bar once playback is prepared, and the bar hides 3.2
 * seconds after a touch unless the media controller is showing.
 */
package com.mivirel.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivirel.R;
import com.mivirel.util.Util;
import com.mobclick.android.MobclickAgent;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.VitamioInstaller;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

/**
 * 直播播放
 */
public class VideoPlayerActivity extends Activity {
	private VideoView mVideoView;
	private GestureDetector mGestureDetector;    
	private TextView liveTitle;
	private RelativeLayout mlayoutLiveTitle,mLayoutLoadLive;
	/**
	 * Empty until set from the extras or by GetLiveAddressTask; both setup paths show a toast and
	 * finish the activity while it is still empty.
	 */
	private String liveAddress = "";
	/**
	 * Raw JSON text of the playbill, written by GetPlaybillTask in the background and parsed again
	 * on each timer tick.
	 */
	private String jsonPlaybillString = "";
	private JSONArray myArray;
	/**
	 * Title shown until a playbill entry matches the current time.
	 */
	private String currentTitle = "游我所爱，任我风云";
	/**
	 * Set in onPrepared; until then touches skip the gesture detector.
	 */
	private boolean videoIsPrepared = false;
	private boolean isLive = true;
	private int mLayout = 0;
	@Override  
	public void onCreate(Bundle icicle){  
		super.onCreate(icicle);  
		Bundle bundle = getIntent().getExtras();
		// A missing isLive key reads as false, which selects the single-video path.
		isLive = bundle.getBoolean("isLive");
		setContentView(R.layout.videoview);  
		mGestureDetector = new GestureDetector(this,new  MyGestureListener());   
		//依次找到相关控件
		liveTitle = (TextView)findViewById(R.id.liveTitle);
		mlayoutLiveTitle = (RelativeLayout)findViewById(R.id.layoutLiveTitle);
		mLayoutLoadLive = (RelativeLayout)findViewById(R.id.layoutLoadLive);
		int vitamioType = VitamioInstaller.getVitamioType();
		// Only these two decoder types go on; for any other the toast appears, no player is set up
		// and the activity stays open.
		if (vitamioType != VitamioInstaller.VITAMIO_TYPE_ARMV7_NEON && vitamioType != 70) {
			Toast.makeText(VideoPlayerActivity.this, "对不起！您的手机暂时不支持直播，请返回", Toast.LENGTH_LONG).show();
		}else{
			if (LibsChecker.checkVitamioLibs(this,R.string.init_decoders,R.raw.libarm)) {
				if(isLive){
					//如果是直播调用定时器和读取节目单
					new GetLiveAddressTask().execute();
					// Delay 0 and period 10000 ms: the first tick runs at once, then every 10
					// seconds until onDestroy cancels the timer.
					timer.schedule(task, 0, 10000); // 每10秒刷新一次节目标题
				}else{
					liveAddress = bundle.getString("vurl");
					liveTitle.setText(bundle.getString("vtitle"));
					if (!liveAddress.equals("")) {
						mVideoView = (VideoView) findViewById(R.id.surface_view);
						// A data URI on the intent takes precedence over the vurl address.
						Uri uri = getIntent().getData();
						if (uri != null) {
							mVideoView.setVideoURI(uri);
						} else {
							mVideoView.setVideoPath(liveAddress);
						}
						mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
						mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								mVideoView.setSubShown(true);
								mLayoutLoadLive.setVisibility(View.GONE);
								mlayoutLiveTitle.setVisibility(View.VISIBLE);
								videoIsPrepared = true;
							}
						});
						mVideoView.setVideoLayout(2, 0);
						mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
							public boolean onInfo(MediaPlayer player, int what, int extra) {
								return false;
							}
						});
						mVideoView.setMediaController(new MediaController(this));
						mVideoView.requestFocus();
					}else{
						Toast.makeText(VideoPlayerActivity.this, "连接失败~!请重新尝试",Toast.LENGTH_SHORT).show();
						VideoPlayerActivity.this.finish();
					}
				}
			}
			
		}
		
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplies layout mode mLayout on each configuration change; the null check covers
		// changes before the video view has been set up.
		if (mVideoView != null)
			mVideoView.setVideoLayout(mLayout, 0);
		super.onConfigurationChanged(newConfig);
	}
	  //直播定时器    
    final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				update();
				break;
			}
			super.handleMessage(msg);
		}

		void update() {
			try {
				Date currDate;
				SimpleDateFormat sdf;
				currDate = new Date();
				sdf = new SimpleDateFormat("HH:mm");
				// Refetches when no playbill is held yet or when the time lies strictly between
				// 0:00 and 0:30, so at one tick per 10 seconds the playbill is requested about 180
				// times in that half hour. The fetch is asynchronous, so the title computed below
				// still uses the previous text; new text takes effect on a later tick.
				if(jsonPlaybillString=="" || sdf.parse("0:00").before(sdf.parse(sdf.format(currDate)))&&sdf.parse("0:30").after(sdf.parse(sdf.format(currDate)))){	
					  new GetPlaybillTask().execute();
				  }
				
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			getCurrentTitle();
			liveTitle.setText(currentTitle);
		}
	};
	Timer timer = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// Runs on the timer thread, so it only posts a message; the view work happens in
			// handleMessage on the thread that created handler.
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};
	private void getCurrentTitle(){
		// The text null keeps the previous title; malformed text throws JSONException, which is
		// caught with the same effect.
		boolean isNullText = jsonPlaybillString.equals("null");
		try {
			if(!isNullText){
			      myArray = new JSONArray(jsonPlaybillString);
			      Date currDate;
				final SimpleDateFormat sdf;
				currDate = new Date();
				sdf = new SimpleDateFormat("HH:mm");
			      if (myArray != null && myArray.length() > 0) {
					// Entry i is current when it has started and it is the last entry or the next
					// entry starts after now. With entries at 20:00 and 21:00 and now 20:00 or
					// 20:30, the 20:00 entry's content is shown; from 21:00 on, the last one's.
					int length = myArray.length();
					// The loop scans every entry and a later match overwrites an earlier one, so
					// the result depends on entries being in ascending HH:mm order within one day.
					for (int i = 0; i < length; i++) {
						String lastTime = myArray.optJSONObject(i).getString("time");
						try {
							if(!sdf.parse(lastTime).after(sdf.parse(sdf.format(currDate)))&&(i == length-1||sdf.parse(myArray.optJSONObject(i+1).getString("time")).after(sdf.parse(sdf.format(currDate))))){
								currentTitle = myArray.optJSONObject(i).getString("content");
								currentTitle = "正在播放: " + currentTitle;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
					}
				} 
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
    /*动作感应区*/     
    @Override    
    public boolean onTouchEvent(MotionEvent event) {
		// Before preparation, or when the detector does not consume the event, the touch falls
		// through to endGesture, which restarts the hide delay.
		if (videoIsPrepared && mGestureDetector.onTouchEvent(event))
			return true;
		// 处理手势结束
		endGesture();
		return super.onTouchEvent(event);
	}

 
	// 手势结束
	private void endGesture() {
		mDismissHandler.removeMessages(0);
		// Removing pending message 0 first means only the latest touch counts: the bar hides 3200
		// ms after the last touch that reached here.
		mDismissHandler.sendEmptyMessageDelayed(0, 3200);
	}
 
    
    private Handler mDismissHandler = new Handler() { 
		@Override
		public void handleMessage(Message msg) {
			if(mlayoutLiveTitle.getVisibility()==View.VISIBLE){
				// The bar stays while the media controller is up, so both remain visible together.
				if(!mVideoView.mMediaController.isShowing()){
					mlayoutLiveTitle.setVisibility(View.GONE);
				}
			}
		}   
    }; 
    /*控制区*/
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Toggles the bar: it hides when shown without the controller and reappears when
			// hidden while the controller is up; returning true lets the detector take the rest of
			// the gesture.
			if(mlayoutLiveTitle.getVisibility()==View.VISIBLE){
				if(!mVideoView.mMediaController.isShowing()){
					mlayoutLiveTitle.setVisibility(View.GONE);
				}
			}else if(mVideoView.mMediaController.isShowing()){
				mlayoutLiveTitle.setVisibility(View.VISIBLE);
			}
			return true;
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
		if (timer != null) {
			// Cancelling stops further ticks, so no new update messages are posted once the
			// activity is destroyed; nulling the field lets the check skip a second cancel.
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
	//获取视屏地址
	class GetLiveAddressTask extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection conn = null;
			try {
				String path = "http://mobile.example/liveaddress.xml";
				URL url = new URL(path);
				conn = (HttpURLConnection) url
						.openConnection();
				// Connect timeout of 5000 ms; a failure here lands in the catch and leaves
				// liveAddress unchanged.
				conn.setConnectTimeout(5 * 1000);
				InputStream is = conn.getInputStream();
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(is, "utf-8");
				for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					switch (type) {

					case XmlPullParser.START_TAG:
						if ("common".equals(parser.getName())) {
							// Each common element's text replaces any earlier one; the current
							// time in milliseconds is appended as a query so each fetch yields a
							// distinct URL.
							liveAddress = parser.nextText()+"?"+System.currentTimeMillis();
						} 
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			// The result is not used; the address reaches onPostExecute through the liveAddress
			// field.
			return null;
		}
		protected void onPostExecute(String result) {
			// Runs on the main thread after the fetch and repeats the player setup of the non-live
			// branch in onCreate.
			if (!liveAddress.equals("")) {
				mVideoView = (VideoView) findViewById(R.id.surface_view);
				Uri uri = getIntent().getData();
				if (uri != null) {
					mVideoView.setVideoURI(uri);
				} else {
					mVideoView.setVideoPath(liveAddress);
				}
				mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
				mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mVideoView.setSubShown(true);
						mLayoutLoadLive.setVisibility(View.GONE);
						mlayoutLiveTitle.setVisibility(View.VISIBLE);
						videoIsPrepared = true;
					}
				});
				mVideoView.setVideoLayout(2, 0);
				mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
					public boolean onInfo(MediaPlayer player, int what, int extra) {
						return false;
					}
				});
				mVideoView.setMediaController(new MediaController(VideoPlayerActivity.this));
				mVideoView.requestFocus();
			}else{
				Toast.makeText(VideoPlayerActivity.this, "连接失败~!请重新尝试",Toast.LENGTH_SHORT).show();
				VideoPlayerActivity.this.finish();
			}
		}
	}
	//获取节目单
	class GetPlaybillTask extends AsyncTask<String, Integer, String> {
		protected String doInBackground(String... paras) {
			// No callback follows the store; the next timer tick parses whatever text is there.
			jsonPlaybillString = Util.getResultByUrl("http://mobile.example/json/program");
			return null;
		}
		

	}
}
