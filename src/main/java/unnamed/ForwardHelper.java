/*
 * Holds the immutable Target value. ImManager's forward calls take a list of them, each pairing a
 * chat uid with whether it is a group.
 */
package unnamed;

/** Where a forward goes. */
public class ForwardHelper {

    /** One chat that a forward is sent to: a user, or a group. */
    public static class Target {
        private final String uid;
        private final boolean isGroup;

        public Target(String uid, boolean isGroup) {
            this.uid = uid;
            this.isGroup = isGroup;
        }

        public String getUid() {
            return uid;
        }

        public boolean isGroup() {
            return isGroup;
        }
    }
}
