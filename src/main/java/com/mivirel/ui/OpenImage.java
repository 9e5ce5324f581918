/*
 * Builds a centred, full-width pop-up dialog that displays one image fetched by URL through
 * AsyncImageLoader. The constructor does all the work: it lays out the window, starts the load,
 * and shows the cached bitmap at once or the loading bar until the callback delivers one. The
 * caller then calls show(). Tapping the image, the loading bar or the area outside dismisses the
 * dialog.
 */
package com.mivirel.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mivirel.R;
import com.mivirel.control.AsyncImageLoader;

public class OpenImage {
	private ImageView imView;
	private String imgUrl;
	private Dialog resizeImage;
	private AsyncImageLoader asyncImageLoader;
	private View m_loadingView;
	
	public OpenImage(Context context, String url) {
		imgUrl = url;
		resizeImage = new Dialog(context);
		Window dialogWindow = resizeImage.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		
		// FLAG_FORCE_NOT_FULLSCREEN is in the mask but not in the value, so it is cleared while
		// FLAG_FULLSCREEN is set.
		dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		dialogWindow.setGravity(Gravity.CENTER);
		// Full width, with height sized to the content.
		dialogWindow.setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		resizeImage.requestWindowFeature(Window.FEATURE_NO_TITLE);
		resizeImage.setContentView(R.layout.resizeimg);
		resizeImage.setCanceledOnTouchOutside(true);
		
		resizeImage.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		imView = (ImageView) resizeImage.findViewById(R.id.imview);
		m_loadingView = resizeImage.findViewById(R.id.loading_bar);
		
		m_loadingView.setVisibility(View.VISIBLE);
		imView.setVisibility(View.GONE);
		
		m_loadingView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				resizeImage.dismiss();
			}
		});
		
		imView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				resizeImage.dismiss();
			}
		});
		
		asyncImageLoader = new AsyncImageLoader();
		// loadBitmap returns a bitmap at once when it has one; otherwise it returns null, and the
		// callback delivers the image later.
		Bitmap cacheImage = asyncImageLoader.loadBitmap(imgUrl, imView, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Bitmap imageBitmap, ImageView imageView,
					String imageUrl) {
				// A null bitmap leaves the loading bar up, so a failed load keeps it visible until
				// the dialog is dismissed.
				if (imageBitmap != null) {
					imView.setImageBitmap(imageBitmap);
					m_loadingView.setVisibility(View.GONE);
					imView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// A cache hit shows the image straight away; a miss keeps the loading state set above.
		if (cacheImage == null) {
			m_loadingView.setVisibility(View.VISIBLE);
			imView.setVisibility(View.GONE);
		} else {
			imView.setImageBitmap(cacheImage);
			m_loadingView.setVisibility(View.GONE);
			imView.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	public void show() {
		resizeImage.show();
	}
}
