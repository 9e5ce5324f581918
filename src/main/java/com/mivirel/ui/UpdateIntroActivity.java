/*
 * Shows a swipeable row of four intro images and, when the last image is tapped, opens Main and
 * closes itself. A first-run flag under key launch in the private settings preferences is read
 * once in onCreate, and tapping the last image writes it as 1 if it was 0. The inner adapter reads
 * the activity's image array, flag and preferences directly. Back opens a confirm dialog that
 * stops MsgPushService and ends the process.
 */
package com.mivirel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivirel.R;

public class UpdateIntroActivity extends Activity {
	/**
	 * Resource ids in display order; the adapter's count and positions come from this array, so
	 * its last entry is the page that leads on to Main.
	 */
	private Integer[] mIntroImage = {
	        R.drawable.intro_1,
	        R.drawable.intro_2,
	        R.drawable.intro_3,
	        R.drawable.intro_4
	        };
	private int isLaunch;
	private SharedPreferences setDetail;
	private MyGallery gallery;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState); 
		   setContentView(R.layout.updateintro);

			
			//----判断是否为首次运行
			setDetail = getSharedPreferences("settings", MODE_PRIVATE);
			// Defaults to 0 when the key has never been stored, which the last-page click treats
			// as the first run.
			isLaunch = setDetail.getInt("launch", 0);
			gallery = (MyGallery)findViewById(R.id.introGallery);
			gallery.setAdapter(new ImageAdapter(this));

	}
	 @Override  
	    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        if (keyCode == KeyEvent.KEYCODE_BACK) { 
	            // The negative button's handler is empty, so cancelling only dismisses the dialog
	            // and the activity stays.
	            new AlertDialog.Builder(this).setMessage("确认退出吗？").setTitle("退出").setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
		        		  Intent service = new Intent(UpdateIntroActivity.this,MsgPushService.class);
		        		  // The push service is stopped before System.exit, which ends the whole
		        		  // process rather than only this activity.
		        		  stopService(service);	        		    
		        		  System.exit(0);
					}
				}).show();

	            // Returning true consumes the back key, so the default handling does not finish
	            // the activity.
	            return true;  
	        } else {  
	            return super.onKeyDown(keyCode, event);  
	        }   
	 }  
//----------------图片流处理--进入后显示图片效果和跳转
		public class ImageAdapter extends BaseAdapter {
		    private Context mContext;
		    private LayoutInflater inflater; 
		    public ImageAdapter(Context context) {
		        mContext = context;
		        inflater = LayoutInflater.from(context);
		    }

		    public int getCount() {
		        return mIntroImage.length;
		    }

		    public Object getItem(int position) {
		        return mIntroImage[position];
		    }

		    public long getItemId(int position) {
		        return position;
		    }

		    public View getView(final int position, View convertView, ViewGroup parent) {
		    	// A new row is inflated on every call and convertView is not reused, so each page
		    	// decodes its image afresh.
		    	View view = inflater.inflate(R.layout.listgallery,null); 
		        ImageView imageView = (ImageView)view.findViewById(R.id.topImage);
		        
		        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		        int width = wm.getDefaultDisplay().getWidth();
		        // Fixed 0.6 width-to-height ratio: a display 600 px wide gives a bitmap 1000 px
		        // tall.
		        int height = (int)(width/0.6);
		        Bitmap bm = BitmapFactory.decodeStream(getResources().openRawResource(mIntroImage[position]));
		        // The resource is decoded at full size, then scaled with filtering to exactly
		        // width by height; FIT_XY then stretches it to the view.
		        Bitmap resize = Bitmap.createScaledBitmap(bm, width, height, true);
		        imageView.setImageBitmap(resize);
		        imageView.setAdjustViewBounds(true);
				     
	             // Only the last page gets a click listener; earlier pages just show their image.
	             if(position==mIntroImage.length-1)
	             {
	            	 imageView.setOnClickListener(new View.OnClickListener() {
			        	 public void onClick(View v) { 
			        		 // Both branches open Main, finish and play the zoom animation; only
			        		 // the first-run branch also stores launch as 1, with a synchronous
			        		 // commit.
			        		 if(isLaunch==0){
			        			 
			        			 //保存设置，记录已完成首次启动
			        			 SharedPreferences.Editor editor  = setDetail.edit(); 
			        			 editor.putInt("launch",1);
			        			 editor.commit();
			        			 Intent hpIntent = new Intent(UpdateIntroActivity.this,Main.class);
			        			 startActivity(hpIntent);
			        			 finish();
			        			 // Called right after finish so the zoom animations replace the
			        			 // default transition.
			        			 UpdateIntroActivity.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			        			 
			        		 }else{
			        			 Intent hpIntent = new Intent(UpdateIntroActivity.this,Main.class);
			        			 startActivity(hpIntent);
			        			 finish();
			        			 UpdateIntroActivity.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			        		 }
			        	 }
			        });
	             }
	              





		            return view;
		    }}
}
