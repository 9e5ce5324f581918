/*
 * A ListView whose hidden first header follows a downward drag from the top of the list and
 * triggers a refresh when released far enough. onTouchEvent moves through DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING by setting the header's top padding. updateHeader then redraws
 * the arrow, progress bar and tip for the current state. The owner must call onRefreshComplete
 * when its listener's refresh ends, and further pulls are ignored until then.
 */
package com.mivirel.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivirel.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表：第一个表头为刷新提示，从顶部下拉超过表头后松开即刷新
 */
public class PullToRefreshListView extends ListView {
	private static final int DONE = 0, PULL_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;
	// 下拉距离与表头移动距离之比
	private static final int RATIO = 2;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView, lastUpdatedTextView;
	private int headHeight;
	private int state = DONE;
	/**
	 * -1 means no drag is being tracked. A start point is only recorded while the first item is
	 * visible.
	 */
	private float startY = -1;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured once with unspecified specs, so headHeight is fixed at construction. A top
		// padding of minus that height hides the header.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// Added before any adapter, so it is always position 0. It is not selectable.
		addHeaderView(headView, null, false);
		updateHeader();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began mid-list starts being tracked once the list reaches its top.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = event.getY();
			}
			if (startY >= 0 && state != REFRESHING) {
				// The cast applies to the difference before the integer division. Example with
				// headHeight 60: a 150 px drag gives offset 75, so RELEASE_TO_REFRESH with padding
				// 15. An 80 px drag gives 40, so PULL_TO_REFRESH with padding -20. Offsets of 0 or
				// less leave the state and padding as they were.
				int offset = (int) (event.getY() - startY) / RATIO;
				if (offset > 0) {
					state = offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					headView.setPadding(0, offset - headHeight, 0, 0);
					updateHeader();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		// A cancel is handled like a release, so a cancelled gesture past the threshold still
		// refreshes.
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				// Zero padding keeps the whole header visible while refreshing.
				headView.setPadding(0, 0, 0, 0);
				updateHeader();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				headView.setPadding(0, -headHeight, 0, 0);
				updateHeader();
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private void updateHeader() {
		// The REFRESHING case leaves the arrow's rotation untouched because the arrow is hidden
		// then.
		arrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setRotation(180);
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default:
			arrowImageView.setRotation(0);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		state = DONE;
		headView.setPadding(0, -headHeight, 0, 0);
		// Records the completion time as month-day hour:minute.
		lastUpdatedTextView.setText("最近更新: " + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		updateHeader();
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
