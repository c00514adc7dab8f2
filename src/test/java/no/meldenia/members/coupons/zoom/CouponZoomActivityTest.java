/*
 * Opens CouponZoomActivity through Robolectric with a Graphic built in the test, then watches its
 * TouchImageView and whether the activity is finishing. The first test writes a real 400x300 PNG
 * so the image loads, and the second gives a relative path, which ends the screen. waitUntil from
 * the coupon list test drives the looper in both.
 */
package no.meldenia.members.coupons.zoom;

import static no.meldenia.members.coupons.CouponListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import no.meldenia.members.R;
import no.meldenia.members.domain.Graphic;

/**
 * The coupon zoom screen: the image fills most of the screen height, and it closes on a touch
 * beside the image or when the image can't be loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponZoomActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Activity open(Graphic graphic) {
        return Robolectric.buildActivity(CouponZoomActivity.class, CouponZoomActivity.createIntent(context, graphic))
                .setup().get();
    }

    /**
     * Sends only an ACTION_DOWN at the given view coordinates and reports isFinishing, which stays
     * true once set, so a touch that must not close the screen has to be tried first.
     */
    private static boolean touchDownFinishes(Activity activity, View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        return activity.isFinishing();
    }

    @Test
    public void imageIsZoomedToMostOfTheScreenHeightAndATouchBesideItCloses() throws Exception {
        File png = new File(context.getCacheDir(), "coupon.png");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        Activity activity = open(new Graphic(400, 300, Uri.fromFile(png).toString()));
        TouchImageView image = activity.findViewById(R.id.coupon_zoom_image);

        waitUntil(() -> image.getVisibility() == View.VISIBLE);

        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);
        float[] matrix = new float[9];
        image.getImageMatrix().getValues(matrix);
        // The scale is 70 % of the screen height over the image height of 300; a 1000 px tall
        // screen, for example, gives 700 / 300 ≈ 2.333.
        assertEquals(0.7f * screen.y / 300, matrix[Matrix.MSCALE_X], 0.001f);
        assertFalse(touchDownFinishes(activity, image, image.getWidth() / 2f, image.getHeight() / 2f));
        // y = 1 lies near the view's top edge, outside the scaled image, so a touch there closes
        // the screen.
        assertTrue(touchDownFinishes(activity, image, image.getWidth() / 2f, 1));
    }

    @Test
    public void imageThatCannotBeLoadedEndsTheScreenWithAMessage() throws Exception {
        Activity activity = open(new Graphic(400, 300, "img/coupon-c100.png"));

        // Finishing marks the failed load, so the toast is checked only after it.
        waitUntil(activity::isFinishing);

        assertEquals("Bildet av kupongen kunne ikke lastes.", ShadowToast.getTextOfLatestToast());
    }
}
