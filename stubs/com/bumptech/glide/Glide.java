// Stand-in for Glide, which no registry here serves: only the chain the folder and video lists
// use, Glide.with(context).load(uri).apply(options).thumbnail(f).into(imageView). It really loads
// the picture: a video frame through MediaMetadataRetriever (or, for an image, BitmapFactory) on
// a background thread, then sets it into the ImageView on the main thread. No caching.
package com.bumptech.glide;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Glide {
    // Decoding runs here, two at a time, on daemon threads.
    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "glide-stub-loader");
        t.setDaemon(true);
        return t;
    });

    // The latest request per view. Recycled list cells get a new load; a late result of an
    // older load for the same view is then dropped instead of showing the wrong picture.
    static final Map<ImageView, RequestBuilder> LATEST = new WeakHashMap<>();

    private final Context context;

    private Glide(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Glide with(Context context) {
        return new Glide(context);
    }

    public RequestBuilder load(Uri uri) {
        return new RequestBuilder(context, uri);
    }
}
