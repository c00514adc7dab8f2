/*
 * A linear layout that inflates its own content in the constructor and finds the message text view
 * once inflation finishes. showMessage makes the layout visible, with or without a message, and
 * hide removes it from layout.
 */
package no.meldenia.members.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.meldenia.members.R;

public class ProgressView extends LinearLayout {

    private TextView messageView;

    public ProgressView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        inflateLayout( context );
    }

    private void inflateLayout( final Context context ) {
        LayoutInflater inflater = LayoutInflater.from( context );
        // Passing this as the root with attach set to true makes the inflated views children of
        // this layout, so findViewById can locate the message view.
        inflater.inflate( R.layout.progress_view, this, true );
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // messageView is set only here, so showMessage must not be called before layout inflation
        // finishes.
        findMessageView();
    }

    private void findMessageView() {
        messageView = ( TextView ) findViewById( R.id.progress_view_message );
    }

    public void showMessage( final String message ) {
        // A null or empty message hides only the text; the view itself is still shown below. For
        // example, showMessage("") displays the layout without a message line.
        if ( TextUtils.isEmpty( message ) ) {
            messageView.setVisibility( GONE );
        }
        else {
            messageView.setText( message );
            messageView.setVisibility( VISIBLE );
        }

        setVisibility( VISIBLE );
    }

    public void hide() {
        setVisibility( GONE );
    }
}
