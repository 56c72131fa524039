/*
 * Static helpers with one cached field: previewPng draws the 64×64 PNG once under the class lock
 * and hands the same array to every later caller, while filePart and duration read bytes through
 * ISO-8859-1 strings so that string offsets equal byte offsets.
 */
package stub.backend;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/** Upload bodies (multipart or raw), media durations and the preview image served for videos. */
final class Media {
    private Media() {
    }

    private static byte[] preview;

    /** The file of a multipart/form-data body (the part named "file", else the first one), or the raw body. */
    static byte[] filePart(byte[] body, String contentType, String[] partType) {
        int b = contentType.indexOf("boundary=");
        if (!contentType.toLowerCase(Locale.ROOT).startsWith("multipart/") || b < 0) return body;
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        byte[] first = null;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int headStart = pos + delimiter.length();
            if (text.startsWith("--", headStart)) break;
            int headEnd = text.indexOf("\r\n\r\n", headStart);
            int next = text.indexOf("\r\n" + delimiter, headEnd);
            if (headEnd < 0 || next < 0) break;
            String headers = text.substring(headStart, headEnd).toLowerCase(Locale.ROOT);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            String type = null;
            for (String line : headers.split("\r\n")) {
                if (line.startsWith("content-type:")) type = line.substring(13).trim();
            }
            if (headers.contains("name=\"file\"") || headers.contains("filename=")) {
                partType[0] = type;
                return data;
            }
            if (first == null) {
                first = data;
                partType[0] = type;
            }
            pos = next + 2;
        }
        return first == null ? new byte[0] : first;
    }

    /** Length as "hh:mm:ss.SSS" read from an MP4 header or counted over AAC (ADTS) frames; 0 if unknown. */
    static String duration(byte[] d) {
        double seconds = 0;
        String text = new String(d, StandardCharsets.ISO_8859_1);
        int mvhd = text.indexOf("mvhd");
        if (mvhd >= 4 && mvhd + 32 < d.length) {
            int p = mvhd + 4;
            boolean v1 = d[p] == 1;
            p += v1 ? 20 : 12;
            long timescale = be(d, p, 4);
            long length = be(d, p + 4, v1 ? 8 : 4);
            if (timescale > 0) seconds = (double) length / timescale;
        } else {
            int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
            int p = 0, frames = 0, rate = 0;
            while (p + 7 <= d.length && (d[p] & 0xff) == 0xff && (d[p + 1] & 0xf0) == 0xf0) {
                int index = (d[p + 2] >> 2) & 0x0f;
                if (index < rates.length) rate = rates[index];
                int length = ((d[p + 3] & 0x03) << 11) | ((d[p + 4] & 0xff) << 3) | ((d[p + 5] & 0xe0) >> 5);
                if (length < 7) break;
                frames++;
                p += length;
            }
            if (rate > 0) seconds = frames * 1024.0 / rate;
        }
        long ms = Math.round(seconds * 1000);
        return String.format(Locale.ROOT, "%02d:%02d:%02d.%03d", ms / 3_600_000, ms / 60_000 % 60, ms / 1000 % 60, ms % 1000);
    }

    private static long be(byte[] d, int p, int n) {
        long v = 0;
        for (int i = 0; i < n && p + i < d.length; i++) v = (v << 8) | (d[p + i] & 0xff);
        return v;
    }

    static synchronized byte[] previewPng() {
        if (preview == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.DARK_GRAY);
            g.fillRect(0, 0, 64, 64);
            g.setColor(Color.WHITE);
            g.fillPolygon(new int[]{24, 24, 44}, new int[]{20, 44, 32}, 3);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            preview = out.toByteArray();
        }
        return preview;
    }
}
