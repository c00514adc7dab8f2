package no.meldenia.members.payment.remote

import android.content.Context
import com.tortevio.aquarius_http.RequestExecutor
import com.tortevio.aquarius_http.request.Request
import no.giantleap.columbia.transport.TBaseResponse
import no.meldenia.members.communication.JsonMarshaller
import no.meldenia.members.communication.RequestExecutorFactory
import no.meldenia.members.communication.RequestUtils
import no.meldenia.members.login.auth.AuthPersistor
import no.meldenia.members.transport.TCreatePinRequest
import no.meldenia.members.transport.TMembershipQrCodeRequest
import no.meldenia.members.transport.TMembershipQrCodeResponse
import no.meldenia.members.transport.TPAIAppStatusResponse
import no.meldenia.members.transport.TPAIUserApprovalRequest
import no.meldenia.members.transport.TPaymentActivateOnDeviceRequest
import no.meldenia.members.transport.TPaymentBankIDHWPResponse
import no.meldenia.members.transport.TPaymentBankIDIdentifyRequest
import no.meldenia.members.transport.TPaymentBankIDIdentifyResponse
import no.meldenia.members.transport.TPaymentWalletHWPResponse
import no.meldenia.members.transport.TPinResetRequest
import no.meldenia.members.transport.TPinUpdateRequest
import no.meldenia.members.transport.TPinVerifyRequest

/**
 * The mobile payment calls of the member API. Every call blocks, so run it off the main thread.
 * PIN and payment replies carry a PIN refusal (WRONG_PIN, TOO_MANY_ATTEMPTS, USER_LOCKED_OUT) in
 * errorCode of a successful response.
 */
class PaymentFacade(context: Context) {

    /**
     * Created once per facade with the AuthPersistor of this context. Every call goes through it.
     */
    private val requestExecutor: RequestExecutor<*> = RequestExecutorFactory.createExecutor(AuthPersistor(context), context)

    /** The URL of the BankID identification page for the purpose. */
    fun requestBankIdUrl(request: TPaymentBankIDIdentifyRequest): TPaymentBankIDHWPResponse =
            post("payment/bankid/url", request, TPaymentBankIDHWPResponse::class.java)

    /** authContext is the query of the identification page's return URL. */
    fun authenticate(authContext: String): TPaymentBankIDIdentifyResponse =
            post("payment/bankid/authenticate", TPaymentActivateOnDeviceRequest().apply { this.authContext = authContext },
                    TPaymentBankIDIdentifyResponse::class.java)

    /**
     * Only a failure matters here, so the reply body is not returned.
     */
    fun activateOnDevice(request: TPaymentActivateOnDeviceRequest) {
        post("payment/device/activate", request, TBaseResponse::class.java)
    }

    /**
     * This one and fetchInquiryStatus are GETs. All others POST their body as JSON.
     */
    fun fetchPaymentWalletHwp(): TPaymentWalletHWPResponse =
            execute(RequestUtils.createGetRequest("payment/wallet"), TPaymentWalletHWPResponse::class.java)

    fun createPin(authContext: String, pin: String): TBaseResponse =
            post("payment/pin/create", TCreatePinRequest().apply { this.authContext = authContext; this.pin = pin }, TBaseResponse::class.java)

    fun resetPin(authContext: String, pin: String): TBaseResponse =
            post("payment/pin/reset", TPinResetRequest().apply { this.authContext = authContext; this.pin = pin }, TBaseResponse::class.java)

    /**
     * oldPin must be the current PIN. A wrong one comes back as WRONG_PIN in errorCode.
     */
    fun updatePin(oldPin: String, updatedPin: String): TBaseResponse =
            post("payment/pin/update", TPinUpdateRequest().apply { this.oldPin = oldPin; this.updatedPin = updatedPin }, TBaseResponse::class.java)

    /**
     * Checks the PIN without changing it. Refusals come back in errorCode.
     */
    fun validatePin(pin: String): TBaseResponse =
            post("payment/pin/verify", TPinVerifyRequest().apply { this.pin = pin }, TBaseResponse::class.java)

    /** Accepts (with the PIN) or rejects a payment approval inquiry. */
    fun answerInquiry(request: TPAIUserApprovalRequest): TPAIAppStatusResponse =
            post("payment/inquiry/answer", request, TPAIAppStatusResponse::class.java)

    /**
     * PaymentPresenter polls this while a payment has no result.
     */
    fun fetchInquiryStatus(inquiryId: String): TPAIAppStatusResponse =
            execute(RequestUtils.createGetRequest("payment/inquiry/status/$inquiryId"), TPAIAppStatusResponse::class.java)

    /** The QR code that the till reads to start a payment for the membership on this device. */
    fun fetchQrCode(membershipId: String?, deviceId: String?): TMembershipQrCodeResponse =
            post("payment/qrcode", TMembershipQrCodeRequest().apply { this.membershipId = membershipId; this.deviceId = deviceId },
                    TMembershipQrCodeResponse::class.java)

    /**
     * The body is marshalled with JsonMarshaller and the reply is read as the given type.
     */
    private fun <T> post(path: String, body: Any, type: Class<T>): T =
            execute(RequestUtils.createPostRequest(path, JsonMarshaller.toJSON(body)), type)

    /**
     * The executor is RequestExecutor<*>, so its result is cast to the requested type.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> execute(request: Request, type: Class<T>): T = requestExecutor.execute(request, type) as T
}
