/*
 * Two global switches, both off until some other code sets them to true.
 */
package unnamed;

/** App features that other parts of the app switch on. */
public class FeatureFlags {
    public static boolean translateEnabled;
    public static boolean envelopeEnabled;
}
