/*
 * Tests the payment QR code page. Each test logs a member in, saves a selected membership and
 * resumes a new page, then polls until the page shows either its code image or its message text.
 * The image is decoded back to text with ZXing and compared with the code that the server data
 * holds for that membership number, so no code is written into the test. The message tests compare
 * the text the page shows.
 */
package no.meldenia.members.payment.qrcode;

import static no.meldenia.members.payment.PaymentTestSupport.runUntil;
import static no.meldenia.members.payment.PaymentTestSupport.startAndLogIn;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import no.meldenia.members.R;
import no.meldenia.members.domain.UserMembership;
import no.meldenia.members.membercard.storage.MembershipPersistor;
import no.meldenia.members.server.MemberServer;

/**
 * The main screen's payment QR code page against the member server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodePageTest {

    /**
     * Runs after every test, including failing ones, so each test ends with the member server
     * stopped.
     */
    @After
    public void tearDown() {
        MemberServer.stop();
    }

    /**
     * Turns the page's image back into text. getPixels copies the ARGB pixels row by row with a
     * stride of one width, RGBLuminanceSource reduces them to brightness, HybridBinarizer makes
     * them black or white, and MultiFormatReader finds and decodes the code. If no code is found,
     * decode throws and the test fails. The cast expects the page to have set a BitmapDrawable.
     */
    private static String read(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * Login comes first, and the membership is saved before the page is built, so resume() finds a
     * selected membership. The number fills two of UserMembership's fields. A bare Activity
     * supplies only the context.
     */
    private static QrCodePage showPage(String login, String password, String membership) throws Exception {
        startAndLogIn(login, password);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new MembershipPersistor(activity).setSelectedMembership(new UserMembership("", membership, membership, null, null, 0));
        QrCodePage page = new QrCodePage(activity);
        page.resume();
        return page;
    }

    @Test
    public void activePaymentShowsTheTillsCode() throws Exception {
        QrCodePage page = showPage("per@example.no", "Passord2", "7080002345678");
        ImageView image = page.findViewById(R.id.qrCodeImage);
        // The image is set some time after resume(), so the assertions wait until the drawable
        // exists.
        runUntil(() -> image.getDrawable() != null);

        // The expected text is looked up under payment.qrCodes by the membership number, e.g.
        // "7080002345678". While a code is shown, the message view stays GONE.
        assertEquals(MemberServer.data().object("payment").getAsJsonObject("qrCodes").get("7080002345678").getAsString(), read(image));
        assertEquals(View.GONE, page.findViewById(R.id.qrCodeMessage).getVisibility());
    }

    @Test
    public void inactivePaymentShowsWhy() throws Exception {
        QrCodePage page = showPage("kari@example.no", "Hemmelig1", "7080001234560");
        TextView message = page.findViewById(R.id.qrCodeMessage);
        runUntil(() -> message.getVisibility() == View.VISIBLE);

        assertEquals("Mobile payment is not active", message.getText().toString());
    }

    @Test
    public void aMemberWithoutMobilePaymentIsToldSo() throws Exception {
        // With the same login and membership as inactivePaymentShowsWhy, the first resume shows
        // "not active". The second resume runs after the feature is removed on the server and must
        // replace that text.
        QrCodePage page = showPage("kari@example.no", "Hemmelig1", "7080001234560");
        MemberServer.data().member("kari@example.no").getAsJsonObject("profile").getAsJsonObject("features").remove("mobilePayment");
        page.resume();
        TextView message = page.findViewById(R.id.qrCodeMessage);
        runUntil(() -> message.getVisibility() == View.VISIBLE);

        assertEquals("Mobile payment is not offered to this member", message.getText().toString());
    }
}
