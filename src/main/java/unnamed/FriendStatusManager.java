/*
 * Keeps one set, shared by the whole process, of friend uids that are watching. ImManager's
 * polling fills it through update, and registered listeners are told only when a uid actually
 * joins or leaves the set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Which friends have their chat with the signed-in user open, as the server last said; listeners hear changes. */
public class FriendStatusManager {

    private static final FriendStatusManager INSTANCE = new FriendStatusManager();
    private final Set<String> watching = new HashSet<>();
    private final List<FriendStatusListener> listeners = new ArrayList<>();

    public static FriendStatusManager getInstance() {
        return INSTANCE;
    }

    public void addListener(FriendStatusListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FriendStatusListener listener) {
        listeners.remove(listener);
    }

    public boolean isWatching(String uid) {
        return watching.contains(uid);
    }

    void update(String uid, boolean watch) {
        // add and remove return true only on a real change, so a repeated report fires no
        // callback. For example, two polls that both say watching notify only once. msgCache is
        // always passed as null.
        if (watch ? watching.add(uid) : watching.remove(uid)) {
            // Iterates over a copy, so a listener can remove itself during its callback without a
            // ConcurrentModificationException.
            for (FriendStatusListener listener : new ArrayList<>(listeners)) {
                listener.onFriendStatusChanged(watch, uid, null);
            }
        }
    }
}
