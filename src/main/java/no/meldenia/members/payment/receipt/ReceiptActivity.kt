/*
 * Displays a purchase receipt: a header with date, store name and store number, an exit barcode,
 * and a list of item lines, all taken from a PurchaseSummary passed in the launching intent. When
 * that summary's store name is "none", it is replaced by one parsed from the embedded sample
 * receipt text. Parsing turns the item, quantity, discount and total lines into
 * PurchaseSummaryLine entries. Parsing has to finish before the header, barcode and list are
 * bound, because all three read the summary field.
 */
package no.meldenia.members.payment.receipt

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import java.util.regex.Pattern

import no.meldenia.members.AppIds.ViewIds
import no.meldenia.members.R
import no.meldenia.members.domain.BarcodeScanInfo
import no.meldenia.members.domain.payment.PurchaseSummary
import no.meldenia.members.domain.payment.PurchaseSummaryLine
import no.meldenia.members.membercard.view.BarCodeView
import no.meldenia.members.view.list.ItemListAdapter

class ReceiptActivity : AppCompatActivity() {
    private lateinit var listAdapter: ItemListAdapter
    /**
     * Set in onCreate before any other method reads it, and possibly replaced there by the parsed
     * sample.
     */
    private lateinit var summary: PurchaseSummary

    // Whether leading item codes are stripped from the sample item names
    private var stripItemCodes = false

    /**
     * Matches leading digits followed by whitespace. stripItemCode uses it to cut the item code
     * off a name.
     */
    private val leadingCodePattern: Pattern = Pattern.compile("^\\d+\\s+")

    /**
     * Each item line holds a code and name, then tabs, then a price. Optional indented Antall and
     * Rabatt lines belong to the item above them, and a Totalt line gives the sum. Every line is
     * trimmed again during parsing, so the mixed indentation does not matter.
     */
    private val sampleReceiptText = """
      7039317005951 TOM & JERRY KJEKS		25.20

    Antall: 2 stk à Kr 25.20
    Rabatt: Kr 25.20
7025110144072 HOUSE J.BÆRSYLT.MOST		50.00

    Antall: 4 stk à Kr 26.00
    Rabatt: Kr 54.00
7311310032029 S.M TORT.CHIPS CHILI		50.75

    Antall: 5 stk à Kr 20.30
    Rabatt: Kr 50.75
7311310038236 S.M TACO TUBS MINI		85.00

    Antall: 10 stk à Kr 17.00
    Rabatt: Kr 85.00
7311312002143 S.M TACO SAUCE HOT		72.00

    Antall: 10 stk à Kr 14.40
    Rabatt: Kr 72.00
7311310031282 S.M ORG.WRAP TORTIL.		82.75

    Antall: 5 stk à Kr 33.10
    Rabatt: Kr 82.75
7311310031299 S.M WRAP TORT. 12STK		52.50

    Antall: 3 stk à Kr 35.00
    Rabatt: Kr 52.50
7311310032128 S.M NACHO CHIPS 475G		41.40

    Antall: 2 stk à Kr 41.40
    Rabatt: Kr 41.40
7038010000980 LETTMELK 1.2% 1.75L		48.20

    Antall: 2 stk à Kr 28.10
    Rabatt: Kr 8.00
7033330040197 YOPLAIT SAFARI 8PK		38.60
7033330086935 FJORDLAND RISGRØT		102.00

    Antall: 4 stk à Kr 25.50
7025110132772 HOUSE PIZZABUNN 550G		30.40

    Antall: 2 stk à Kr 15.20
2020128000000 HOUSE SVINEKNOKE		40.13

    Antall: 1.342 kg à Kr 41.90
    Rabatt: Kr 16.10
2020128000000 HOUSE SVINEKNOKE		41.56

    Antall: 1.390 kg à Kr 41.90
    Rabatt: Kr 16.68
2020128000000 HOUSE SVINEKNOKE		45.81

    Antall: 1.532 kg à Kr 41.90
    Rabatt: Kr 18.38
2020128000000 HOUSE SVINEKNOKE		37.31

    Antall: 1.248 kg à Kr 41.90
    Rabatt: Kr 14.98
2000560100000 NEPE BUNT		25.13
    Rabatt: Kr 10.77
7025110114280 POTET 5KG NO		29.90
    Rabatt: Kr 50.00
7025110153333 RØDE EPLER CSF 6PK		34.90
    Rabatt: Kr 19.60
4015400834410 PAMPERS BABYDRY S5		129.00
7340011425182 HOUSE FRYSEPOSE 6L		7.90
7340011425175 HOUSE FRYSEPOSE 4L		9.00
7025110072443 X-TRA SURKÅL 450G		26.70

    Antall: 3 stk à Kr 8.90
7340011402787 HOUSE TOMATSUPPE MAK.		49.70

    Antall: 7 stk à Kr 7.10
4015400622079 PAMP.VASKESERV.4PK		42.20
    Rabatt: Kr 10.00
7046110023112 LANO DUSJSÅPE 250ML		50.00

    Antall: 4 stk à Kr 19.90
    Rabatt: Kr 29.60
7046110023099 LANO DUSJSÅPE REFILL		50.00

    Antall: 4 stk à Kr 18.80
    Rabatt: Kr 25.20
5412841601257 FRISK EUCA MENTHOL		246.00

    Antall: 15 stk à Kr 16.40




Øreavrunding	-0.04

Totalt	1544.00
    """.trimIndent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.receipt_activity)

        // The extra must be present and hold a PurchaseSummary, as createIntent sets up. A missing
        // extra fails this cast.
        summary = intent.getSerializableExtra(
                EXTRA_SUMMARY) as PurchaseSummary

        // Parse if sample receipt
        if (summary.storeName == "none") {
            try {
                // If parsing throws, this assignment never happens and the screen shows the passed
                // summary unchanged.
                summary = parseSampleReceipt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Receipt summary
        findViewById<TextView>(ViewIds.dateTime).text = summary.dateTime
        findViewById<TextView>(ViewIds.storeName).text = summary.storeName
        findViewById<TextView>(ViewIds.storeNumber).text =
                getString(R.string.payment_receipt_shop_number, summary.storeNumber)

        bindBarcode()
        setupReceiptList()
    }

    private fun bindBarcode() {
        // With a scan code, the barcode view shows it as EAN-13. With no scan code, the whole
        // exit_info block is hidden.
        summary.scanCode?.let {
            findViewById<BarCodeView>(ViewIds.exit_barcode).setScanNumber(
                    BarcodeScanInfo(it, BarcodeScanInfo.Format.EAN_13))
        } ?: findViewById<LinearLayout>(ViewIds.exit_info).also { exitInfo -> exitInfo.visibility = View.GONE }
    }

    /*
     * Set up the recycler view with all items that complements the receipt.
     */
    private fun setupReceiptList() {
        listAdapter = ItemListAdapter(this)
        findViewById<RecyclerView>(ViewIds.receipt_recycler).apply {
            layoutManager = LinearLayoutManager(this@ReceiptActivity)
            adapter = listAdapter
            itemAnimator = null
        }
        // The header row goes first, then one row per summary line in list order.
        listAdapter.addItem(SummaryHeaderItem(summary))
        summary.lines.forEach { summaryLine ->
            listAdapter.addItem(SummaryLineItem(summaryLine))
        }
        // Scroll the outer scroll view to its top.
        findViewById<NestedScrollView>(ViewIds.outerScrollView).let { scrollView ->
            scrollView.post {
                scrollView.scrollTo(0, 0)
            }
        }
    }

    private fun parseSampleReceipt(): PurchaseSummary {
        // Only lines that start with digits and whitespace count as items. Lines such as the
        // Øreavrunding and Totalt lines fall through to the footer checks.
        val itemPattern = Pattern.compile("^\\d+\\s+.+")
        // Fixed sample values. totalSum is later overwritten by the Totalt line, so "kr 391,01"
        // becomes "1544.00".
        val receipt = PurchaseSummary().apply {
            scanCode = SAMPLE_SCAN_CODE
            storeName = "Sample Market Hillside"
            storeNumber = "123"
            dateTime = "12.03.2018 12:33"
            subTotalDiscount = "14.59"
            totalSum = "kr 391,01"
            totalDiscount = "21.00"
            purchaseReturn = "33.00"
            memberDiscount = "12.50"
            couponDiscount = "9.00"
            coopMastercard = "3.91"
            totalMemberBenefit = "58.41"
        }

        // Holds the most recent item line so that the following Antall and Rabatt lines attach to
        // it. A footer line before any item would land on this placeholder, which is never added
        // to the receipt.
        var currentLine = PurchaseSummaryLine()
        sampleReceiptText.lines().forEach { line ->
            val cleanLine = line.trim()
            if (cleanLine.isNotEmpty()) {
                val matcher = itemPattern.matcher(cleanLine)
                if (matcher.find()) {
                    // Name line is split with tab.
                    val split = cleanLine.split('\t')
                    if (split.size < 2) {
                        // Throwing here aborts the whole parse, and onCreate catches it.
                        throw IllegalArgumentException("split is less than two for line : $cleanLine")
                    }
                    currentLine = PurchaseSummaryLine().apply {
                        if (stripItemCodes)
                            name = stripItemCode(split.first().trim())
                        else
                            name = split.first().trim()
                        price = split.last().trim()
                    }
                    receipt.lines.add(currentLine)
                } else {
                    // Check for footer
                    if (cleanLine.contains("Antall:")) {
                        currentLine.apply {
                            // For example, "Antall: 2 stk à Kr 25.20" stores "2 stk à Kr 25.20".
                            amount = cleanLine.substringAfter("Antall:").trim()
                        }
                    } else if (cleanLine.contains("Rabatt:")) {
                        currentLine.apply {
                            // For example, "Rabatt: Kr 25.20" stores "Kr 25.20".
                            discount = cleanLine.substringAfter("Rabatt:").trim()
                        }
                    } else if (cleanLine.contains("Totalt")) {
                        receipt.apply {
                            // "Totalt\t1544.00" gives "1544.00". Any other non-item line, such as
                            // Øreavrunding, matches none of these checks and is ignored.
                            totalSum = cleanLine.substringAfter("Totalt").trim()
                        }
                    }
                }
            }
        }
        return receipt
    }

    /*
     * Remove leading digits off of receipt item name,
     * e.g.
     * 7311310031282 S.M ORG.WRAP TORTIL.
     *
     * results in 'S.M ORG.WRAP TORTIL.'
     */
    private fun stripItemCode(name: String): String {
        val matcher = leadingCodePattern.matcher(name)
        // Because of the ^ anchor, find only matches at the start of the name. A name without
        // leading digits and whitespace is returned as it is.
        if (matcher.find()) {
            return name.substring(matcher.end())
        }
        return name
    }

    companion object {
        private const val EXTRA_SUMMARY = "EXTRA_SUMMARY"
        private const val SAMPLE_SCAN_CODE = "010123456789"

        /**
         * The summary travels as a Serializable extra under EXTRA_SUMMARY, which onCreate reads
         * back.
         */
        fun createIntent(ctx: Context, summary: PurchaseSummary): Intent = Intent(ctx, ReceiptActivity::class.java).apply {
            putExtra(EXTRA_SUMMARY, summary)
        }
    }
}
