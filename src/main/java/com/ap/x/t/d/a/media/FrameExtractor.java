/*
 * Grabs a single video frame at a given time off the main thread and hands the bitmap to a
 * callback. FrameTask extracts the frame in doInBackground, with the source path as its first
 * parameter. It delivers the result in onPostExecute on the main thread. Any failure is logged and
 * reported as a null bitmap.
 */
package com.ap.x.t.d.a.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.ap.x.t.ipc.util.Logger;

import java.util.HashMap;

public final class FrameExtractor {

    public interface FrameCallback {
        void onFrameReady(Bitmap frame);
    }

    public static final class FrameTask extends AsyncTask<String, Integer, Bitmap> {
        private FrameCallback callback;
        private long timeMs = 0;

        public FrameTask(FrameCallback callback, long timeMs) {
            this.callback = callback;
            this.timeMs = timeMs;
        }

        private Bitmap extractFrame(String... params) {
            Bitmap frame = null;
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // Only the first parameter is read; any others are ignored.
                String path = params[0];
                // Paths starting with http go through the overload that takes a header map, here
                // an empty one. Anything else is treated as a local path.
                if (path.startsWith("http")) {
                    retriever.setDataSource(path, new HashMap());
                } else {
                    retriever.setDataSource(path);
                }
                // the position is given in microseconds; option 3 picks the closest frame
                frame = retriever.getFrameAtTime(this.timeMs * 1000, 3);
                retriever.release();
            } catch (Throwable t) {
                Logger.error("MediaUtils", "MediaUtils doInBackground : ", t);
            }
            return frame;
        }

        @Override
        public final void onPostExecute(Bitmap frame) {
            super.onPostExecute(frame);
            // The callback runs even when the frame is null, so it must handle a failed
            // extraction.
            if (this.callback != null) {
                this.callback.onFrameReady(frame);
            }
        }

        @Override
        public final Bitmap doInBackground(String... params) {
            return extractFrame(params);
        }
    }
}
