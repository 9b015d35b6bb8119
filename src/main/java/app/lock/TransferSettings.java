/*
 * Static flag and names of the current transfer, shared across screens for the life of the
 * process.
 */
package app.lock;

/**
 * The transfer flow that is under way.
 */
public class TransferSettings {
    public static boolean transferEnabled;
    public static String transferSource;
    public static String transferTarget;
}
