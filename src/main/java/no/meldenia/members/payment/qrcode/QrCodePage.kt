/*
 * Shows a QR code drawn on the device from data the server returns for the selected membership and
 * this device's ANDROID_ID. resume fetches off the main thread, then draws the code with encode
 * and shows or hides a message. pause drops a fetch in flight, so its reply cannot touch the views
 * afterwards. The page's button calls the last callback set, which does nothing until
 * setShowMainPageCallback is called.
 */
package no.meldenia.members.payment.qrcode

import android.app.Activity
import android.graphics.Bitmap
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import no.meldenia.members.R
import no.meldenia.members.membercard.storage.MembershipPersistor
import no.meldenia.members.payment.remote.PaymentFacade
import no.meldenia.members.utils.ErrorMessageResolver

/**
 * The main screen's second page: the QR code that the till reads to start a mobile payment for the
 * selected membership. A new code is fetched each time the page is shown ([resume]).
 */
class QrCodePage(private val activity: Activity) : FrameLayout(activity) {

    private val paymentFacade by lazy { PaymentFacade(activity) }
    private var disposable: Disposable? = null
    private var showMainPageCallback: () -> Unit = {}

    init {
        inflate(activity, R.layout.payment_qr_code_page, this)
        findViewById<View>(R.id.qrCodeShowCardButton).setOnClickListener { showMainPageCallback() }
    }

    fun setShowMainPageCallback(callback: () -> Unit) {
        showMainPageCallback = callback
    }

    fun resume() {
        val membershipId = MembershipPersistor(activity).selectedMembershipNumber
        val deviceId = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
        // A resume during a fetch replaces it, so only the latest reply is shown.
        disposable?.dispose()
        disposable = Single.fromCallable { paymentFacade.fetchQrCode(membershipId, deviceId) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    findViewById<ImageView>(R.id.qrCodeImage).setImageBitmap(encode(response.qrData))
                    // The code is shown either way; a reply without wallet info adds the no-card
                    // note.
                    showMessage(if (response.hasWalletInfo) null else activity.getString(R.string.payment_qr_code_no_card))
                }, { error ->
                    findViewById<ImageView>(R.id.qrCodeImage).setImageDrawable(null)
                    showMessage(ErrorMessageResolver(activity).getErrorMessage(error))
                })
    }

    fun pause() {
        disposable?.dispose()
        disposable = null
    }

    private fun showMessage(message: String?) {
        val messageView = findViewById<TextView>(R.id.qrCodeMessage)
        messageView.text = message
        messageView.visibility = if (message == null) View.GONE else View.VISIBLE
    }

    /**
     * Encodes at the dimension's pixel size in both directions and copies the module matrix into a
     * bitmap.
     */
    private fun encode(contents: String): Bitmap {
        val size = resources.getDimensionPixelSize(R.dimen.payment_qr_code_size)
        val matrix = QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, size, size)
        // Index i maps to x = i % width and y = i / width. For example, with width 300, i = 301 is
        // the pixel at x 1, y 1.
        val pixels = IntArray(matrix.width * matrix.height) { i ->
            if (matrix.get(i % matrix.width, i / matrix.width)) BLACK else WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }

    companion object {
        private const val BLACK = -0x1000000
        private const val WHITE = -0x1
    }
}
