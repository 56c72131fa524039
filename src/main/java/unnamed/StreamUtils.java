/*
 * Copies every byte from one stream to another in 1 KB chunks, then flushes. Returns false on an
 * IOException and leaves closing both streams to the caller.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {
    private static final String TAG = "nv";

    private StreamUtils() {throw new IllegalStateException("No instances!");}


    public static boolean copyStream(InputStream in, OutputStream out) {
        byte[] buffer = new byte[1024];
        int n;

        try {
            while (-1 != (n = in.read(buffer)))
                out.write(buffer, 0, n);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
