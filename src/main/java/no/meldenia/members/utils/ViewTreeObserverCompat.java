/*
 * Removes a global-layout listener from the observer the view currently holds, by calling
 * ViewTreeObserver directly.
 */
package no.meldenia.members.utils;

import android.view.View;
import android.view.ViewTreeObserver;

public class ViewTreeObserverCompat {

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener victim) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(victim);
    }

}
