/*
 * Loads the app's custom typefaces from the assets fonts folder on first request and keeps each in
 * a static field, so later calls reuse the same Typeface for the life of the process. Each getter
 * follows the same pattern: check for null, load, cache, with its own asset path. setActionBarFont
 * separately replaces an action bar's built-in title with an inflated custom layout showing the
 * given text.
 */
package no.meldenia.members.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import no.meldenia.members.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FontHelper {

    /**
     * One cached face per getter, null until that getter first runs; because they are static,
     * every caller shares them and nothing resets them.
     */
    private static Typeface tiemposHeadlineRegular,
            tiemposHeadlineMedium,
            tiemposHeadlineSemiBold,
            proximaNova,
            proximaNovaMedium,
            proximaNovaBold,
            helveticaCondensedBlack,
            greatEscapeNarrowBold,
            greatEscapeNarrowRegular,
            goodOTBlack,
            neueAachenRegular,
            neueAachenBold,
            breveSansBook,
            breveSansBold,
            rubicBold,
            tiemposHeadlineBold;

    /**
     * The Context matters only on the first call, when its AssetManager reads the file; after that
     * the cached instance is returned whatever context is passed. Typeface.createFromAsset fails
     * if the asset path does not exist, so each path must match a file under assets/fonts exactly,
     * including spaces and case.
     */
    public static Typeface getTiemposHeadlineRegular(Context context) {
        if (tiemposHeadlineRegular == null) {
            tiemposHeadlineRegular = Typeface.createFromAsset(context.getAssets(),
                    "fonts/tiempos_headline.ttf");
        }
        return tiemposHeadlineRegular;
    }

    public static Typeface getTiemposHeadlineMedium(Context context) {
        if (tiemposHeadlineMedium == null) {
            tiemposHeadlineMedium = Typeface.createFromAsset(context.getAssets(),
                    "fonts/tiempos_headline_medium.ttf");
        }
        return tiemposHeadlineMedium;
    }

    public static Typeface getTiemposHeadlineSemiBold(Context context) {
        if (tiemposHeadlineSemiBold == null) {
            tiemposHeadlineSemiBold = Typeface.createFromAsset(context.getAssets(),
                    "fonts/TiemposHeadlineApp-Semibold.ttf");
        }
        return tiemposHeadlineSemiBold;
    }

    public static Typeface getTiemposHeadlineBold(Context context) {
        if (tiemposHeadlineBold == null) {
            tiemposHeadlineBold = Typeface.createFromAsset(context.getAssets(),
                    "fonts/tiempos_headline_bold.ttf");
        }
        return tiemposHeadlineBold;
    }

    /**
     * The app's body face, used where a view has no face of its own chosen.
     */
    public static Typeface defaultTypeface(Context context) {
        // Delegates to the regular body getter, so it shares that getter's cached instance.
        return getProximaNova(context);
    }

    public static Typeface getProximaNova(Context context) {
        if (proximaNova == null) {
            proximaNova = Typeface.createFromAsset(context.getAssets(),
                    "fonts/proxima_nova.ttf");
        }
        return proximaNova;
    }

    public static Typeface getProximaNovaMedium(Context context) {
        if (proximaNovaMedium == null) {
            proximaNovaMedium = Typeface.createFromAsset(context.getAssets(),
                    "fonts/proxima_nova_medium.ttf");
        }
        return proximaNovaMedium;
    }

    public static Typeface getHelveticaCondensedBlack(Context context) {
        if (helveticaCondensedBlack == null) {
            helveticaCondensedBlack = Typeface.createFromAsset(context.getAssets(),
                    "fonts/HelveticaNeue-CondensedBlack-10.ttf");
        }
        return helveticaCondensedBlack;
    }

    public static Typeface getProximaNovaBold(Context context) {
        if (proximaNovaBold == null) {
            proximaNovaBold = Typeface.createFromAsset(context.getAssets(),
                    "fonts/proxima_nova_bold.ttf");
        }
        return proximaNovaBold;
    }


    /**
     * The asset name contains spaces and a space-surrounded hyphen; it must be kept character for
     * character to match the file.
     */
    public static Typeface getGreatEscapeNarrowBold(Context context) {
        if (greatEscapeNarrowBold == null) {
            greatEscapeNarrowBold = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Typodermic - GreatEscapeNarrowRg-Bold.ttf");
        }
        return greatEscapeNarrowBold;
    }

    public static Typeface getGreatEscapeNarrowRegular(Context context) {
        if (greatEscapeNarrowRegular == null) {
            greatEscapeNarrowRegular = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Typodermic - GreatEscapeNarrowRg-Regular.ttf");
        }
        return greatEscapeNarrowRegular;
    }

    public static Typeface getGoodOTBlack(Context context) {
        if (goodOTBlack == null) {
            goodOTBlack = Typeface.createFromAsset(context.getAssets(),
                    "fonts/GoodOT-Black.otf");
        }
        return goodOTBlack;
    }

    public static Typeface getNeueAachenRegular(@Nullable Context context) {
        if (neueAachenRegular == null) {
            neueAachenRegular = Typeface.createFromAsset(context.getAssets(),
                    "fonts/ITC - NeueAachenPro-Regular.otf");
        }
        return neueAachenRegular;
    }

    public static Typeface getNeueAachenBold(@Nullable Context context) {
        if (neueAachenBold == null) {
            neueAachenBold = Typeface.createFromAsset(context.getAssets(),
                    "fonts/ITC - NeueAachenStd-Bold.otf");
        }
        return neueAachenBold;
    }

    public static Typeface getBreveSansBook(@Nullable Context context) {
        if (breveSansBook == null) {
            breveSansBook = Typeface.createFromAsset(context.getAssets(),
                    "fonts/BreveSansText-Book.otf");
        }
        return breveSansBook;
    }

    public static Typeface getBreveSansBold(@Nullable Context context) {
        if (breveSansBold == null) {
            breveSansBold = Typeface.createFromAsset(context.getAssets(),
                    "fonts/BreveSansText-Bold.otf");
        }
        return breveSansBold;
    }

    @Nullable
    public static Typeface getRubicBold(@NotNull Context context) {
        if (rubicBold == null) {
            rubicBold = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Rubik-Bold.ttf");
        }
        return rubicBold;
    }

    public static void setActionBarFont(ActionBar bar, Context context, String title) {

        // Custom views are enabled and the default title hidden; otherwise the bar would show both
        // the built-in title and the inflated one.
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = LayoutInflater.from(context);
        // Inflated with no parent, so the layout params on the root of R.layout.actionbar are
        // ignored here; the bar receives the view through setCustomView below.
        View v = inflator.inflate(R.layout.actionbar, null);

        ((TextView) v.findViewById(R.id.title)).setText(title);

        //assign the view to the actionbar
        bar.setCustomView(v);

    }
}
