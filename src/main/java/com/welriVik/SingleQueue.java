package com.welriVik;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

/**
 * The app's one Volley RequestQueue, and one ImageLoader on it with a small in-memory cache.
 * Both belong to the application object: a new application object (as each test run has) gets
 * new ones.
 */
public class SingleQueue {

    private static SingleQueue mInstance;

    private final Context mContext;
    private final RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private SingleQueue(Context context) {
        mContext = context.getApplicationContext();
        // Built by hand rather than with Volley.newRequestQueue: that method also holds a
        // fallback (for Android before 2.3) on Apache's HttpClient, which the JVM that hosts the
        // app's tests cannot load.
        mRequestQueue = new RequestQueue(new DiskBasedCache(new File(mContext.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
    }

    public static synchronized SingleQueue getInstance(Context context) {
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            if (mInstance != null) {
                mInstance.mRequestQueue.stop();
            }
            mInstance = new SingleQueue(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    public static synchronized ImageLoader getImageLoader(Context context) {
        SingleQueue queue = getInstance(context);
        if (queue.mImageLoader == null) {
            queue.mImageLoader = new ImageLoader(queue.mRequestQueue, new ImageLoader.ImageCache() {
                // Keeps the last 20 pictures.
                private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }
            });
        }
        return queue.mImageLoader;
    }
}
