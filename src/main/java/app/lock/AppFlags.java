package app.lock;

/**
 * Flags shared between screens.
 */
public class AppFlags {
    /** Set when a privacy video was deleted, so the lists that show it reload. */
    public static boolean listChanged = false;
}
