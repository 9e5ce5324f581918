/*
 * Lays an adapter's views side by side in one row, scrolls them horizontally by drags and reports
 * taps as item clicks. Every adapter change rebuilds all children from the adapter. onLayout
 * measures the children and places them shifted left by the scroll offset, then recomputes the
 * largest allowed offset. The gesture listener uses that offset to clamp drags and hit-tests taps
 * against the laid-out children.
 */
package com.mivirel.control;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 横向滚动列表：把适配器的视图排成一行，点击某项时回调 OnItemClickListener
 */
public class HorizontialListView extends AdapterView<android.widget.ListAdapter> {
	private android.widget.ListAdapter mAdapter;
	/**
	 * Pixels the row is shifted left. Always kept between 0 and mMaxX.
	 */
	private int mScrollX = 0;
	/**
	 * Set by each layout. It is 0 until the first layout, so drags made before then do not scroll.
	 */
	private int mMaxX = 0;
	private GestureDetector mGesture;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetViews();
		}

		@Override
		public void onInvalidated() {
			resetViews();
		}
	};

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which raises the offset.
				// Example: mMaxX 200, offset 190, distanceX 30 gives min(200, 220) = 200.
				mScrollX = Math.max(0, Math.min(mMaxX, mScrollX + (int) distanceX));
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				// The child index equals the adapter position because resetViews adds exactly one
				// child per item, in order.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						performItemClick(child, i, mAdapter.getItemId(i));
						break;
					}
				}
				return true;
			}
		});
	}

	private void resetViews() {
		// Every item is inflated with a null convertView, including items off screen. No views are
		// recycled.
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Example: widths 100, 200 and 300 in a 400 px wide view with mScrollX 50. Children start
		// at -50, 50 and 250, x ends at 550, and mMaxX = 550 + 50 - 400 = 200.
		int x = -mScrollX;
		int height = bottom - top;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		mMaxX = Math.max(0, x + mScrollX - (right - left));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Uses the non-short-circuit | so both the gesture detector and the children receive every
		// event.
		return mGesture.onTouchEvent(ev) | super.dispatchTouchEvent(ev);
	}

	@Override
	public android.widget.ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(android.widget.ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataObserver);
		// A new adapter always starts at the left edge.
		mScrollX = 0;
		resetViews();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}
}
