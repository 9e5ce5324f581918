/*
 * Shows a paged, pull-to-refresh video list from the address in the intent's "api" extra, and
 * falls back to the recommended list when that extra is missing or empty. onCreate submits a
 * GetListThread to a single-thread executor. Each run calls refreshList to fetch one page into
 * loadList and posts a copy to GetListHandler, which updates the list on the main thread and
 * advances currPage. A pull restarts from offset 0 and prepends unseen items, and the footer
 * button fetches the next page; isRefresh blocks pulls while a fetch runs.
 */
package com.mivirel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class FYVodActivity extends BaseActivity{
	
	private ExecutorService executorService;			//线程池对象
	private RelativeLayout homepage;
	private PullToRefreshListView listView;
	/**
	 * The address already carries a query string, so refreshList can append the start and num
	 * parameters with "&".
	 */
	private static String recUrl="http://open.videoapp.example/app/api_v4.php?act=videos&type=recommend";		//API默认推荐视频调用地址
	private String listApiUrl;			//API最终调用的地址
	
	private Handler listHandler;		//列表数据返回结果handler
	
	private JSONArray myArray;
	private LinkedList<JSONObject> myList;
	/**
	 * The worker's copy of myList: refreshList changes only this, and the handler copies it into
	 * myList, which the adapter shows, on the main thread.
	 */
	private LinkedList<JSONObject> loadList = new LinkedList<JSONObject>();
	private FYVodAdapter myListAdapter;	
	
	/**
	 * 1 when the last response filled the extra probe item, meaning more pages exist; it is
	 * cleared at MAX_SIZE.
	 */
	private int hasBtnAddmore = 0;
	private int PAGE_SIZE = 10;
	private int LOAD_SIZE = 20;
	private int MAX_SIZE = 90;
	private Button btn_addmore;
	private int count=0;
	private int currPage=1;
	private View loadingView;
	private ImageView defaultbg;
	private int isRefresh = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.fyvod);
        listView=(PullToRefreshListView)findViewById(R.id.mylv); 
        listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() { 
        	public void onRefresh() {
        		goRefresh();
        	} 
        }); 
        // Any address passed in must already contain a "?" query, because paging parameters are
        // appended with "&".
        listApiUrl=this.getIntent().getStringExtra("api");
        if(listApiUrl==null||listApiUrl.equals("")){
        	listApiUrl = recUrl;
        }
        btn_addmore = new Button(this);
        listView.setVisibility(View.GONE);
        myList = new LinkedList<JSONObject>();
    	loadingView = findViewById(R.id.loading_bar);
    	loadingView.setVisibility(View.VISIBLE);
		// One worker thread keeps fetches sequential, so count and currPage are never changed by
		// two runs at once.
		executorService = Executors.newSingleThreadExecutor();
		
		listHandler = new GetListHandler();
		executorService.submit(new GetListThread());//提交后台线程到线程池		
	}
	/**
	 * Called by the pull listener; it is skipped while a worker run has isRefresh set to 1.
	 */
	protected void goRefresh(){
		if(isRefresh==0){
	        currPage = 1;
	        executorService.submit(new GetListThread());
		}
    }
	/**
	 * Requests PAGE_SIZE+1 items on a first load or refresh, otherwise LOAD_SIZE+1; receiving all
	 * of them means another page exists, and the extra item is dropped. For example, a num=21
	 * request returning 21 keeps 20 and shows the button.
	 */
	private void refreshList() {
		int curr_load;
		int tempCount = 0;
		if(currPage==1){
			tempCount = count;
			count = 0;
			curr_load = PAGE_SIZE+1;
		}else{
			curr_load = LOAD_SIZE+1;
		}
		String curr_url = listApiUrl+"&start="+count+"&num="+curr_load;
		String jsonStr = Util.getResultByUrl(curr_url);
		// A "null" or empty reply skips parsing, so loadList keeps its previous items.
		if(!(jsonStr.equals("null")||jsonStr.equals(""))){
			try {
				myArray = new JSONArray(jsonStr);
				if(myArray!=null&&myArray.length()>0)
				{
					int length = myArray.length();
					if(length==curr_load){
						length = curr_load-1;
						hasBtnAddmore = 1;
					}else{
						hasBtnAddmore = 0;
					}
					// On a refresh, fresh items go to the top in the server's order, and count
					// adds back the old total.
					if(currPage==1&&!loadList.isEmpty()){
						LinkedList<JSONObject> tmpList = new LinkedList<JSONObject>();
						for(int i=0;i<length;i++)
						{
							boolean in = false;
							for(int a=0;a<loadList.size();a++){
								if(loadList.get(a).getString("id").equals(myArray.optJSONObject(i).getString("id"))){
									in=true;
								}
							}
							if(!in){
								tmpList.add(myArray.optJSONObject(i));
							}
						}
						for(int b=tmpList.size()-1;b>=0;b--){
							loadList.addFirst(tmpList.get(b));
							Log.i("count", count+"");
							count++;
						}
						count = count + tempCount;
						
					}else{
						for(int i=0;i<length;i++)
						{
							Log.i("count", count+"");
							loadList.add(myArray.optJSONObject(i));
							count++;
						}
					}
					// Pages of 10 then 20 reach 90 after four more loads, and the button is hidden
					// from then on.
					if(count>=MAX_SIZE){
						hasBtnAddmore=0;
					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}		
		}
		// A refresh that added nothing keeps the offset past the items already shown.
		if(currPage==1&&count==0){
			count = tempCount;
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
        // Stops new fetches from being queued; a run in progress still completes.
        executorService.shutdown();
        super.onDestroy();
    }
    /**
	 * 
	 * 获取后台视频数据结果
	 */
	class GetListHandler extends Handler{
		/**
		 * Runs on the main thread, where the handler was created; msg.obj is a copy of loadList
		 * taken by the worker.
		 */
		public void handleMessage(Message msg){
			myList.clear();
			myList.addAll((LinkedList<JSONObject>) msg.obj);
			if(myList.size()>0){
				// A first load or refresh re-adds the footer only when more pages exist, before
				// the new adapter is set; later pages just notify the existing adapter.
				if(currPage==1){
		        	listView.removeFooterView(btn_addmore);
		        	if(hasBtnAddmore==1){
		        		listView.addFooterView(btn_addmore);
		        	}
		        	myListAdapter = new FYVodAdapter(FYVodActivity.this,myList,listView);
		    		listView.setAdapter(myListAdapter);
		    		btn_addmore.setText("点击加载后"+LOAD_SIZE+"条");
		    		btn_addmore.setBackgroundResource(R.drawable.addmore);
		    		// A tap queues the next page and swaps in a no-op listener, so further taps
		    		// queue nothing until this handler re-arms the button.
		    		btn_addmore.setOnClickListener(new View.OnClickListener() {
		    			public void onClick(View v) {
		    				executorService.submit(new GetListThread());
		    				btn_addmore.setText("加载中");
		    				btn_addmore.setOnClickListener(new View.OnClickListener() {
		    	    			public void onClick(View v) {}					
		    	    		});
		    			}					
		    		});
	        	}else{
	        		if(hasBtnAddmore==0){
	        			listView.removeFooterView(btn_addmore);
	        		}	        		
	        		myListAdapter.notifyDataSetChanged();
	        		btn_addmore.setText("点击加载后"+LOAD_SIZE+"条");
		    		btn_addmore.setBackgroundResource(R.drawable.addmore);
		    		btn_addmore.setOnClickListener(new View.OnClickListener() {
		    			public void onClick(View v) {
		    				executorService.submit(new GetListThread());
		    				btn_addmore.setText("加载中");
		    				btn_addmore.setOnClickListener(new View.OnClickListener() {
		    	    			public void onClick(View v) {}					
		    	    		});
		    			}					
		    		});
		    		
	        	}
				defaultbg=(ImageView)findViewById(R.id.defaultbg);
				defaultbg.setVisibility(View.GONE);
			}else{
				// An empty snapshot clears the adapter, shows the placeholder image and an error
				// toast.
				listView.setAdapter(null);
				if(myList.isEmpty()){
					defaultbg=(ImageView)findViewById(R.id.defaultbg);
					defaultbg.setVisibility(View.VISIBLE);
				}
				Toast.makeText(FYVodActivity.this, "数据解析错误~!", Toast.LENGTH_SHORT).show();
			}
			// currPage moves past 1 after every result, so only a pull sets it back to 1; clearing
			// isRefresh lets the next pull fetch.
			currPage++;
	    	loadingView.setVisibility(View.GONE);
	    	listView.setVisibility(View.VISIBLE);
			listView.onRefreshComplete();
			isRefresh = 0;
		}
	}
	
	/**
	 * 
	 * 获取后台视频数据线程
	 */
	class GetListThread extends Thread{
		public void run(){
			// The item listener reads myList at tap time, so taps reach the latest items.
			isRefresh = 1;
			refreshList();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					intent.setClass(FYVodActivity.this, FYVideoDetailActivity.class);
					try {
						intent.putExtra("id", myList.get(position-1).getString("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}        	 
	        });
			Message msg = listHandler.obtainMessage();
			// Sends a copy so the main thread never reads the list that the next worker run
			// changes.
			msg.obj = new LinkedList<JSONObject>(loadList);
			listHandler.sendMessage(msg);
		}
	}
	
    
}
