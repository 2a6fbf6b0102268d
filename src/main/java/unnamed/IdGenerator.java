/*
 * Builds ids from the clock and bumps each one past the last. For example, two calls at clock 1000
 * return 1000, then 1001.
 */
package unnamed;

/** Increasing ids: never the same twice in a run, and later ids are larger. */
public class IdGenerator {

    private static long last;

    public static synchronized long nextId() {
        last = Math.max(last + 1, System.currentTimeMillis());
        return last;
    }
}
