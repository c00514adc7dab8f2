/*
 * A button that sets its typeface from FontHelper.getProximaNovaBold in all three constructors,
 * whether it is created in code or inflated.
 */
package no.meldenia.members.utils.font;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import no.meldenia.members.utils.FontHelper;

public class ProximaNovaBoldButton extends AppCompatButton {

    public ProximaNovaBoldButton( Context context ) {
        super( context );
        super.setTypeface( FontHelper.getProximaNovaBold( context ) );
    }

    public ProximaNovaBoldButton( Context context, AttributeSet attrs ) {
        super( context, attrs );
        // Setting the typeface after super means it takes precedence over any typeface the base
        // constructor set.
        super.setTypeface( FontHelper.getProximaNovaBold( context ) );
    }

    public ProximaNovaBoldButton( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        super.setTypeface( FontHelper.getProximaNovaBold( context ) );
    }
}
