/*
 * Drives the benefit overview and details activities through Robolectric against MemberServer,
 * whose purchase list each test fills before a screen starts. setUp logs in, selects the profile's
 * first membership and empties the server's purchase array. addPurchase then appends to that same
 * array, so it has to run before startOverview, which builds the activity and waits until its
 * progress bar is gone. Rows are read by binding them through the adapter with bindRow, not from
 * laid-out children. Dates are built from the current month and year, so the asserted sums hold on
 * any day.
 */
package no.meldenia.members.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Year;
import java.time.YearMonth;
import java.util.function.BooleanSupplier;

import no.meldenia.members.R;
import no.meldenia.members.accounting.details.BenefitDetailsActivity;
import no.meldenia.members.accounting.overview_list.BenefitTotals;
import no.meldenia.members.login.auth.AuthPersistor;
import no.meldenia.members.login.auth.TokenFetcher;
import no.meldenia.members.login.profile.UserProfileFetcher;
import no.meldenia.members.membercard.storage.MembershipPersistor;
import no.meldenia.members.server.MemberServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The benefit overview and details screens against the member server stand-in, for Kari's first
 * membership, with purchases dated from today so the sums do not depend on the date.
 */
@RunWith(RobolectricTestRunner.class)
public class BenefitAccountOverviewActivityTest {

    /**
     * Membership id written on every purchase from addPurchase; a purchase carrying another id
     * belongs to a different membership and stays out of this membership's sums, as the second
     * test shows.
     */
    private static final String MEMBERSHIP = "7080001234560";
    /**
     * YearMonth prints as year-month, so appending "-01" gives the first day of the current month;
     * Year prints only the year, which is also how the overview labels its year rows.
     */
    private final String thisMonth = YearMonth.now().toString();
    private final String lastYear = Year.now().minusYears(1).toString();

    private Context context;
    private JsonArray purchases;

    @Before
    public void setUp() throws Exception {
        MemberServer.start();
        context = RuntimeEnvironment.getApplication();
        AuthPersistor authPersistor = new AuthPersistor(context);
        new TokenFetcher(authPersistor).fetch("kari@example.no", "Hemmelig1");
        // Selects the fetched profile's first membership, the one whose benefits both screens
        // load.
        new MembershipPersistor(context).setSelectedMembership(new UserProfileFetcher(authPersistor, context).fetch().memberships.get(0));
        // The array is kept and emptied in place rather than replaced, so each test starts with no
        // purchases and addPurchase writes into the same array MemberServer.data() returned.
        purchases = MemberServer.data().array("purchases");
        while (purchases.size() > 0) {
            purchases.remove(0);
        }
    }

    @After
    public void tearDown() {
        MemberServer.stop();
    }

    /**
     * Appends one purchase for MEMBERSHIP; the screens sum these amounts per period and print them
     * with two decimals.
     */
    private void addPurchase(String date, String store, double sales, double benefit) {
        JsonObject purchase = new JsonObject();
        purchase.addProperty("membershipId", MEMBERSHIP);
        purchase.addProperty("date", date);
        purchase.addProperty("description", store);
        purchase.addProperty("salesAmount", sales);
        purchase.addProperty("benefitAmount", benefit);
        purchases.add(purchase);
    }

    /**
     * Checks the condition first, then sleeps 10 ms and runs the main looper, for up to 500 rounds
     * (about 5 s plus looper time); the final assertTrue turns a timeout into a failure, and if
     * the condition already holds the looper never runs.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Creates and binds a fresh view holder for the position, so any row can be read even if the
     * RecyclerView has not laid it out; a click on the returned view reaches the listener the
     * adapter set while binding.
     */
    private static View bindRow(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private BenefitAccountOverviewActivity startOverview() throws InterruptedException {
        BenefitAccountOverviewActivity activity = Robolectric.buildActivity(BenefitAccountOverviewActivity.class,
                BenefitAccountOverviewActivity.createLaunchIntent(context)).setup().get();
        waitFor(() -> activity.findViewById(R.id.benefit_progress).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Returns null when the message view is not VISIBLE, so an expected message fails the
     * assertion if the view is hidden.
     */
    private static String message(android.app.Activity activity) {
        TextView message = activity.findViewById(R.id.benefit_message);
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : null;
    }

    @Test
    public void overviewShowsTheTotalsTheServerSums() throws Exception {
        addPurchase(thisMonth + "-01", "Coop Extra Storo", 412.50, 4.13);
        addPurchase(thisMonth + "-02", "Coop Mega Grünerløkka", 1230.00, 22.30);
        addPurchase(lastYear + "-06-15", "Coop Obs Lade", 800.00, 16.00);

        RecyclerView list = startOverview().findViewById(R.id.benefit_list);

        assertEquals(View.VISIBLE, list.getVisibility());
        // The header sums this year's purchases only: benefit 4.13 + 22.30 = 26.43, sales 412.50 +
        // 1230.00 = 1642.50, printed with a space as thousands separator; last year's 800 / 16 is
        // left out.
        View header = bindRow(list, 0);
        assertEquals("26.43 kr", text(header, R.id.member_yield_amount_view));
        assertEquals("1 642.50 kr", text(header, R.id.member_consumption_amount_view));
        // Header, label, this year's months up to now (newest first), label, the two years before.
        int months = YearMonth.now().getMonthValue();
        // In June, for example, months is 6 and the count is 1 + 1 + 6 + 1 + 2 = 11.
        assertEquals(months + 5, list.getAdapter().getItemCount());
        // Position 2 is the first month row, the current month, which holds both of this month's
        // purchases.
        View currentMonth = bindRow(list, 2);
        assertEquals("26.43 kr", text(currentMonth, R.id.member_yield_amount_view));
        assertEquals("Kjøpeutbytte", text(currentMonth, R.id.member_yield_label));
        // Rows 2 to months + 1 are the months and months + 2 is the year label, so months + 3 is
        // the newest earlier year, last year with its 16.00.
        View previousYear = bindRow(list, months + 3);
        assertEquals(lastYear, text(previousYear, R.id.time_dimension_view));
        assertEquals("16.00 kr", text(previousYear, R.id.member_yield_amount_view));
    }

    @Test
    public void aMembershipThatBoughtOnlyLastYearBesideItsHouseholdSeesItsTotals() throws Exception {
        addPurchase(lastYear + "-06-15", "Coop Obs Lade", 800.00, 16.00);
        addPurchase(thisMonth + "-01", "Coop Extra Storo", 99.00, 0.99);
        // Moves the current-month purchase to the other membership, leaving last year's as the
        // selected membership's only purchase.
        purchases.get(1).getAsJsonObject().addProperty("membershipId", "7080001234577");

        RecyclerView list = startOverview().findViewById(R.id.benefit_list);

        assertEquals(View.VISIBLE, list.getVisibility());
        // Last year's row is still found at months + 3, which needs this year's month rows to be
        // present although none of them has purchases.
        assertEquals("16.00 kr", text(bindRow(list, YearMonth.now().getMonthValue() + 3), R.id.member_yield_amount_view));
    }

    @Test
    public void choosingAMonthShowsThatMonthsDetailLines() throws Exception {
        addPurchase(thisMonth + "-01", "Coop Extra Storo", 412.50, 4.13);
        addPurchase(thisMonth + "-02", "Coop Extra Storo", 230.00, 2.30);
        addPurchase(thisMonth + "-03", "Coop Mega Grünerløkka", 1000.00, 20.00);
        addPurchase(lastYear + "-06-15", "Coop Obs Lade", 800.00, 16.00);
        BenefitAccountOverviewActivity overview = startOverview();

        // Row 2 is the current month; clicking it starts the details screen, and the intent
        // carries the period as the PeriodType and firstOf extras.
        bindRow(overview.findViewById(R.id.benefit_list), 2).performClick();

        Intent details = shadowOf(overview).getNextStartedActivity();
        assertEquals(BenefitDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(BenefitTotals.PeriodType.MONTH, details.getSerializableExtra("PeriodType"));
        assertEquals(thisMonth + "-01", details.getStringExtra("firstOf"));
        // The details activity is built from the captured intent, so it loads exactly the period
        // the overview asked for.
        BenefitDetailsActivity activity = Robolectric.buildActivity(BenefitDetailsActivity.class, details).setup().get();
        RecyclerView list = activity.findViewById(R.id.benefit_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        // The label, then one line per store.
        assertEquals(3, list.getAdapter().getItemCount());
        View extra = bindRow(list, 1);
        assertEquals("Coop Extra Storo", text(extra, R.id.benefit_detail_description));
        // Lines group by store: the two purchases at the same store give 4.13 + 2.30 = 6.43,
        // printed without the kr suffix, and last year's purchase stays out of this month's lines.
        assertEquals("6.43", text(extra, R.id.benefit_detail_amount));
        assertEquals("20.00", text(bindRow(list, 2), R.id.benefit_detail_amount));
    }

    @Test
    public void memberWithNoBenefitsSeesTheEmptyMessage() throws Exception {
        // No purchases are added, so the server answers with setUp's empty array.
        BenefitAccountOverviewActivity overview = startOverview();

        // With no history the overview shows its message and hides the list instead of listing
        // empty periods.
        assertEquals(context.getString(R.string.error_no_spending_history), message(overview));
        assertEquals(View.GONE, overview.findViewById(R.id.benefit_list).getVisibility());

        // A period without purchases has no detail lines: its list shows the empty message.
        BenefitDetailsActivity details = Robolectric.buildActivity(BenefitDetailsActivity.class,
                BenefitDetailsActivity.createIntent(context, BenefitTotals.PeriodType.YEAR, lastYear + "-01-01")).setup().get();
        RecyclerView list = details.findViewById(R.id.benefit_list);
        // Waiting on VISIBLE works here because even the empty case shows the list, with a single
        // row bound to the warning layout.
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(context.getString(R.string.error_no_benefit_details), text(bindRow(list, 0), R.id.warning_message_text));
    }

    @Test
    public void serverErrorShowsItsMessage() throws Exception {
        // A purchase without amounts makes the server fail with status 500.
        JsonObject broken = new JsonObject();
        broken.addProperty("membershipId", MEMBERSHIP);
        broken.addProperty("date", thisMonth + "-01");
        // The broken purchase goes into the emptied array, so it is the only one the server sees.
        purchases.add(broken);

        BenefitAccountOverviewActivity overview = startOverview();

        // The shown message joins the generic title and the server-error text with a newline.
        assertEquals(context.getString(R.string.error_generic_title) + "\n" + context.getString(R.string.error_msg_server_error),
                message(overview));
    }
}
