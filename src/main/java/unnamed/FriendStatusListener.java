/*
 * FriendStatusManager calls this whenever a friend's watching state flips.
 */
package unnamed;

public interface FriendStatusListener {
    /** watch: the friend uid has the chat with the signed-in user open. */
    void onFriendStatusChanged(boolean watch, String uid, String msgCache);
}
