package unnamed;

/** Chat behaviour that other parts of the app switch. */
public class ChatFlags {
    /** true: the file helper chat does not reload when it is shown again. */
    public static boolean refreshDisabled;
}
