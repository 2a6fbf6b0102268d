package unnamed;

/** The answer to ImManager.muteMembers. */
public interface MuteCallback extends MessageCallback {
}
