package com.ap.x.t.ipc.core.video.loader;

import android.content.Context;

import com.ap.x.t.ipc.AdRequest;
import com.ap.x.t.ipc.core.MaterialMeta;
import com.ap.x.t.ipc.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps reward video ads ready: the requests to load ahead (cacheQueue, one per key), the ads
 * loaded ahead per key, and the video files, downloaded once into the app's cache.
 */
public class RewardVideoCacheManager {
    private static RewardVideoCacheManager instance;
    private static final ExecutorService downloads = Executors.newSingleThreadExecutor();

    public final Queue<AdRequest> cacheQueue = new ConcurrentLinkedQueue<>();
    private final Map<String, MaterialMeta> ads = new HashMap<>();
    final Context context;
    private final String dirName;

    protected RewardVideoCacheManager(Context context, String dirName) {
        this.context = context;
        this.dirName = dirName;
    }

    public static synchronized RewardVideoCacheManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new RewardVideoCacheManager(context.getApplicationContext(), "ap_x_t_reward_video");
        }
        return instance;
    }

    /**
     * Keeps the request as the one to load ahead for its key.
     */
    public void prepare(AdRequest request) {
        for (AdRequest queued : cacheQueue) {
            if (queued.key != null && queued.key.equals(request.key)) {
                cacheQueue.remove(queued);
            }
        }
        cacheQueue.add(request);
    }

    /**
     * The ad loaded ahead for a key, or null.
     */
    public synchronized Object get(String key) {
        return ads.get(key);
    }

    synchronized void put(String key, MaterialMeta meta) {
        ads.put(key, meta);
    }

    synchronized MaterialMeta remove(String key) {
        return ads.remove(key);
    }

    /**
     * The downloaded file of a video, null until it is complete.
     */
    public String getVideoPath(String url) {
        File file = file(url);
        return file.exists() && file.length() > 0 ? file.getAbsolutePath() : null;
    }

    /**
     * Downloads the video in the background unless it is already there; the file appears under
     * its name only once complete.
     */
    void cacheVideo(final String url) {
        final File file = file(url);
        if (url == null || file.exists()) {
            return;
        }
        downloads.execute(new Runnable() {
            @Override
            public void run() {
                File tmp = new File(file.getPath() + ".tmp");
                try {
                    file.getParentFile().mkdirs();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(tmp);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    connection.disconnect();
                    tmp.renameTo(file);
                } catch (Exception e) {
                    tmp.delete();
                    Logger.error("VideoCache", "video not cached: " + url, e);
                }
            }
        });
    }

    private File file(String url) {
        return new File(new File(context.getCacheDir(), dirName), Integer.toHexString(String.valueOf(url).hashCode()) + ".mp4");
    }
}
