/*
 * A text view that sets its typeface to the one FontHelper.getGoodOTBlack returns, in all three
 * constructors, so it gets that typeface whether built in code or inflated from a layout.
 */
package no.meldenia.members.utils.font;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import no.meldenia.members.utils.FontHelper;

public class GoodOTBlackTextView extends AppCompatTextView {

    public GoodOTBlackTextView( Context context ) {
        super( context );
        // This runs after the super call, so it replaces whatever typeface the base constructor
        // set.
        super.setTypeface( FontHelper.getGoodOTBlack( context ) );
    }

    public GoodOTBlackTextView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        super.setTypeface( FontHelper.getGoodOTBlack( context ) );
    }

    public GoodOTBlackTextView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        super.setTypeface( FontHelper.getGoodOTBlack( context ) );
    }
}
