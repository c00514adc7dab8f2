package id.aera.sdk.core;

import static org.junit.Assert.assertEquals;

import aera.auth.AuthenticationMode;
import aera.common.AuthConfig;
import android.content.Intent;
import android.widget.TextView;

import auth.ViewIds;
import no.meldenia.members.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app PIN screen in init mode, typed on its own keypad. */
@RunWith(RobolectricTestRunner.class)
public class PActivityTest {

    private PActivity start() {
        AuthConfig initReq = new AuthConfig();
        initReq.setMode(AuthenticationMode.RequireBiometricOrAppPinAuthentication);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PActivity.class)
                .putExtra("initReq", initReq)
                .putExtra("sdkId", "2f1c3a44-8f9e-4a51-9d3f-6a2b7c1e0d55");
        return Robolectric.buildActivity(PActivity.class, intent).setup().get();
    }

    private static void type(PActivity activity, int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }

    @Test
    public void aWeakPinIsRefusedWithItsMessage() {
        PActivity activity = start();
        type(activity, ViewIds.DIGIT_KEY_1, ViewIds.DIGIT_KEY_2, ViewIds.DIGIT_KEY_3, ViewIds.DIGIT_KEY_4);

        assertEquals(activity.getString(R.string.aera_weak_pin),
                ((TextView) activity.findViewById(ViewIds.ERROR_TEXT)).getText().toString());
        assertEquals("", activity.pin1Field.getText().toString());
    }

    @Test
    public void aConfirmedPinReturnsTheSaltedPin() {
        PActivity activity = start();
        type(activity, ViewIds.DIGIT_KEY_2, ViewIds.DIGIT_KEY_7, ViewIds.DIGIT_KEY_9, ViewIds.DIGIT_KEY_4);
        type(activity, ViewIds.DIGIT_KEY_2, ViewIds.DIGIT_KEY_7, ViewIds.DIGIT_KEY_9, ViewIds.DIGIT_KEY_4);

        Intent result = org.robolectric.Shadows.shadowOf(activity).getResultIntent();
        assertEquals(32, result.getByteArrayExtra("PB").length);
    }
}
