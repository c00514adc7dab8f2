/*
 * Checks two stores built on the Robolectric application context. The badge store shows its badge
 * only after a push and stops once the badge is clicked. The click-animation store allows its hint
 * while the feature is enabled and has not yet been shown, and it reports NONE until a type is
 * set.
 */
package no.meldenia.members.my_offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import no.meldenia.members.domain.Features;
import no.meldenia.members.my_offers.features.MyOffersBadgeStore;
import no.meldenia.members.my_offers.features.MyOffersClickAnimationStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The offers badge and the one-time click hint that the main page and the offers list read.
 */
@RunWith(RobolectricTestRunner.class)
public class MyOffersFeatureStoresTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anOffersPushShowsTheBadgeUntilItIsClicked() {
        MyOffersBadgeStore badge = new MyOffersBadgeStore(context);
        // With the auto badge off, a fresh store shows no badge, and that is the baseline the push
        // is checked against.
        badge.setCanSeeAutoBadge(false);
        assertFalse(badge.shouldShowBadge());

        badge.setBadgePushReceived();
        assertTrue(badge.shouldShowBadge());

        badge.setIsBadgeClicked();
        assertFalse(badge.shouldShowBadge());
    }

    @Test
    public void theClickHintShowsOnceWhenEnabledAndFallsBackToNone() {
        MyOffersClickAnimationStore store = new MyOffersClickAnimationStore(context);
        // A fresh store starts disabled: it has no hint and its type is NONE.
        assertFalse(store.canShowAnimation());
        assertEquals(Features.MyOffersClickAnimation.NONE, store.getClickAnimationType());

        store.setHasClickFeatureEnabled(true);
        store.setClickAninmationType(Features.MyOffersClickAnimation.RADAR);
        assertTrue(store.canShowAnimation());
        assertEquals(Features.MyOffersClickAnimation.RADAR, store.getClickAnimationType());

        // Once the hint is marked as shown, it is off even though the feature stays enabled, so it
        // appears once.
        store.setHasShownFeature();
        assertFalse(store.canShowAnimation());
    }
}
