/*
 * Reads the whole stream into memory and decodes it with GifDecoder. It then cycles through the
 * frames by posting nextFrame on the view with each frame's delay. A new image or detaching from
 * the window removes the pending post.
 */
package com.ixvator.sdk.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ixvator.sdk.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An ImageView that plays a GIF: each frame is shown as a bitmap, in turn, for the frame's delay.
 */
public class GifView extends ImageView {
	private Bitmap[] frames = null;
	private int[] delays = null;
	private int current = 0;
	private final Runnable nextFrame = new Runnable() {
		public void run() {
			showFrame(current + 1);
		}
	};

	public GifView(Context context) {
		super(context);
	}

	/**
	 * Reads and closes the stream, shows the first frame and plays the others.
	 * @throws IOException when the stream is not a GIF with at least one frame
	 */
	public void setGifImage(InputStream is) throws IOException {
		byte[] data;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while ((n = is.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			data = out.toByteArray();
		} finally {
			IoUtils.close(is);
		}
		// Decoding happens before any state changes, so a failure throws and leaves the previous
		// animation running.
		GifDecoder decoder = new GifDecoder(data);
		// Removes the earlier image's pending post, so only one chain advances frames.
		removeCallbacks(nextFrame);
		frames = decoder.frames;
		delays = decoder.delays;
		showFrame(0);
	}

	final void showFrame(int index) {
		// The modulo wraps the last frame back to the first: with 3 frames, index 3 becomes 0.
		current = index % frames.length;
		setImageBitmap(frames[current]);
		// A single frame is shown once and nothing is posted.
		if (frames.length > 1) {
			postDelayed(nextFrame, delays[current]);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(nextFrame);
		super.onDetachedFromWindow();
	}
}
