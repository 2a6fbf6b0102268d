/*
 * Drops milliseconds before formatting: 3725000 ms gives 1:02:05, and 65000 ms gives 01:05.
 * Locale.ROOT keeps the digits ASCII.
 */
package unnamed;

import java.util.Locale;

public class TimeFormatter {

    /** A duration as h:mm:ss, or mm:ss under an hour. */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return seconds >= 3600
                ? String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
