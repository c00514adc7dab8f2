/*
 * Walks the PIN change through three activities. The settings button starts PinValidationActivity,
 * a correct old PIN finishes it and starts PinInputActivity, and there the new PIN is entered
 * twice. Robolectric launches nothing on its own, so each next activity is built from the intent
 * the previous one started. The result is read back from the member's payment object on the
 * server.
 */
package no.meldenia.members.payment.updatepin;

import static no.meldenia.members.payment.PaymentTestSupport.runUntil;
import static no.meldenia.members.payment.PaymentTestSupport.startAndLogIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import no.meldenia.members.R;
import no.meldenia.members.payment.PaymentSettingsActivity;
import no.meldenia.members.payment.onboarding.PinCodeView;
import no.meldenia.members.payment.onboarding.PinInputActivity;
import no.meldenia.members.server.MemberServer;

/**
 * Changing the PIN from the payment settings against the member server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PinChangeTest {

    @Before
    public void setUp() throws Exception {
        startAndLogIn("per@example.no", "Passord2");
    }

    @After
    public void tearDown() {
        MemberServer.stop();
    }

    /**
     * Reads per's payment object again on every call, so the assertions see the server state after
     * the change.
     */
    private static JsonObject payment() {
        return MemberServer.data().member("per@example.no").getAsJsonObject("payment");
    }

    /**
     * Sets the whole PIN on the view's hidden text view in one step. This is how the tests submit
     * a PIN.
     */
    private static void enterPin(PinCodeView view, String pin) {
        view.getHiddenTextViewReference().setText(pin);
    }

    @Test
    public void changingThePinNeedsTheOldOne() {
        PaymentSettingsActivity settings = Robolectric.buildActivity(PaymentSettingsActivity.class).setup().get();
        settings.findViewById(R.id.changePin).performClick();
        Intent validationIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(PinValidationActivity.class.getName(), validationIntent.getComponent().getClassName());

        PinValidationActivity validation = Robolectric.buildActivity(PinValidationActivity.class, validationIntent).setup().get();
        PinCodeView oldPinView = validation.findViewById(R.id.pinCode);
        // A wrong old PIN must show the error text, keep the screen open and start nothing.
        enterPin(oldPinView, "1111");
        runUntil(() -> validation.findViewById(R.id.errorText).getVisibility() == View.VISIBLE);
        assertFalse(validation.isFinishing());
        assertEquals(null, shadowOf(validation).getNextStartedActivity());

        // The same view takes the correct PIN after the failed try. The screen must finish and
        // hand over to the new PIN input.
        enterPin(oldPinView, "2580");
        runUntil(validation::isFinishing);
        Intent newPinIntent = shadowOf(validation).getNextStartedActivity();
        assertEquals(PinInputActivity.class.getName(), newPinIntent.getComponent().getClassName());

        PinInputActivity newPin = Robolectric.buildActivity(PinInputActivity.class, newPinIntent).setup().get();
        PinCodeView newPinView = newPin.findViewById(R.id.pinCodeView);
        // The new PIN is entered twice with the same value, a first entry and a confirmation.
        enterPin(newPinView, "4711");
        enterPin(newPinView, "4711");
        runUntil(newPin::isFinishing);

        assertEquals("4711", payment().get("pin").getAsString());
        // One wrong try was made earlier in this test, yet the failed attempt count must be 0
        // after the successful change.
        assertEquals(0, payment().get("failedAttempts").getAsInt());
    }
}
