/*
 * Runs the personal offers screens with Robolectric against the member server. Each test logs in
 * by fetching a token and choosing a membership, then opens MyOffersActivity from its launch
 * intent and waits in awaitReply until the offers request has answered. Results are read from the
 * recycler view, where each offer is a chain-specific view whose price tag is the first child of
 * its tag container. Some tests first change the server's JSON data or the selected chain to reach
 * percentage tags, special-case messages, an unknown chain or the control group. Navigation away
 * is checked through intents the shadow records, and results are fed back with receiveResult.
 */
package no.meldenia.members.my_offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import com.google.gson.JsonObject;

import no.meldenia.members.R;
import no.meldenia.members.consent.ConsentActivity;
import no.meldenia.members.domain.UserMembership;
import no.meldenia.members.domain.offer.MyOffer;
import no.meldenia.members.domain.offer.StoreChainType;
import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.login.auth.TokenFetcher;
import no.meldenia.members.membercard.storage.MembershipPersistor;
import no.meldenia.members.my_offers.offer.MyOffersActivity;
import no.meldenia.members.my_offers.offer.views.ExtraOfferView;
import no.meldenia.members.my_offers.offer.views.MarkedMatkrokenOfferView;
import no.meldenia.members.my_offers.offer.views.MegaOfferView;
import no.meldenia.members.my_offers.offer.views.ObsOfferView;
import no.meldenia.members.my_offers.offer.views.PrixOfferView;
import no.meldenia.members.my_offers.offer.views.price_tag.ExtraPriceTagView;
import no.meldenia.members.my_offers.offer.views.price_tag.MarkedMatkrokenBubblePriceTagView;
import no.meldenia.members.my_offers.offer.views.price_tag.MarkedMatkrokenRegularPriceTagView;
import no.meldenia.members.my_offers.offer.views.price_tag.MembersOnlyPriceTagView;
import no.meldenia.members.my_offers.offer.views.price_tag.ObsPriceTagView;
import no.meldenia.members.my_offers.offer.views.price_tag.PrixPriceTagView;
import no.meldenia.members.my_offers.offer_details.MyOfferDetailsActivity;
import no.meldenia.members.server.MemberServer;
import no.meldenia.members.store.SelectedChainStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The personal offers screens against the member server stand-in, as the app starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class MyOffersActivityTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        MemberServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        MemberServer.stop();
    }

    /**
     * The token goes into AuthPersistor and the membership into MembershipPersistor before any
     * screen opens, so the screen starts logged in with that membership selected.
     */
    private void logIn(String email, String password, String membershipNumber) throws Exception {
        new TokenFetcher(new AuthPersistor(context)).fetch(email, password);
        new MembershipPersistor(context).setSelectedMembership(
                new UserMembership("", membershipNumber, membershipNumber, null, null, 0));
    }

    /**
     * setup runs create, start and resume. The controller is returned so a test can keep driving
     * the same activity.
     */
    private ActivityController<MyOffersActivity> open() {
        return Robolectric.buildActivity(MyOffersActivity.class,
                MyOffersActivity.IntentFactory.createLaunchIntent(context)).setup();
    }

    /** Runs the main looper until the offers request has answered (the progress bar is hidden). */
    private static void awaitReply(Activity activity) throws InterruptedException {
        // Each round sleeps 20 ms of real time, letting the reply arrive. It then advances the
        // main looper by 20 ms, running the tasks posted in the meantime.
        View progress = activity.findViewById(R.id.progressBar);
        // There are at most 250 rounds, about 5 s of sleep in all. The loop stops early once the
        // progress bar is no longer visible or the activity is finishing, as in the tests that
        // leave for another screen.
        for (int i = 0; i < 250 && progress.getVisibility() == View.VISIBLE && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // A last 100 ms idle runs the work posted after the progress bar was hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static RecyclerView offerList(Activity activity) {
        return activity.findViewById(R.id.offerRecyclerView);
    }

    private static View priceTag(View offerView) {
        // Returns the first child of the inner tag container, which is where the offer's price tag
        // view sits.
        return ((ViewGroup) offerView.findViewById(R.id.priceTagInnerContainer)).getChildAt(0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void offersOfTheDefaultChainShowWithThePriceTagOfTheirDealTag() throws Exception {
        // No chain is stored for the membership here, so the offers come from the chain used when
        // none is chosen.
        logIn("kari@example.no", "Hemmelig1", "7080001234560");
        MyOffersActivity activity = open().get();
        awaitReply(activity);

        RecyclerView list = offerList(activity);
        // The expired juice is not sent; Extra's three offers are.
        assertEquals(3, list.getAdapter().getItemCount());
        View coffee = list.getLayoutManager().findViewByPosition(0);
        View apples = list.getLayoutManager().findViewByPosition(1);
        View soda = list.getLayoutManager().findViewByPosition(2);
        assertTrue(coffee instanceof ExtraOfferView);
        assertEquals("Kaffe 250 g", text(coffee, R.id.offerNameTextView));

        // Member-only amount: the members' tag with whole and fraction part.
        View coffeeTag = priceTag(coffee);
        assertTrue(coffeeTag instanceof MembersOnlyPriceTagView);
        // The amount is split into a whole part and a fraction part shown in separate views: 39
        // and 90 here.
        assertEquals("39", text(coffeeTag, R.id.integerView));
        assertEquals("90", text(coffeeTag, R.id.fractionView));

        // Percentage: the chain's tag shows the discount with its sign and the percent mark.
        View appleTag = priceTag(apples);
        assertTrue(appleTag instanceof ExtraPriceTagView);
        // For a percentage, the whole-part view holds the sign, the number and the percent mark
        // together. The bottle-return view is also visible on this tag.
        assertEquals("-30%", text(appleTag, R.id.integerView));
        assertEquals(View.VISIBLE, appleTag.findViewById(R.id.bottleRecycleView).getVisibility());

        // "3 for 2": the x-for-y views take the place of the price.
        View sodaTag = priceTag(soda);
        assertEquals(View.VISIBLE, sodaTag.findViewById(R.id.priceViewContainerXforY).getVisibility());
        // Joined with spaces, the three x-for-y views must read "3 for 2".
        assertEquals("3 for 2", text(sodaTag, R.id.xForYView) + " " + text(sodaTag, R.id.fractionViewXforY)
                + " " + text(sodaTag, R.id.yForView));
        // Once laid out, each tag is shown as a picture of itself.
        assertNotNull(((android.widget.ImageView) coffee.findViewById(R.id.priceTagInnerContainerImage)).getDrawable());
    }

    @Test
    public void eachChainShowsItsOwnCardAndPriceTag() throws Exception {
        logIn("kari@example.no", "Hemmelig1", "7080001234560");
        // Each row holds a chain, the offer view class expected for it, the price tag class
        // expected for it, and the expected whole-part text. "49,-" shows a whole-price format
        // that has no fraction view content.
        Object[][] chains = {
                {StoreChainType.COOP_PRIX, PrixOfferView.class, PrixPriceTagView.class, "19"},
                {StoreChainType.COOP_OBS, ObsOfferView.class, ObsPriceTagView.class, "49,-"},
                {StoreChainType.COOP_MARKED, MarkedMatkrokenOfferView.class, MarkedMatkrokenBubblePriceTagView.class, "17"}};
        for (Object[] chain : chains) {
            // The chain is stored per membership number before each open, so each pass reads a
            // fresh screen for that chain.
            new SelectedChainStore(context).setSelectedStoreChainForMembership((StoreChainType) chain[0], "7080001234560");
            MyOffersActivity activity = open().get();
            awaitReply(activity);

            View offer = offerList(activity).getLayoutManager().findViewByPosition(0);
            assertEquals(chain[1], offer.getClass());
            assertEquals(chain[2], priceTag(offer).getClass());
            assertEquals(chain[3], text(priceTag(offer), R.id.integerView));
        }
        // Marked's "2 for 30" takes the regular tag.
        MyOffersActivity marked = open().get();
        awaitReply(marked);
        assertEquals(MarkedMatkrokenRegularPriceTagView.class,
                priceTag(offerList(marked).getLayoutManager().findViewByPosition(1)).getClass());
    }

    @Test
    public void anObsPercentageDealWithoutFractionShowsItsTag() throws Exception {
        logIn("kari@example.no", "Hemmelig1", "7080001234560");
        // Edits the first offer of the server's chain list under key "02" in place, turning its
        // main tag into a percentage and removing the fraction.
        JsonObject mainTag = MemberServer.data().object("offers").getAsJsonObject("chains").getAsJsonArray("02")
                .get(0).getAsJsonObject().getAsJsonObject("dealTag").getAsJsonObject("mainTag");
        mainTag.addProperty("type", "PERCENTAGE");
        mainTag.getAsJsonObject("floatingPointValue").remove("fraction");
        new SelectedChainStore(context).setSelectedStoreChainForMembership(StoreChainType.COOP_OBS, "7080001234560");
        MyOffersActivity activity = open().get();
        awaitReply(activity);

        // Without a fraction, the whole-part view still shows the value with its sign and percent
        // mark.
        assertEquals("-49%", text(priceTag(offerList(activity).getLayoutManager().findViewByPosition(0)), R.id.integerView));
    }

    @Test
    public void aCardBoundAgainSnapshotsOnlyItsNewTag() throws Exception {
        logIn("kari@example.no", "Hemmelig1", "7080001234560");
        MyOffersActivity activity = open().get();
        awaitReply(activity);

        RecyclerView list = offerList(activity);
        View coffee = list.getLayoutManager().findViewByPosition(0);
        // Rebinding every item must reuse the same view and replace its tag rather than add one.
        // The container stays GONE and holds a single tag that keeps a non-zero laid-out width.
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertSame(coffee, list.getLayoutManager().findViewByPosition(0));
        ViewGroup tags = coffee.findViewById(R.id.priceTagInnerContainer);
        assertEquals(1, tags.getChildCount());
        assertEquals(View.GONE, tags.getVisibility());
        assertTrue(tags.getChildAt(0).getWidth() > 0);
    }

    @Test
    public void changingTheChainSavesItAndReloadsTheOffersOfThatChain() throws Exception {
        logIn("kari@example.no", "Hemmelig1", "7080001234560");
        ActivityController<MyOffersActivity> controller = open();
        MyOffersActivity activity = controller.get();
        awaitReply(activity);

        // The menu item starts the chain list for a result.
        shadowOf(activity).clickMenuItem(R.id.changeChain);
        Intent chooseChain = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChainSelectionActivity.class.getName(), chooseChain.getComponent().getClassName());

        ChainSelectionActivity chains = Robolectric.buildActivity(ChainSelectionActivity.class, chooseChain).setup().get();
        LinearLayout rows = chains.findViewById(R.id.storeChainContainer);
        // The title, then OBS, EXTRA, PRIX, MARKED, MEGA...
        rows.getChildAt(5).findViewById(R.id.chainStoreContainer).performClick();
        // Clicking a row both stores the chain for the membership and finishes the list, before
        // any result reaches the offers screen.
        assertTrue(chains.isFinishing());
        assertEquals(StoreChainType.COOP_MEGA,
                new SelectedChainStore(context).getSelectedStoreChainForMembership("7080001234560"));

        // The chain list's result intent is fed back to the offers screen, which is still open. It
        // must reload and show the one offer of the new chain.
        shadowOf(activity).receiveResult(chooseChain, Activity.RESULT_OK, shadowOf(chains).getResultIntent());
        awaitReply(activity);

        RecyclerView list = offerList(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        View salmon = list.getLayoutManager().findViewByPosition(0);
        assertTrue(salmon instanceof MegaOfferView);
        assertEquals("Laks", text(salmon, R.id.offerNameTextView));
    }

    @Test
    public void aMemberWithoutConsentIsOfferedTheConsentScreen() throws Exception {
        // This account's membership lacks consent, so the screen shows a message instead of
        // offers.
        logIn("per@example.no", "Passord2", "7080002345678");
        MyOffersActivity activity = open().get();
        awaitReply(activity);

        TextView message = activity.findViewById(R.id.offersMessageView);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertTrue(message.getText().toString().contains(context.getString(R.string.my_offers_consent_missing_click_action)));
        Spanned text = (Spanned) message.getText();
        // Exactly one clickable span must sit in the message. Calling its onClick directly takes
        // the place of a tap and must start ConsentActivity.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(message);

        assertEquals(ConsentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMembershipNotYetAnalysedSeesTheServersMessage() throws Exception {
        logIn("kari@example.no", "Hemmelig1", "7080001234560");
        // A special-case entry under the membership number makes the server answer with a
        // not-analysed state. The screen then shows the server's message text and hides the list.
        MemberServer.data().object("offers").getAsJsonObject("specialCases").addProperty("7080001234560", "NOT_ANALYZED");
        MyOffersActivity activity = open().get();
        awaitReply(activity);

        TextView message = activity.findViewById(R.id.offersMessageView);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Du har ingen personlige tilbud nå.", message.getText().toString());
        assertEquals(View.GONE, offerList(activity).getVisibility());
    }

    @Test
    public void aChainTheServerDoesNotKnowSendsTheMemberToChainSelection() throws Exception {
        logIn("kari@example.no", "Hemmelig1", "7080001234560");
        // The server knows no offers for this chain. The screen must start chain selection with
        // EXTRA_IS_FROM_MAIN set to true and finish itself.
        new SelectedChainStore(context).setSelectedStoreChainForMembership(StoreChainType.COOP_ELEKTRO, "7080001234560");
        MyOffersActivity activity = open().get();
        awaitReply(activity);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChainSelectionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("EXTRA_IS_FROM_MAIN", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMemberOfTheControlGroupLeavesThePersonalOffers() throws Exception {
        // The second membership number takes the control-group path: the screen finishes with an
        // empty list and starts the store offers screen.
        logIn("kari@example.no", "Hemmelig1", "7080001234577");
        MyOffersActivity activity = open().get();
        awaitReply(activity);

        assertTrue(activity.isFinishing());
        assertEquals(0, offerList(activity).getAdapter().getItemCount());
        assertEquals(no.meldenia.members.store.StoreOffersActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openingAnOfferShowsItsDetailsAndRelatedOffers() throws Exception {
        logIn("kari@example.no", "Hemmelig1", "7080001234560");
        MyOffersActivity activity = open().get();
        awaitReply(activity);

        // A click on the first offer starts the details screen with the MyOffer under OFFER_EXTRA.
        // That same intent then builds the details activity.
        offerList(activity).getLayoutManager().findViewByPosition(0).findViewById(R.id.offerView).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyOfferDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Kaffe 250 g", ((MyOffer) details.getSerializableExtra("OFFER_EXTRA")).getName());

        MyOfferDetailsActivity detailsActivity = Robolectric.buildActivity(MyOfferDetailsActivity.class, details).setup().get();
        // The 100 ms idle lets the details screen's posted work run before its views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // text takes a root view, so the window's decor view is passed as the place to search.
        assertEquals("Kaffe 250 g", text(detailsActivity.getWindow().getDecorView(), R.id.offerNameTextView));
        assertEquals("Malt kaffe", text(detailsActivity.getWindow().getDecorView(), R.id.offerDescriptionTextView));
        assertEquals(View.VISIBLE, detailsActivity.findViewById(R.id.relatedOffersContainer).getVisibility());
        RecyclerView related = detailsActivity.findViewById(R.id.relatedOfferRecyclerView);
        // Exactly one related offer is expected, and the details price tag must also be drawn as
        // an image.
        assertEquals(1, related.getAdapter().getItemCount());
        assertEquals("Filter", text(related.getLayoutManager().findViewByPosition(0), R.id.relatedOfferNameTextView));
        assertNotNull(((android.widget.ImageView) detailsActivity.findViewById(R.id.priceTagInnerContainerImage)).getDrawable());
    }
}
