package payment

import android.app.Activity
import android.content.Intent

/**
 * Holds the identity SDK's Flutter channel (ixdetor.IxdeTor) that the host activity registers, so
 * the screens it opens can hand it their activity results and tell it which activity is in front.
 */
object AeraRegistrar {

    class Plugin(
        private val onActivityResult: (Int, Int, Intent?) -> Unit,
        private val onActivity: (Activity) -> Unit,
    ) {
        fun forwardActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
            onActivityResult(requestCode, resultCode, data)

        fun updateActivity(activity: Activity) = onActivity(activity)
    }

    /**
     * Null until the host activity registers; callers of getPlugin must handle null.
     */
    private var plugin: Plugin? = null

    @JvmStatic
    fun getPlugin(): Plugin? = plugin

    /** Registers the channel by its two entry points; null clears it. */
    @JvmStatic
    fun register(plugin: Plugin?) {
        this.plugin = plugin
    }
}
