/*
 * Stand-in for Vitamio's VideoView (a renderer that cannot be had here): the platform's VideoView
 * plays the path or URI, with Vitamio's setters and listener types mapped onto it.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {
	public MediaController mMediaController;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoQuality(int quality) {
	}

	public void setSubShown(boolean shown) {
	}

	/**
	 * Ignored here, so the platform view keeps its own scaling, while Vitamio's VideoView resizes
	 * the picture to the given layout and aspect ratio.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
	}

	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
		super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			public void onPrepared(android.media.MediaPlayer mp) {
				l.onPrepared(new MediaPlayer());
			}
		});
	}

	public void setOnInfoListener(final MediaPlayer.OnInfoListener l) {
		super.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				return l.onInfo(new MediaPlayer(), what, extra);
			}
		});
	}

	public void setMediaController(MediaController controller) {
		mMediaController = controller;
		super.setMediaController(controller);
	}
}
