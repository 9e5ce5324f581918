/*
 * Shows search results for the URL passed in the intent as a pull-to-refresh list, loading pages
 * of JSON video entries on one background thread. Each load (SearchThread) calls refreshList,
 * which fetches with start and num parameters, merges the reply into loadList and updates count
 * and hasBtnAddmore. It then posts a copy of loadList to SearchHandler, which on the main thread
 * copies it into listVideo, builds or refreshes the adapter, manages the load-more footer and
 * advances currPage. currPage 1 marks a first load or a pull refresh, and any higher value a
 * load-more; goRefresh resets it to 1. Tapping a row opens the detail screen with that entry's
 * "id".
 */
package com.mivirel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.mivirel.R;
import com.mivirel.control.FYVodAdapter;
import com.mivirel.control.PullToRefreshListView;
import com.mivirel.util.Util;
import com.mobclick.android.MobclickAgent;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FYSearchResultActivity extends BaseActivity {
	PullToRefreshListView lvVideo;
	FYVodAdapter adapter;
	LinkedList<JSONObject> listVideo;
	/**
	 * The worker's copy of listVideo: refreshList changes only this, and the handler copies it
	 * into listVideo, which the adapter shows, on the main thread.
	 */
	LinkedList<JSONObject> loadList = new LinkedList<JSONObject>();
	private Button btn_addmore;
	private ExecutorService executorService;
	private android.os.Handler listHandler;
	private View loadingView;
	private JSONArray videoArray;// 请求返回的结果序列化实体
	/**
	 * A first load or refresh shows PAGE_SIZE entries and a load-more shows LOAD_SIZE. MAX_SIZE
	 * works out to 20*4+10 = 90 entries.
	 */
	private int PAGE_SIZE=10;
	private int LOAD_SIZE=20;
	private int MAX_SIZE=LOAD_SIZE*4+10;
	/**
	 * Offset sent as the start parameter, counting the entries loaded so far; it is changed only
	 * on the worker thread.
	 */
	private int count=0;
	private int currPage=1;
	public int hasBtnAddmore=0;//是否为加载更多显示 0 不显示 1 显示
	/**
	 * 1 while a load is running, 0 otherwise.
	 */
	private int isRefresh=0;
	private ImageButton btnBack,btnBack2;

	String url;
	boolean isJSONError=false; //是否有数据解析问题

	private ImageView defaultbg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fysearchresult);
		url=getIntent().getStringExtra("url");
		lvVideo = (PullToRefreshListView) findViewById(R.id.mylv);
		lvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(FYSearchResultActivity.this,FYVideoDetailActivity.class);
				try {
					// Rows are offset by one from listVideo indices, so position-1 is the tapped
					// entry. If the entry has no "id", the exception is printed and the detail
					// screen opens without the extra.
					intent.putExtra("id", listVideo.get(position-1).getString("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
		});
		// 设置监听事件
		lvVideo.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				goRefresh();
			}
		});
		btnBack=(ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnBack2=(ImageButton)findViewById(R.id.btnBack2);
		btnBack2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_addmore=new Button(this);
		listVideo=new LinkedList<JSONObject>();
		loadingView=findViewById(R.id.loading_bar);
		loadingView.setVisibility(View.VISIBLE);
		// A single thread runs loads one at a time, so their count and currPage updates never
		// overlap.
		executorService = Executors.newSingleThreadExecutor();
		listHandler=new SearchHandler();
		hasBtnAddmore=0;
		// The first load runs with currPage 1, count 0 and an empty loadList, so refreshList takes
		// the plain append path.
		executorService.submit(new SearchThread());
	}
	@Override
	protected void goRefresh(){//添加刷新的具体的操作
		// isRefresh is set on the worker and cleared in the handler. A pull while a load runs is
		// ignored.
		if(isRefresh==0){
			currPage=1;
			executorService.submit(new SearchThread());
		}
	}
	class SearchThread extends Thread {
		public void run() {
			isRefresh=1;
			refreshList();
			Message msg=listHandler.obtainMessage();
			// The copy is what gets posted, so the main thread never reads loadList while a later
			// load is changing it.
			msg.obj=new LinkedList<JSONObject>(loadList);
			listHandler.sendMessage(msg);
		}
	}
	class SearchHandler extends android.os.Handler
	{
		@Override
		public void handleMessage(Message msg) {
			listVideo.clear();
			listVideo.addAll((LinkedList<JSONObject>) msg.obj);
			if(listVideo.size()>0){
				// A first load or refresh rebuilds the adapter. The footer is removed before it
				// may be added again, so it is never attached twice.
				if(currPage==1){
					lvVideo.removeFooterView(btn_addmore);
					if(hasBtnAddmore==1){
						lvVideo.addFooterView(btn_addmore);
					}
					adapter=new FYVodAdapter(FYSearchResultActivity.this,listVideo,lvVideo);
					lvVideo.setAdapter(adapter);
					btn_addmore.setText("点击加载后20条");
					btn_addmore.setBackgroundResource(R.drawable.addmore);
					btn_addmore.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v){
							executorService.submit(new SearchThread());
							btn_addmore.setText("加载中");
							// Swapping in a listener that does nothing stops repeated taps from
							// queueing more loads. The next handleMessage with entries sets the
							// working listener again.
							btn_addmore.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v){
								}
							});
						}
					});
				}
				else{
					if(hasBtnAddmore==0)
						lvVideo.removeFooterView(btn_addmore);
					// On later pages listVideo already backs the adapter, so a notify is enough.
					// The footer can be removed here but is never added.
					adapter.notifyDataSetChanged();
					btn_addmore.setText("点击加载后20条");
					btn_addmore.setBackgroundResource(R.drawable.addmore);
					btn_addmore.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v){
							executorService.submit(new SearchThread());
							btn_addmore.setText("加载中");
							btn_addmore.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v){
								}
							});
						}
					});
				}
				defaultbg=(ImageView)findViewById(R.id.defaultbg);
				defaultbg.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				lvVideo.setVisibility(View.VISIBLE);
			}
			else {
				// With no entries the list is hidden behind the default background. The toast
				// tells a failed or unparsable reply apart from a search with no results.
				lvVideo.setAdapter(null);
				if(listVideo.isEmpty()){
					defaultbg=(ImageView)findViewById(R.id.defaultbg);
					defaultbg.setVisibility(View.VISIBLE);
					lvVideo.setVisibility(View.GONE);
				}
				if(isJSONError){
					Toast.makeText(FYSearchResultActivity.this,"数据解析错误~!", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(FYSearchResultActivity.this,R.string.search_null_str,Toast.LENGTH_SHORT).show();
				}
			}
			// currPage advances after every load, even an empty one, so the next tap on the footer
			// asks for LOAD_SIZE+1 entries.
			currPage++;
			loadingView.setVisibility(View.GONE);
			lvVideo.setVisibility(View.VISIBLE);
			lvVideo.onRefreshComplete();
			isRefresh=0;
			removeFooter();
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back always closes the screen and consumes the key; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	private void refreshList(){
		int tempCount=0;
		int curr_load=0;
		if(currPage==1){
			tempCount=count;
			// A refresh always starts at 0. The old offset is kept in tempCount and added back
			// after the merge.
			count=0;
			// One entry more than will be shown is requested, and a full reply means more exist.
			// For example, a load-more asks num=21: 21 back shows 20 and keeps the button, 15 back
			// shows 15 and hides it.
			curr_load=PAGE_SIZE+1;
		}else{
			curr_load=LOAD_SIZE+1;
		}
		String curr_url=this.url+"&start="+count+"&num="+curr_load;
		String jsonStr=Util.getResultByUrl(curr_url);
		// isJSONError is set for an empty or "null" reply and for one that does not parse.
		isJSONError=false;
		if(!jsonStr.equals("null") && !jsonStr.equals("")){
			try {
				videoArray = new JSONObject(jsonStr).getJSONArray("video");
				if(videoArray!=null && videoArray.length()>0){
					int length=videoArray.length();
					if(length==curr_load){
						length=curr_load-1;
						hasBtnAddmore=1;
					}else
						hasBtnAddmore=0;
					// On a refresh, new items are put before the current list, so count ends as
					// the new count plus the old offset. This keeps the next start parameter past
					// everything already loaded.
					if(currPage==1 && !loadList.isEmpty()){//当第一次加载大于第一条流数据则追加
						// Only entries whose "id" is in none of the loaded entries are kept, so a
						// refresh never duplicates an entry.
						LinkedList<JSONObject> tmpList = new LinkedList<JSONObject>();
						for(int i=0;i<length;i++){ //遍历所有返回的对象集合
							boolean in = false;
							for(int j=0;j<loadList.size();j++){
								if(loadList.get(j).getString("id").equals(videoArray.optJSONObject(i).getString("id"))){
									in=true;
								}
							}
							if(!in)
								tmpList.add(videoArray.optJSONObject(i));
						}
						// Walking tmpList backwards with addFirst keeps the reply's order at the
						// head. For [A, B], B goes in first and then A in front of it, giving A, B
						// followed by the old list. With tempCount 30 and two new entries, count
						// becomes 32.
						for(int k=tmpList.size()-1;k>=0;k--){
							loadList.addFirst(tmpList.get(k));
							Log.i("count",count+"");
							count++;
						}
						count+=tempCount;
					}else{
						for(int i=0;i<length;i++){
							Log.i("count", count+"");
							loadList.add(videoArray.optJSONObject(i));
							count++;
						}
					}
					// Once count reaches 90 the button is withdrawn even after a full reply, which
					// stops further load-mores.
					if(count>=MAX_SIZE)
						hasBtnAddmore=0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				isJSONError=true;
			}
		}
		else{
			isJSONError=true;
		}
		// A refresh that added nothing keeps the offset past the items already shown.
		if(currPage==1 && count==0){
			count=tempCount;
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
		// shutdown lets a load that is already running finish but accepts no new tasks.
		executorService.shutdown();
		super.onDestroy();
	}

	void removeFooter(){
		// With fewer than 9 entries (PAGE_SIZE-1), the footer is removed whatever hasBtnAddmore
		// says.
		if(listVideo.size()<PAGE_SIZE-1)
			lvVideo.removeFooterView(btn_addmore);
	}
}
