/*
 * Calls onTime repeatedly on the main thread's Looper through a single Runnable. The Runnable
 * reposts itself every period before it calls onTime. start does nothing while a Runnable exists,
 * and stop removes it so that a later start can begin again.
 */
package com.mivirel.control;

import android.os.Handler;
import android.os.Looper;

public abstract class HandleTimer {

	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mRunnable;

	public synchronized void restart(long periodInMillis) {
		restart(0, periodInMillis);
	}

	public synchronized void restart(long delayInMillis, final long periodInMillis) {
		stop();
		start(delayInMillis, periodInMillis);
	}

	public synchronized void start(long periodInMillis) {
		start(0, periodInMillis);
	}

	/**
	 * For start(500, 1000), onTime first runs about 500 ms later and then about every 1000 ms.
	 */
	public synchronized void start(long delayInMillis, final long periodInMillis) {
		if (mRunnable == null) {
			mRunnable = new Runnable() {
				@Override
				public void run() {
					mHandler.postDelayed(this, periodInMillis);
					onTime();
				}
			};
			mHandler.postDelayed(mRunnable, delayInMillis);
		}
	}

	public synchronized void stop() {
		if (mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
			mRunnable = null;
		}
	}

	protected abstract void onTime();
}
