/*
 * Builds a deferred Observable that, when subscribed, loads a video's first-chosen frame and
 * duration and returns them as a VideoClip. Frames are shared through one static LRU cache keyed
 * by the URI path. The work runs on whatever scheduler the subscriber chooses.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.util.LruCache;

import java.util.concurrent.Callable;

import rx.Observable;

@SuppressLint("NewApi")
public class VideoPreviews {
    private static final String TAG = "og";
    private static final LruCache<String, Bitmap> thumbnailCache;

    static {
        // The budget is 10*1024*1024 = 10485760 bytes. Because sizeOf reports each bitmap's byte
        // count, entries are evicted by total size rather than by count.
        thumbnailCache = new LruCache<String, Bitmap>(10*1024*1024) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    private VideoPreviews() {}

    public static Observable<VideoClip> loadPreview(final Context context, final Uri videoUri) {
        return Observable.fromCallable(new Callable<VideoClip>() {
            @Override
            public VideoClip call() throws Exception {
                MediaMetadataRetriever retriever = null;
                try {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(context, videoUri);

                    // The key is only the URI path, so URIs that differ only in scheme or
                    // authority share one cache entry.
                    Bitmap bitmap = thumbnailCache.get(videoUri.getPath());
                    if (bitmap == null) {
                        // With no time argument, the retriever picks a representative frame on its
                        // own.
                        bitmap = retriever.getFrameAtTime();
                    }

                    thumbnailCache.put(videoUri.getPath(), bitmap);
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long timeInMillisecond = Long.parseLong(time);
                    // The clip's file is whatever ImageFiles.saveBitmap returns for the frame.
                    // Milliseconds become seconds by integer division before rounding, e.g. 12999
                    // gives 12.
                    return new VideoClip(ImageFiles.saveBitmap(context, bitmap), Math.round(timeInMillisecond / 1000));
                } catch (Exception e) {
                    // Any failure is logged, and the callable then returns null instead of a clip.
                    Log.e(TAG, "Failed to get video preview:", e);
                } finally {
                    if (null != retriever)
                        retriever.release();
                }
                return null;
            }
        });
    }
}
