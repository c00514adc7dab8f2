/*
 * Opens one of two card apps by package name, or opens the app's store listing when there is no
 * launch intent. Each attempt is tracked first, recording whether the package is installed and its
 * market URI.
 */
package no.meldenia.members.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import no.meldenia.members.analytics.UsageTrackerFacade;

public class CardAppHelper {

    public static void openMasterCardApp(Context context) {
        String masterCardPackageName = "com.no.entercard.coopmastercard";
        openCardApp(context, masterCardPackageName);
    }

    public static void openVisaCardApp(Context context) {
        String visaCardPackageName = "com.no.entercard.coopvisa";
        openCardApp(context, visaCardPackageName);
    }

    private static void openCardApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // Returns null when the package is absent or has no launcher activity, which selects the
        // store-listing branch below.
        Intent cardAppIntent = packageManager.getLaunchIntentForPackage(packageName);
        UsageTrackerFacade usageTrackerFacade = new UsageTrackerFacade(context);
        boolean appIsInstalled = packageIsInstalled(packageName, packageManager);
        // Tracking runs before any launch, so it is recorded even if startActivity then throws.
        usageTrackerFacade.trackExternalAppOpen(appIsInstalled, getUriForPackage(packageName).toString());

        if (cardAppIntent == null) {
            // If no app handles market URIs, startActivity throws ActivityNotFoundException.
            context.startActivity(createGooglePlayIntent(getUriForPackage(packageName)));
        } else {
            cardAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(cardAppIntent);
        }
    }

    private static Intent createGooglePlayIntent(Uri marketUri) {
        return new Intent(Intent.ACTION_VIEW, marketUri);
    }

    private static Uri getUriForPackage(String packageName) {
        return Uri.parse("market://details?id=" + packageName);
    }

    /**
     * Returns true when the package manager knows the package, and false when the lookup throws
     * NameNotFoundException.
     */
    static boolean packageIsInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
