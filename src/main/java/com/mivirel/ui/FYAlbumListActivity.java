/*
 * Shows a pull-to-refresh list of albums fetched as a JSON array from a paged web API, loading on
 * a single-thread executor and displaying on the main thread. GetListThread runs refreshList,
 * which requests a page and merges it into loadList, then sends a copy to GetListHandler, which
 * refills myList, builds or updates the adapter and shows or hides the load-more footer. The
 * worker and handler share currPage, count, hasBtnAddmore and isRefresh. onCreate starts the first
 * load, a pull goes through goRefresh with currPage set to 1, and the footer button queues the
 * next page. Tapping a row opens FYVideoListActivity with that album's id and name.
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
import android.widget.TextView;
import android.widget.Toast;

import com.mivirel.R;
import com.mivirel.control.FYAlbumAdapter;
import com.mivirel.control.PullToRefreshListView;
import com.mivirel.util.Util;
import com.mobclick.android.MobclickAgent;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FYAlbumListActivity extends BaseActivity {
	private ImageButton btnBack;
	private ImageButton btnBack2;
    private Button btn_addmore;
	private TextView txtTitle;
	private PullToRefreshListView listView;
	private LinkedList<JSONObject> myList;
	/**
	 * The worker's copy of myList: refreshList changes only this, and the handler copies it into
	 * myList, which the adapter shows, on the main thread.
	 */
	private LinkedList<JSONObject> loadList = new LinkedList<JSONObject>();
	private FYAlbumAdapter myListAdapter;
	private View loadingView;
	private ExecutorService executorService;
	private Handler listHandler;
	private String id;
	private static String albumApi="http://open.videoportal.example/app/api_v4.php?act=videoalbum&id=1";

    /**
     * Holds the last parsed response; only refreshList reads it.
     */
    private JSONArray myArray;
    /**
     * 1 when the last response filled the extra requested slot, meaning more items exist; the
     * handler shows the footer button only then.
     */
    private int hasBtnAddmore = 0;
    /**
     * PAGE_SIZE items are fetched for a first load or refresh, LOAD_SIZE for each load-more, and
     * the footer stops once count reaches MAX_SIZE.
     */
    private int PAGE_SIZE = 10;
    private int LOAD_SIZE = 20;
    private int MAX_SIZE = 90;
    private int  count = 0;
    /**
     * While currPage is 1 the next result replaces the adapter instead of extending it.
     */
    private int currPage = 1;
    private int isRefresh = 0;
    private ImageView defaultbg;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fyalbumlist);
        listView = (PullToRefreshListView) this.findViewById(R.id.mylv);
        //为listView绑定刷新监听器
        listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                goRefresh();
            }
        });
        
    	btnBack=(ImageButton)findViewById(R.id.btnBack);  
        btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				FYAlbumListActivity.this.finish();
			}
        });
        
    	btnBack2=(ImageButton)findViewById(R.id.btnBack2);  
        btnBack2.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				FYAlbumListActivity.this.finish();
			}
        });
        
    	// The footer button is built in code and attached to the list only by the handler.
    	btn_addmore = new Button(this);
        // The list stays hidden behind the loading bar until handleMessage gets the first result.
        listView.setVisibility(View.GONE);
       
        myList=new LinkedList<JSONObject>();
        
    	loadingView= findViewById(R.id.loading_bar);
    	loadingView.setVisibility(View.VISIBLE);
    	
    	// A single thread runs loads one at a time in submit order, so refreshList never runs
    	// twice at once.
    	executorService = Executors.newSingleThreadExecutor();
    	listHandler=new GetListHandler();
    	Runnable myRunnable=new GetListThread();
    	// The first load has currPage 1 and an empty loadList, so refreshList takes its append
    	// branch.
    	executorService.submit(myRunnable);
    	
    	txtTitle=(TextView) findViewById(R.id.txtTitle);
		txtTitle.getPaint().setFakeBoldText(true);
		
		Intent my_intent=this.getIntent();
		id=my_intent.getStringExtra("idValue");
			
	}
	
	
@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
    
    //友盟统计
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
	    // shutdown rejects new loads but lets a queued or running one finish.
	    executorService.shutdown();
	    super.onDestroy();
	}
	
    @Override
    protected void goRefresh() {     
        // isRefresh is 1 from the start of a load until handleMessage clears it, so a pull during
        // that time queues nothing.
        if (isRefresh == 0) {
        	currPage = 1;
            Runnable myRunnable = new GetListThread();
            executorService.submit(myRunnable);
        }
    }
    private  void refreshList() {

    	int curr_load, tempCount = 0;
    	// count is the start offset of the next request. A first page resets it to 0 and keeps the
    	// old total in tempCount. One item more than shown is asked for, to learn whether more
    	// exist: start=0&num=11 first, then start=10&num=21.
    	if (currPage == 1) {
    		tempCount = count;
            count = 0;
            curr_load = PAGE_SIZE + 1;
        } else {
        	curr_load = LOAD_SIZE + 1;
        }
    	String curr_url = albumApi + "&start=" + count + "&num=" + curr_load;
    	String jsonStr = Util.getResultByUrl(curr_url);
    	
    	// An empty or "null" response skips parsing and leaves loadList and hasBtnAddmore as they
    	// were.
    	if (!jsonStr.equals("null") && !jsonStr.equals("")) {
    		try {
	    		this.myArray = new JSONArray(jsonStr);
	    		if (this.myArray != null && myArray.length() > 0) {
	    			int length = myArray.length();            
	                
	                // First load asks for 11: if 11 arrive only 10 are kept and the flag is set;
	                // if 7 arrive all 7 are kept and the flag is cleared.
	                if (length == curr_load) {
	                	length = curr_load - 1;
	                	this.hasBtnAddmore = 1;
	                } else {
	                	this.hasBtnAddmore = 0;
	                }
                
	                // On a refresh with items already shown, new items go to the front of loadList.
	                // count ends as the earlier total plus the items added.
	                if (currPage == 1 && !loadList.isEmpty()) {
            		
	                	LinkedList<JSONObject> tmpList = new LinkedList<JSONObject>();

                    // Each response item is compared by id against every loaded item, so albums
                    // already shown are not added again.
                    for (int i = 0; i < length; i++) {
                        boolean in = false;
                        for (int a = 0; a < loadList.size(); a++) {
                        	if (loadList.get(a).getString("id").equals(myArray.optJSONObject(i).getString("id"))) {
                        		in = true;
                        	}
                        }
        
                        if (!in) {
                        	tmpList.add(myArray.optJSONObject(i));
                        }
                    }

                    // Walking tmpList backwards with addFirst keeps response order: tmpList [A,B]
                    // adds B then A, giving [A,B,old...].
                    for (int b = tmpList.size() - 1; b >= 0; b--) {
                    	loadList.addFirst(tmpList.get(b));
            			Log.i("count", String.valueOf(count));
                        count++;
                    }

                    count += tempCount;
	                }
	                else
	                {
	                	// Second page: start=10&num=21 returns 21, so 20 are appended and count
	                	// goes from 10 to 30.
	                	for (int i = 0; i < length; i++) {
	                		Log.i("count", String.valueOf(count));
	                		loadList.add(myArray.optJSONObject(i));	                    
	                        count++;
	                    }
	                }
            
	                // At 90 items the footer is dropped even if the server has more.
	                if (count>=MAX_SIZE)
	                {
	                	hasBtnAddmore = 0;
	                }
           }
        
    		} catch (JSONException e) {
    			// A JSONException stops the merge partway; items added before it stay in loadList.
    			e.printStackTrace();
	
    		}
    	}
    	// A refresh that added nothing keeps the offset past the items already shown.
    	if (currPage == 1 && count == 0) {
    		count = tempCount;
    	}
	}
    //将加载结果更新到列表
	class GetListHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is a fresh copy made by the worker, so myList shares no list with loadList.
			myList.clear();
			myList.addAll((LinkedList<JSONObject>) msg.obj);

	        if (myList.size() > 0) {
	        	
	    		// currPage is 1 only for the first load or a refresh. It is incremented after
	    		// every result, so later loads append to the same adapter.
	    		if (currPage == 1) {            		
                	// Removing first keeps the footer from being added twice; it returns only when
                	// more items exist.
                	listView.removeFooterView(btn_addmore);
	                if (hasBtnAddmore == 1) {
	                	listView.addFooterView(btn_addmore);
	                }
	                
	              
	                // A first page or refresh always gets a new adapter over myList.
	                myListAdapter = new FYAlbumAdapter(FYAlbumListActivity.this, myList, listView);
	        		listView.setAdapter(myListAdapter);
	        		

	        		btn_addmore.setText("点击加载后20条");
	    			btn_addmore.setBackgroundResource(R.drawable.addmore);
	        		// A tap queues the next page and swaps in a no-op listener, so taps during
	        		// loading queue nothing; the next result restores this listener.
	        		btn_addmore.setOnClickListener(new View.OnClickListener() {

	        		    @Override
	        		    public void onClick(View v) {
	        		        Runnable myRunnable = new GetListThread();
	        		        executorService.submit(myRunnable);
	        		        btn_addmore.setText("加载中");
	        		        btn_addmore.setOnClickListener(new View.OnClickListener() {

	        		            @Override
	        		            public void onClick(View v) {}
	        		        });
	        		    }
	        		});
	        		
	            } else {
	                // On later pages the footer stays unless the last response showed no more
	                // items.
	                if (hasBtnAddmore == 0) {
	                    listView.removeFooterView(btn_addmore);
	                }

	                myListAdapter.notifyDataSetChanged();
	    			btn_addmore.setText("点击加载后20条");
	    			btn_addmore.setBackgroundResource(R.drawable.addmore);
	        		btn_addmore.setOnClickListener(new View.OnClickListener() {

	        		    @Override
	        		    public void onClick(View v) {
	        		        Runnable myRunnable = new GetListThread();
	        		        executorService.submit(myRunnable);
	        		        btn_addmore.setText("加载中");
	        		        btn_addmore.setOnClickListener(new View.OnClickListener() {

	        		            @Override
	        		            public void onClick(View v) {}
	        		        });
	        		    }
	        		});
	            }
	            defaultbg = (ImageView) findViewById(R.id.defaultbg);
	            defaultbg.setVisibility(View.GONE);
	        } else {
	        	
	        	// With no items the adapter is removed and the default background is shown.
	        	listView.setAdapter(null);
	        	if(myList.isEmpty())
	        	{
		            defaultbg = (ImageView) findViewById(R.id.defaultbg);
		            defaultbg.setVisibility(View.VISIBLE);
	        	}
	            Toast.makeText(FYAlbumListActivity.this, "数据解析错误~!", Toast.LENGTH_SHORT).show();
	        }

	        // 告诉它更新完毕了
	        currPage++;
	        loadingView.setVisibility(View.GONE);
	        listView.setVisibility(View.VISIBLE);
	        // Ends the pull indicator, and clearing isRefresh after it lets the next pull start a
	        // load.
	        listView.onRefreshComplete();	        
	        isRefresh = 0;
			
			
		}
		
	}
	
	//自动加载数据线程
	
	class GetListThread extends Thread{
		@Override
		public void run() {
			// Set on the worker thread before the request, so pulls during it are ignored.
			isRefresh = 1;
			refreshList();
            // The listener reads myList when tapped, so it uses whatever list is shown then.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.setClass(FYAlbumListActivity.this, FYVideoListActivity.class); 
                    try {
	                    // The position counts one leading row before the data, hence position - 1.
	                    intent.putExtra("idValue", myList.get(position - 1).getString("id"));
	                    intent.putExtra("typeValue", 1);
	                    intent.putExtra("titleValue", myList.get(position - 1).getString("albumname"));
                    } catch (JSONException e) {
						e.printStackTrace();
					}
                    FYAlbumListActivity.this.startActivity(intent);
                }
            });
		    // loadList is copied before sending because the worker changes it again on the next
		    // load.
		    Message msg = listHandler.obtainMessage();
		    msg.obj = new LinkedList<JSONObject>(loadList);
		    listHandler.sendMessage(msg);			
		}
	}
}
