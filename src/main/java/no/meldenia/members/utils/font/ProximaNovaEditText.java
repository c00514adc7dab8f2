/*
 * An editable text field that sets its typeface from FontHelper.getProximaNova in all three
 * constructors, whether built in code or inflated.
 */
package no.meldenia.members.utils.font;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import no.meldenia.members.utils.FontHelper;

public class ProximaNovaEditText extends AppCompatEditText {

    public ProximaNovaEditText( Context context ) {
        super( context );
        super.setTypeface( FontHelper.getProximaNova( context ) );
    }

    public ProximaNovaEditText( Context context, AttributeSet attrs ) {
        super( context, attrs );
        // This runs after super, so it replaces any typeface the base constructor set.
        super.setTypeface( FontHelper.getProximaNova( context ) );
    }

    public ProximaNovaEditText( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        super.setTypeface( FontHelper.getProximaNova( context ) );
    }
}
