/*
 * Until sync runs, the offset is 0 and now equals the device clock. For example, a server running
 * 5000 ms ahead adds 5000.
 */
package unnamed;

/** The server's clock, as this device's clock plus the difference last seen in a server reply. */
public class ServerTime {

    private static volatile long offset;

    public static long now() {
        return System.currentTimeMillis() + offset;
    }

    static void sync(long serverNow) {
        offset = serverNow - System.currentTimeMillis();
    }
}
