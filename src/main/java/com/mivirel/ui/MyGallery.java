/*
 * Gallery subclass that adds only the constructor the layout inflater calls for views declared in
 * XML.
 */
package com.mivirel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 首页幻灯片和介绍页使用的 Gallery
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
