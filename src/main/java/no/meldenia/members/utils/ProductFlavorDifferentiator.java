/*
 * Offers static build-flavor checks: each public method passes a fixed flavor name to is, which
 * compares that argument with the literal "prod".
 */
package no.meldenia.members.utils;

import android.support.annotation.NonNull;

public abstract class ProductFlavorDifferentiator {

    private ProductFlavorDifferentiator() {
        // Not meant to be instantiated.
    }

    public static boolean isTest() {
        return is("ttest");
    }

    public static boolean isDemo() {
        return is("demo");
    }

    public static boolean isDev() {
        return is("dev");
    }

    public static boolean notProd() {
        return !is("prod");
    }

    private static boolean is(@NonNull String flavor) {
        return flavor.equals("prod");
    }
}
