/*
 * Supplies images for Html.fromHtml: each source gets an empty placeholder drawable at once while
 * a new thread downloads and decodes the bitmap. The main thread then fills the placeholder, sizes
 * it and sets the TextView text again so layout picks up the new size.
 */
package cn.evberel.comm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import cn.evberel.comm.view.InputView;

import java.io.InputStream;
import java.net.URL;

/**
 * Html中的图片：先给一张空图，后台下载完成后换上，再刷新TextView
 */
public class URLImageGetter implements Html.ImageGetter {

	private Context context;

	private TextView textView;

	public URLImageGetter(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		// Returned at once with zero bounds, so it takes no space until the image arrives.
		final URLDrawable urlDrawable = new URLDrawable();
		final String url = InputView.makeUrl(source);
		// Bound to the main looper so the view update runs on the UI thread whatever thread calls
		// getDrawable.
		final Handler handler = new Handler(Looper.getMainLooper());
		// Each image starts its own thread; nothing is cached between calls.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// A stream that cannot be decoded gives null, and the placeholder stays empty.
					if (bitmap == null) {
						return;
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							urlDrawable.drawable = new BitmapDrawable(context.getResources(), bitmap);
							// Both the inner drawable and the placeholder get the bitmap's pixel
							// size.
							urlDrawable.drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
							urlDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
							// Setting the same text again makes the TextView measure and draw with
							// the new size.
							textView.setText(textView.getText());
						}
					});
				} catch (Exception e) {
					// Failures are only logged; the placeholder stays blank.
					Log.e(URLImageGetter.class.getName(), url + ": " + e);
				}
			}
		}).start();
		return urlDrawable;
	}

	/**
	 * 下载完成前什么也不画
	 */
	static class URLDrawable extends Drawable {
		Drawable drawable;

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
		}

		@Override
		public int getOpacity() {
			// Reported as translucent because it may draw nothing.
			return PixelFormat.TRANSLUCENT;
		}
	}
}
