/*
 * Formats second counts as clock text and reads a video file's length in whole seconds.
 */
package unnamed;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class MediaUtils {
    /**
     * Splits the count into hours, minutes and seconds. Minutes get a leading zero only when hours
     * are shown, and seconds always do: 3725 gives "1:02:05", 65 gives "1:05" and 0 gives "0:00".
     */
    public static String formatDuration(long duration) {
        long hours = duration / 3600;
        long minutes = (duration - hours * 3600) / 60;
        long seconds = duration - hours * 3600 - minutes * 60;

        StringBuilder sb = new StringBuilder();

        if (hours > 0) {
            sb.append(hours).append(":");
        }
        if (hours > 0 && minutes < 10) {
            sb.append("0");
        }
        sb.append(minutes).append(":");
        if (seconds < 10) {
            sb.append("0");
        }
        sb.append(seconds);
        return sb.toString();
    }

    /**
     * Reads the duration metadata in milliseconds and truncates it to seconds, e.g. 90500 gives
     * 90. Any failure, including missing metadata, yields a Duration of 0, and the retriever is
     * released in every case.
     */
    public static Duration readDuration(Context ctx, File videoFile) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(ctx, Uri.fromFile(videoFile));
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long timeInMillisecond = Long.parseLong(time);
            return new Duration((long)Math.floor(timeInMillisecond / 1000));
        } catch (Exception e) {
            return new Duration(0L);
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
