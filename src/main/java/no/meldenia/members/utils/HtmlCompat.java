package no.meldenia.members.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlCompat {

	/**
	 * <p>
	 * Provides backwards compatible method to use {@link Html} class methods
	 * </p>
	 */
	public static Spanned fromHtml(String htmlString){

		Spanned htmlSpan;
		// Uses the flag-taking overload on N and later; older releases only have the
		// single-argument version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			htmlSpan = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
		} else {
			htmlSpan = Html.fromHtml(htmlString);
		}
		return htmlSpan;
	}
}
