// Stand-in for mobile-ffmpeg's FFmpeg (mobile-ffmpeg is not served by any registry here, and it
// bundles native ffmpeg builds). It runs the same arguments through the system's `ffmpeg`
// program (/usr/bin/ffmpeg on Debian) in a background thread and reports the exit code on the
// main thread; a cancelled run reports Config.RETURN_CODE_CANCEL.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class FFmpeg {
    private static final String TAG = "FFmpeg";
    private static final AtomicLong NEXT_ID = new AtomicLong(0);
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ffmpeg-stub");
        t.setDaemon(true);
        return t;
    });
    // Guarded by the class lock: executions not yet ended by id (with their process once it has
    // started), and ids cancelled before they ended.
    private static final Map<Long, Process> RUNNING = new LinkedHashMap<>();
    private static final Set<Long> CANCELLED = new HashSet<>();

    private FFmpeg() {
    }

    // Returns the execution id at once; callback.apply(id, exitCode) follows on the main thread.
    public static long executeAsync(final String[] arguments, final ExecuteCallback callback) {
        final long id = NEXT_ID.incrementAndGet();
        final Handler main = new Handler(Looper.getMainLooper());
        synchronized (FFmpeg.class) {
            RUNNING.put(id, null);
        }
        EXECUTOR.execute(() -> {
            int rc = run(id, arguments);
            main.post(() -> callback.apply(id, rc));
        });
        return id;
    }

    // Cancels every execution that has not ended yet.
    public static void cancel() {
        synchronized (FFmpeg.class) {
            for (Long id : new ArrayList<>(RUNNING.keySet())) cancel(id);
        }
    }

    public static synchronized void cancel(long executionId) {
        if (!RUNNING.containsKey(executionId)) return; // unknown or already ended
        CANCELLED.add(executionId);
        Process p = RUNNING.get(executionId);
        if (p != null) p.destroy();
    }

    private static int run(long id, String[] arguments) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-hide_banner", "-loglevel", "error", "-nostdin"));
        cmd.addAll(Arrays.asList(arguments));
        int rc;
        try {
            Process p;
            synchronized (FFmpeg.class) {
                if (CANCELLED.contains(id)) {
                    RUNNING.remove(id);
                    CANCELLED.remove(id);
                    return Config.RETURN_CODE_CANCEL;
                }
                p = new ProcessBuilder(cmd).inheritIO().start();
                RUNNING.put(id, p);
            }
            rc = p.waitFor();
        } catch (Exception e) {
            Log.e(TAG, "could not run ffmpeg", e);
            rc = 1;
        }
        synchronized (FFmpeg.class) {
            RUNNING.remove(id);
            if (CANCELLED.remove(id)) return Config.RETURN_CODE_CANCEL;
        }
        if (rc != Config.RETURN_CODE_SUCCESS) Log.w(TAG, "ffmpeg " + id + " exited with " + rc);
        return rc;
    }
}
