/*
 * A FrameLayout that fills itself with the keypad layout as soon as it is created from XML
 * attributes.
 */
package id.aera.sdk;

import aera.auth.ColorIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class KeyboardView extends FrameLayout {
    public KeyboardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflateLayout();
    }

    public final void inflateLayout() {
        // Passing this as the root attaches the inflated views directly as children of this frame.
        View.inflate(getContext(), ColorIds.KEYPAD, this);
    }
}
