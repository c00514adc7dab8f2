/*
 * A push command that always reports associated actions and runs the offers update on every push.
 * It shows a visual notification only when a notification action was given.
 */
package no.meldenia.members.push

import android.content.Context

import no.meldenia.members.utils.Action

class UpdateOffersPushCmd(private val context: Context, private val pushTitle: String?, private val pushMessage: String?, private val pushMethod: String, private val pushNotificationAction: Action?, private val updatedOffersAction: Action) : PushCmd {

    override fun shouldShowVisualNotification(): Boolean {
        return pushNotificationAction != null
    }

    override fun getTitle(): String? {
        return pushTitle
    }

    override fun getMessage(): String? {
        return pushMessage
    }

    override fun getMethod(): String {
        return pushMethod
    }

    /**
     * The notification action, when present, runs before the offers update.
     */
    override fun performActions() {
        pushNotificationAction?.execute()
        updatedOffersAction.execute()
    }

    override fun hasAssociatedActions(): Boolean {
        return true
    }
}
