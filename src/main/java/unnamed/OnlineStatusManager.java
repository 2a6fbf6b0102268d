/*
 * Maps user ids to their last known online flag under the instance lock. An id that was never set
 * reads as offline, because Boolean.TRUE.equals(null) is false.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Who is online, as the server last said (the contacts load brings it). */
public class OnlineStatusManager {

    private static final OnlineStatusManager INSTANCE = new OnlineStatusManager();
    private final Map<String, Boolean> online = new HashMap<>();

    public static OnlineStatusManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isOnline(String uid) {
        return Boolean.TRUE.equals(online.get(uid));
    }

    public synchronized void setOnline(String uid, boolean isOnline) {
        online.put(uid, isOnline);
    }
}
