/*
 * Shows a paged, pull-to-refresh list of videos for one category or album, and opens a detail
 * screen when an item is tapped. onCreate builds the API address from the intent's extras and
 * submits a GetListThread to a single-thread executor. Each run calls refreshList to fetch one
 * page into loadList, then posts a copy to GetListHandler, which rebuilds or updates the adapter
 * on the main thread and advances currPage. A pull sets currPage back to 1 so the next fetch
 * restarts at offset 0 and prepends unseen items, while the footer button fetches the next page.
 * isRefresh is 1 from the start of a worker run until the handler finishes, and goRefresh ignores
 * pulls while it is set.
 */
package com.mivirel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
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

public class FYVideoListActivity extends BaseActivity{
	
	private ImageButton btnBack;
	private ImageButton btnBack2;
	private ExecutorService executorService;			//线程池对象
	private String id;
	private TextView txtTitle;
	private PullToRefreshListView listView;
	
	/**
	 * Both addresses end in "id=" so the id extra can be appended, and refreshList then adds the
	 * start and num parameters.
	 */
	private static String videoCatApi = "http://open.videoapp.example/app/api_v4.php?act=videolist&id=";		//视频分类Api接口
	private static String albumVideoApi = "http://open.videoapp.example/app/api_v4.php?act=albumvideos&id=";	//视频专辑Api接口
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
	 * 1 when the last response filled the extra probe item, so more items exist and the footer
	 * button should show; it is forced to 0 once count reaches MAX_SIZE.
	 */
	private int hasBtnAddmore=0;
	/**
	 * The first page holds PAGE_SIZE items and each later page LOAD_SIZE; no more pages are
	 * offered once count reaches MAX_SIZE.
	 */
	private int PAGE_SIZE = 10;
	private int LOAD_SIZE = 20;
	private int MAX_SIZE = 90;
	private Button btn_addmore;
	/**
	 * count is the number of items fetched so far and the start offset of the next request;
	 * currPage is 1 for a first load or a refresh.
	 */
	private int count=0;
	private int currPage=1;
	private View loadingView;
	private ImageView defaultbg;
	private int isRefresh =0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.fyvideolist);
        listView=(PullToRefreshListView)findViewById(R.id.mylv); 
        listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() { 
        	public void onRefresh() {
        		goRefresh();
        	} 
        }); 
        
        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();				
			}          	
          });
        btnBack2 = (ImageButton)findViewById(R.id.btnBack2);
        btnBack2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();				
			}          	
          });
        // The load-more button is created in code and is only attached to the list as a footer by
        // the handler.
        btn_addmore = new Button(this);
        // The list stays hidden behind the loading bar until the first handler message arrives.
        listView.setVisibility(View.GONE);
        myList = new LinkedList<JSONObject>();
        
    	loadingView = findViewById(R.id.loading_bar);
    	loadingView.setVisibility(View.VISIBLE);

        txtTitle = (TextView)findViewById(R.id.txtTitle);
		TextPaint tp = txtTitle.getPaint(); 
		tp.setFakeBoldText(true);
        id=getIntent().getStringExtra("idValue");
        // A typeValue of 1 selects the album address; any other value, including a missing extra
        // (default 0), selects the category address.
        if(getIntent().getIntExtra("typeValue", 0)==1){	//专辑视频
        	txtTitle.setText(getIntent().getStringExtra("titleValue"));
    		listApiUrl=albumVideoApi+id;
        }else{
        	txtTitle.setText(getIntent().getStringExtra("titleValue"));
    		listApiUrl=videoCatApi+id;
        }
    	
		// One worker thread runs fetches one at a time in submission order, so refreshList never
		// overlaps itself and its count and currPage updates happen in sequence.
		executorService = Executors.newSingleThreadExecutor();
		
		listHandler = new GetListHandler();
		executorService.submit(new GetListThread());//提交后台线程到线程池
	}	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and consumes the key; every other key goes to the default
		// handling.
		boolean retVal=true;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}else
		{
			retVal=super.onKeyDown(keyCode, event);
		}
		return retVal;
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
        // Stops new fetches from being accepted; a fetch already running still completes.
        executorService.shutdown();
        super.onDestroy();
    }
    /**
     * Called by the pull listener; it has no effect while a worker run has isRefresh set.
     */
    protected void goRefresh(){
		if(isRefresh==0){
	        currPage = 1;
	        executorService.submit(new GetListThread());
		}
    }
    /**
	 * 
	 * 获取后台视频数据结果
	 */
	class GetListHandler extends Handler{
		/**
		 * The handler was created in onCreate, so this runs on the main thread; msg.obj is a
		 * snapshot of loadList, not the worker's own list.
		 */
		public void handleMessage(Message msg){
			myList.clear();
			myList.addAll((LinkedList<JSONObject>) msg.obj);
			if(myList.size()>0){
				// On a first load or refresh the footer is removed first so it is never added
				// twice, then re-added only if more pages exist, before the new adapter is set.
				if(currPage==1){
		        	listView.removeFooterView(btn_addmore);
		        	if(hasBtnAddmore==1){
		        		listView.addFooterView(btn_addmore);
		        	}
		        	myListAdapter = new FYVodAdapter(FYVideoListActivity.this,myList,listView);
		    		listView.setAdapter(myListAdapter);
		    		btn_addmore.setText("点击加载后"+LOAD_SIZE+"条");
		    		btn_addmore.setBackgroundResource(R.drawable.addmore);
		    		// A tap queues the next page and swaps in a no-op listener, so repeated taps
		    		// cannot queue extra fetches until this handler re-arms the button.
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
	        		// On later pages the adapter already wraps myList, so notifyDataSetChanged is
	        		// enough to show the appended items; the footer goes once no pages remain.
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
				// An empty snapshot means the fetch or parse yielded nothing: the adapter is
				// cleared, the placeholder image is shown and an error toast appears.
				listView.setAdapter(null);
				if(myList.isEmpty()){
					defaultbg=(ImageView)findViewById(R.id.defaultbg);
					defaultbg.setVisibility(View.VISIBLE);
				}
				Toast.makeText(FYVideoListActivity.this, "数据解析错误~!", Toast.LENGTH_SHORT).show();
			}
			// currPage moves past 1 after every result, so only a pull sets it back to 1.
			currPage++;
	    	loadingView.setVisibility(View.GONE);
	    	listView.setVisibility(View.VISIBLE);
			listView.onRefreshComplete();
			// Clearing the flag here lets the next pull start a fetch.
			isRefresh = 0;
		}
	}
	
	/**
	 * 
	 * 获取后台视频数据线程
	 */
	class GetListThread extends Thread{
		/**
		 * Only run is used, because the executor calls it as a Runnable. The item listener reads
		 * myList when tapped, so it always sees the latest data.
		 */
		public void run(){
			isRefresh = 1;
			refreshList();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					intent.setClass(FYVideoListActivity.this, FYVideoDetailActivity.class);
					try {
						intent.putExtra("id", myList.get(position-1).getString("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(intent);
				}        	 
	        });
			Message msg = listHandler.obtainMessage();
			// A copy is sent so the main thread never reads the list that the next worker run will
			// change.
			msg.obj = new LinkedList<JSONObject>(loadList);
			listHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Asks for one item more than the page size; a full response means another page exists. For
	 * example, a first load asks num=11: 11 returned keeps 10 (count 10, button shown), while 7
	 * returned keeps all 7 with no button.
	 */
	private void refreshList() {
		int curr_load;
		int tempCount = 0;
		// A first load or refresh asks from offset 0; the old count is saved so it can be added
		// back after new items are merged.
		if(currPage==1){
			tempCount = count;
			count = 0;
			curr_load = PAGE_SIZE+1;
		}else{
			curr_load = LOAD_SIZE+1;
		}
		// For example, a second page after a first page of 10 asks "&start=10&num=21".
		String curr_url = listApiUrl+"&start="+count+"&num="+curr_load;
		String jsonStr = Util.getResultByUrl(curr_url);
		// A "null" or empty reply skips parsing and leaves loadList and hasBtnAddmore unchanged.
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
					// New items are matched by their "id" string against every loaded item, so
					// ones already on screen are not added twice.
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
							// added last to first, so tmpList A, B ends up as A, B, followed by the
							// old items.
							loadList.addFirst(tmpList.get(b));
							Log.i("count", count+"");
							count++;
						}
						// The offset keeps counting the old items too: with 30 loaded, a refresh
						// that adds 2 gives count 32.
						count = count + tempCount;
						
					}else{
						// A first load (empty loadList) or a later page appends in server order.
						for(int i=0;i<length;i++)
						{
							Log.i("count", count+"");
							loadList.add(myArray.optJSONObject(i));
							count++;
						}
					}
					// With pages of 10 then 20, count reaches 90 after the first page and four
					// more (10+20*4), so the button is hidden from then on.
					if(count>=MAX_SIZE){
						hasBtnAddmore=0;
					}
				}
			}catch (JSONException e) {
				// A JSONException partway through keeps any items already added to loadList.
				e.printStackTrace();
			}		
		}
		// A refresh that added nothing keeps the offset past the items already shown.
		if(currPage==1&&count==0){
			count = tempCount;
		}
	}

    
}
