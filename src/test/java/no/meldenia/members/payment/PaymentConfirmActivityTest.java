/*
 * Drives the payment confirmation screen for one inquiry against MemberServer. The server runs for
 * each test after the login in setUp and is stopped in tearDown. Each test enters a PIN or presses
 * cancel through the views, then lets the main looper run until the PIN message or the finishing
 * state shows the outcome. It then reads the inquiry status and member data back from the server's
 * JSON. A correct PIN completes the payment and starts the receipt, wrong PINs are counted as
 * failed attempts, and cancelling rejects the inquiry.
 */
package no.meldenia.members.payment;

import static no.meldenia.members.payment.PaymentTestSupport.runUntil;
import static no.meldenia.members.payment.PaymentTestSupport.startAndLogIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import no.meldenia.members.R;
import no.meldenia.members.payment.onboarding.PinCodeView;
import no.meldenia.members.payment.receipt.ReceiptActivity;
import no.meldenia.members.server.MemberServer;
import no.meldenia.members.transport.TPaymentApprovalInquiry;

/**
 * Approving and rejecting a payment inquiry of a till against the member server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentConfirmActivityTest {

    private PaymentConfirmActivity activity;

    @Before
    public void setUp() throws Exception {
        // The login has to happen before the activity is built, because it starts the server and
        // fetches the member's tokens.
        startAndLogIn("per@example.no", "Passord2");
        TPaymentApprovalInquiry inquiry = new TPaymentApprovalInquiry();
        inquiry.id = "PAI-1";
        inquiry.amount = "kr 129,80";
        inquiry.storeName = "Coop Extra Storo";
        // The intent carries the inquiry, and its amount is the text the payInfo view shows, as
        // the first test checks.
        Intent intent = PaymentConfirmActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), inquiry);
        activity = Robolectric.buildActivity(PaymentConfirmActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        MemberServer.stop();
    }

    private static JsonObject inquiry() {
        // Reads the first inquiry in the server data as the server last stored it, so the tests
        // see status changes made by the screen's calls.
        return MemberServer.data().object("payment").getAsJsonArray("inquiries").get(0).getAsJsonObject();
    }

    private String pinText() {
        return ((TextView) activity.findViewById(R.id.pinText)).getText().toString();
    }

    /**
     * A PIN is entered by setting text in the PIN view's hidden text field; the tests then wait
     * for the screen to react.
     */
    private void enterPin(String pin) {
        ((PinCodeView) activity.findViewById(R.id.pinCode)).getHiddenTextViewReference().setText(pin);
    }

    @Test
    public void wrongPinShowsItsErrorAndTheRightOneTheReceipt() {
        assertEquals("kr 129,80", ((TextView) activity.findViewById(R.id.payInfo)).getText().toString());

        enterPin("1111");
        // runUntil advances the main looper in 100 ms steps until the wrong-PIN message appears,
        // and fails after 20 seconds. The inquiry stays WAITING_FOR_USER, so the member can try
        // again.
        runUntil(() -> activity.getString(R.string.payment_confirm_wrong_pin).equals(pinText()));
        assertEquals("WAITING_FOR_USER", inquiry().get("status").getAsString());

        enterPin("2580");
        // The finishing activity is the sign the payment went through; only after that are the
        // status and the receipt intent checked.
        runUntil(activity::isFinishing);

        assertEquals("PAYMENT_SUCCESSFUL", inquiry().get("status").getAsString());
        Intent receiptIntent = shadowOf(activity).getNextStartedActivity();
        ReceiptActivity receipt = Robolectric.buildActivity(ReceiptActivity.class, receiptIntent).setup().get();
        assertEquals("Coop Extra Storo", ((TextView) receipt.findViewById(R.id.storeName)).getText().toString());
        // The head row and the two purchase lines.
        assertEquals(3, ((RecyclerView) receipt.findViewById(R.id.receipt_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void thirdWrongPinLocksThePayment() {
        // The PIN message is cleared after each wrong try, so the next wait has to see the message
        // appear again instead of matching the old text at once.
        for (String pin : new String[] {"1111", "2222"}) {
            enterPin(pin);
            runUntil(() -> activity.getString(R.string.payment_confirm_wrong_pin).equals(pinText()));
            ((TextView) activity.findViewById(R.id.pinText)).setText("");
        }
        // The third wrong PIN shows the too-many-attempts message instead of the wrong-PIN one.
        // The server has then counted 3 failed attempts, yet it has not rejected the inquiry.
        enterPin("3333");
        runUntil(() -> activity.getString(R.string.payment_confirm_too_many_pin_attempts).equals(pinText()));

        assertEquals(3, MemberServer.data().member("per@example.no").getAsJsonObject("payment").get("failedAttempts").getAsInt());
        assertEquals("WAITING_FOR_USER", inquiry().get("status").getAsString());
    }

    @Test
    public void rejectingSendsRejected() {
        // Cancelling needs no PIN: the rejected text shows in the PIN message and the server marks
        // the inquiry REJECTED_BY_USER.
        activity.findViewById(R.id.cancel_payment).performClick();

        runUntil(() -> activity.getString(R.string.payment_result_rejected).equals(pinText()));
        assertEquals("REJECTED_BY_USER", inquiry().get("status").getAsString());
    }
}
