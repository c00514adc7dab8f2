/*
 * A text view whose typeface depends on how it is built. When created in code, it always gets the
 * regular variant. The two attribute-taking constructors, used for layout inflation, call
 * applyCustomFont instead, which picks the bold or regular variant from a styled attribute.
 */
package no.meldenia.members.utils.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import no.meldenia.members.AppIds;
import no.meldenia.members.utils.FontHelper;

public class GreatEscapeNarrowTextView extends AppCompatTextView {

    public GreatEscapeNarrowTextView( Context context ) {
        super( context );
        super.setTypeface( FontHelper.getGreatEscapeNarrowRegular( context ) );
    }

    public GreatEscapeNarrowTextView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        applyCustomFont( context, attrs );
    }

    public GreatEscapeNarrowTextView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        applyCustomFont( context, attrs );
    }

    // The first CustomFontTextView attribute selects the variant typeface
    private void applyCustomFont( Context context, AttributeSet attrs ) {
        // This reads the attribute set given to the constructor against the CustomFontTextView
        // styleable.
        final TypedArray typedArray = context.obtainStyledAttributes( attrs, AppIds.StyleableIds.CustomFontTextView );
        // If the attribute is absent, getBoolean returns the false default, so regular is chosen.
        // For example, a layout that sets it to true gets bold, and one that omits it gets
        // regular.
        final boolean dyn = typedArray.getBoolean( 0, false );
        if ( dyn ) {
            super.setTypeface( FontHelper.getGreatEscapeNarrowBold( context ) );
        }
        else {
            super.setTypeface( FontHelper.getGreatEscapeNarrowRegular( context ) );
        }
    }
}
