/*
 * A TextInputEditText subclass that sets its typeface from FontHelper.getProximaNova in all three
 * constructors, so it gets the same typeface whether created in code or from a layout.
 */
package no.meldenia.members.utils.font;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

import no.meldenia.members.utils.FontHelper;

public class ProximaNovaTextInputEditText extends TextInputEditText {

    public ProximaNovaTextInputEditText( Context context ) {
        super( context );
        super.setTypeface( FontHelper.getProximaNova( context ) );
    }

    public ProximaNovaTextInputEditText( Context context, AttributeSet attrs ) {
        super( context, attrs );
        // Setting the typeface after super ensures it overrides any typeface the base constructor
        // applied.
        super.setTypeface( FontHelper.getProximaNova( context ) );
    }

    public ProximaNovaTextInputEditText( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        super.setTypeface( FontHelper.getProximaNova( context ) );
    }
}
