/*
 * Holds a length in whole seconds, built either from a count or from an "HH:mm:ss.SSS" clock
 * string, and renders it through MediaUtils.formatDuration.
 */
package unnamed;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class Duration {
    private static String TAG = "oe";
    private static String timeFormat = "HH:mm:ss.SSS";
    /**
     * One shared formatter using the default locale and default time zone; parseTime reads it.
     */
    private static SimpleDateFormat timeFormatter = new SimpleDateFormat(timeFormat, Locale.getDefault());

    private long seconds;

    public Duration(long seconds) {
        this.seconds = seconds;
    }

    public Duration(String timeStr) {
        this.seconds = parseTime(timeStr);
    }

    public long getSeconds() {
        return seconds;
    }

    public String format() {
        return MediaUtils.formatDuration(seconds);
    }

    /**
     * Returns 0 and logs when the string does not match "HH:mm:ss.SSS".
     */
    public static long parseTime(String timeStr) {
        try {
            Date time = timeFormatter.parse(timeStr);
            // Moving back into the system default zone cancels the zone the formatter applied, so
            // the local clock fields equal those in the string; toSecondOfDay then drops the
            // fraction, e.g. "01:02:03.500" gives 3600 + 120 + 3 = 3723.
            ZonedDateTime zdt = ZonedDateTime.ofInstant(DateTimeUtils.toInstant(time), ZoneId.systemDefault());
            return zdt.toLocalTime().toSecondOfDay();
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage(), e);
            return 0L;
        }
    }
}
