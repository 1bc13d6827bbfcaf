/*
 * Shows remote images in ImageViews. DisplayImage answers from the memory cache at once; otherwise
 * a pool of five threads downloads and decodes the URL and posts the bitmap back to the main
 * thread. imageViews remembers the latest URL requested for each view, so when a recycled list row
 * is rebound before an older download finishes, the stale bitmap is discarded. Cached bitmaps are
 * never removed while the loader exists.
 */
package com.velnorio.fenxiangbang.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载: 后台线程下载解码, 主线程显示, 解码后的图片缓存在内存中
 * */
public class ImageLoader {
	/** 内存缓存 url -> 图片 **/
	private Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/** 每个ImageView最后要显示的url(列表复用时防止错位) **/
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executorService;
	/** 主线程 **/
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		// Each loader owns its own fixed pool of five worker threads.
		executorService = Executors.newFixedThreadPool(5);
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// This is recorded before the cache check, so that even a cache hit overrides any download
		// still pending for this view.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// getBitmap blocks on the network, which is why it runs on a pool thread and never
				// inside DisplayImage itself.
				final Bitmap bmp = getBitmap(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked on the main thread: a failed download (null) leaves the view as
						// it was, and a view that has since been bound to another URL is skipped.
						if (bmp != null && url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	/** 先查缓存, 没有再下载解码 **/
	private Bitmap getBitmap(String url) {
		// Checked again because two requests for the same URL may both be queued; the second then
		// reuses the first one's result.
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Thirty seconds each for connecting and for reading.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Only successful decodes are cached, so a URL that failed is fetched again the next time
		// it is requested.
		if (bitmap != null) {
			memoryCache.put(url, bitmap);
		}
		return bitmap;
	}
}
