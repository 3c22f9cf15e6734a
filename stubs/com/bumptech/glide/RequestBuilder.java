// Stand-in for Glide's RequestBuilder (Glide is not served by any registry here): holds one load
// of a Uri and runs it in into(ImageView). See Glide.java.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;

public final class RequestBuilder {
    private final Context context;
    private final Uri uri;
    private boolean centerCrop;

    RequestBuilder(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public RequestBuilder apply(RequestOptions options) {
        if (options.isCenterCrop()) centerCrop = true;
        return this;
    }

    // Glide shows a smaller preview load first. Here it is accepted and ignored: the one full
    // load is shown when ready.
    public RequestBuilder thumbnail(float sizeMultiplier) {
        return this;
    }

    // Must be called on the main thread, as with Glide. On failure the ImageView is left as it is.
    public void into(final ImageView view) {
        synchronized (Glide.LATEST) {
            Glide.LATEST.put(view, this);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        Glide.EXECUTOR.execute(() -> {
            final Bitmap bitmap = decode();
            if (bitmap == null) return;
            main.post(() -> {
                synchronized (Glide.LATEST) {
                    if (Glide.LATEST.get(view) != this) return; // a newer load took this view
                    Glide.LATEST.remove(view);
                }
                if (centerCrop) view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setImageBitmap(bitmap);
            });
        });
    }

    // A frame of the video; if the source has none (e.g. it is a picture), the decoded image.
    private Bitmap decode() {
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            frame = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            // not a readable video
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (frame != null) return frame;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
