/*
 * A text view that sets its typeface from FontHelper.getTiemposHeadlineSemiBold in all three
 * constructors, so it gets that typeface whether built in code or inflated from XML.
 */
package no.meldenia.members.utils.font;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import no.meldenia.members.utils.FontHelper;

public class TiemposHeadlineSemiBoldTextView extends AppCompatTextView {

    public TiemposHeadlineSemiBoldTextView( Context context ) {
        super( context );
        super.setTypeface( FontHelper.getTiemposHeadlineSemiBold( context ) );
    }

    public TiemposHeadlineSemiBoldTextView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        // This runs after super, so it overrides any typeface the base constructor applied from
        // attributes.
        super.setTypeface( FontHelper.getTiemposHeadlineSemiBold( context ) );
    }

    public TiemposHeadlineSemiBoldTextView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        super.setTypeface( FontHelper.getTiemposHeadlineSemiBold( context ) );
    }
}
