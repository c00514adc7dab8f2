/*
 * Holds Intent extra key strings; ActivityResultParser reads results under the first two.
 */
package aera.common;

public abstract class BundleKeys {
    public static String initializationBundleName = "initializationResponseBundleName";
    public static String usageBundleName = "usageResponseBundleName";
    public static String displayText = "displayText";
}
