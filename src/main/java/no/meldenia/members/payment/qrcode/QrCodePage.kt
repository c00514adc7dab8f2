package no.meldenia.members.payment.qrcode

import android.app.Activity
import android.os.AsyncTask
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import codegenerator.BarcodeGenerator
import com.google.gson.Gson
import no.meldenia.app2020.barcode_generator.CodeType
import no.meldenia.app2020.barcode_generator.GenerateCodeRequest
import no.meldenia.app2020.barcode_generator.QRCodeErrorCorrectionLevel
import no.meldenia.members.R
import no.meldenia.members.communication.RequestExecutorFactory
import no.meldenia.members.communication.RequestUtils
import no.meldenia.members.login.auth.AuthPersistor
import no.meldenia.members.membercard.storage.MembershipPersistor
import no.meldenia.members.transport.TMembershipQrCodeRequest
import no.meldenia.members.transport.TMembershipQrCodeResponse
import no.meldenia.members.utils.CoopErrorHandler

/**
 * The main screen's second page: the selected membership's QR code for this device, fetched
 * (POST membership/qrcode) while the page is shown and fetched again each minute.
 */
class QrCodePage(private val activity: Activity) : LinearLayout(activity) {

    private var showMainPageCallback: (() -> Unit)? = null
    private var task: QrCodeTask? = null
    private val refresh = Runnable { resume() }

    init {
        View.inflate(activity, R.layout.qr_code_page, this)
        findViewById<View>(R.id.qrCodeBackButton).setOnClickListener { showMainPageCallback?.invoke() }
    }

    fun setShowMainPageCallback(callback: () -> Unit) {
        showMainPageCallback = callback
    }

    fun resume() {
        pause()
        task = QrCodeTask().apply { execute() }
    }

    fun pause() {
        removeCallbacks(refresh)
        task?.cancel(true)
        task = null
    }

    private fun showQrCode(response: TMembershipQrCodeResponse) {
        val size = resources.getDimensionPixelSize(R.dimen.qr_code_size)
        val request = GenerateCodeRequest(size, size, response.qrData, CodeType.qr_code, null, null, QRCodeErrorCorrectionLevel.medium)
        findViewById<ImageView>(R.id.qrCodeImage).setImageBitmap(BarcodeGenerator.generate(request, emptyMap()))
        findViewById<TextView>(R.id.qrCodeMessage).setText(if (response.hasWalletInfo) R.string.qr_code_with_wallet else R.string.qr_code_membership)
        postDelayed(refresh, REFRESH_MILLIS)
    }

    private fun showError(e: Exception) {
        findViewById<TextView>(R.id.qrCodeMessage).text = CoopErrorHandler(activity).getErrorMessage(e)
    }

    private inner class QrCodeTask : AsyncTask<Void, Void, Any?>() {
        override fun doInBackground(vararg params: Void?): Any? = try {
            val request = TMembershipQrCodeRequest()
            request.membershipId = MembershipPersistor(activity).selectedMembershipNumber
            request.deviceId = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
            RequestExecutorFactory.createExecutor(AuthPersistor(activity), activity)
                    .execute(RequestUtils.createPostRequest("membership/qrcode", Gson().toJson(request)), TMembershipQrCodeResponse::class.java) as TMembershipQrCodeResponse
        } catch (e: Exception) {
            e
        }

        override fun onPostExecute(result: Any?) {
            if (result is TMembershipQrCodeResponse) showQrCode(result) else showError(result as Exception)
        }
    }

    companion object {
        private const val REFRESH_MILLIS = 60_000L
    }
}
