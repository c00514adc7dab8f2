/*
 * Connects Flutter to a native web view screen: commands arrive on a method channel and events go
 * back on an event channel. startWebView decodes a JSON config and launches WebViewActivity with a
 * chosen transition. loadNewUrl and closeWebView reach the screen that is already open through
 * local broadcasts instead of starting a new one. Events are delivered only while Flutter listens,
 * because onListen sets the sink and onCancel clears it.
 */
package no.meldenia.app2020.webview

import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import anim.AnimRes
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.serialization.json.Json
import no.meldenia.app2020.MainActivity

class WebViewPlugin(private val activity: MainActivity, private val messenger: BinaryMessenger) {
    private val tag = "GenericWebViewLauncher"

    private val commandChannelName = "no.meldenia/webviewCommands"
    private val eventChannelName = "no.meldenia/webviewEvents"

    /**
     * Written only by the stream handler registered in init.
     */
    private var eventSink: EventChannel.EventSink? = null

    init {
        EventChannel(messenger, eventChannelName).setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arg: Any?, sink: EventChannel.EventSink?) {
                eventSink = sink
            }

            override fun onCancel(arg: Any?) {
                eventSink = null
            }
        })

        MethodChannel(messenger, commandChannelName).setMethodCallHandler { call, result ->
            handleMethodCall(call, result)
        }
    }

    private fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            when (call.method) {
                "startWebView" -> {
                    val jsonString = call.arguments as String
                    val config = Json.decodeFromString(WebviewConfig.serializer(), jsonString)
                    activity.startActivity(WebViewActivity.newIntent(activity, messenger, config))
                    // Comparing with false means both true and null choose the fade-in enter
                    // animation; only an explicit false uses the plain one.
                    if (config.fadeIn != false) {
                        activity.overridePendingTransition(AnimRes.fadeInEnter, AnimRes.exit)
                    } else {
                        activity.overridePendingTransition(AnimRes.enter, AnimRes.exit)
                    }
                    result.success(true)
                }

                "loadNewUrl" -> {
                    val jsonString = call.arguments as String
                    val config = Json.decodeFromString(WebviewConfig.serializer(), jsonString)
                    val intent = Intent("ACTION_NEW_URL")
                    // Whatever receives ACTION_NEW_URL reads the decoded config from the CONFIG
                    // extra.
                    intent.putExtra("CONFIG", config)
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
                    result.success(true)
                }

                "closeWebView" -> {
                    val intent = Intent("ACTION_CLOSE")
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
                    result.success(true)
                }

                else -> result.notImplemented()
            }
        } catch (e: Exception) {
            // Any failure, such as a non-String argument or bad JSON, is logged and reported to
            // Flutter as false rather than as a channel error.
            Log.e(tag, "Handler failed for call method ${call.method}", e)
            result.success(false)
        }
    }

    /**
     * Null data is dropped, and so is any data sent while no listener is attached.
     */
    fun sendEvent(data: String?) {
        data?.let {
            eventSink?.success(it)
        }
    }
}
