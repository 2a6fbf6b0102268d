/*
 * Holds one static switch, which stays false until other code sets it.
 */
package unnamed;

/** What the chat module supports: red envelopes need this and FeatureFlags.envelopeEnabled. */
public class ChatFeatureFlags {
    public static boolean envelopeSupported;
}
