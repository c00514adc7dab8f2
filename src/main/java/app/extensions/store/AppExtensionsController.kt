/*
 * Bridges a Flutter app to native storage and home-screen widgets. The constructor registers an
 * event channel and a method channel on the given messenger, and each incoming
 * "AppExtensionDataMessage" call is handled in a background coroutine. That handler either saves
 * the message's JSON payload through AppExtensionsStore or clears the store, then passes the new
 * data or null to WidgetController. The Dart caller gets true on success or false on any failure.
 * All coroutines are children of one Job, so cancel() stops running work and makes every later
 * call reply false without processing.
 */
package app.extensions.store

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParser
import crash.CrashReporter
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import no.meldenia.app2020.app_extensions.domain.AppExtensionData
import no.meldenia.app2020.widget.WidgetController

private const val TAG = "AppExtensionsController"

class AppExtensionsController(
    val context: Context,
    binaryMessenger : BinaryMessenger
) {

    private val logTag = TAG
    private val methodChannelName = "no.meldenia/commandChannelAppExtensionsSynchronization"
    private val streamChannelName = "no.meldenia.appExtensionsSynchronizer/stream"

    /**
     * Parent of every handler coroutine; once cancelled it is never reset, so the controller
     * cannot resume work after cancel().
     */
    private val scope = Job()

    /**
     * Holds the sink while a Dart listener is subscribed to the stream channel, and null
     * otherwise.
     */
    private var eventSink: EventChannel.EventSink? = null

    init {
        val eventChannel = EventChannel(binaryMessenger, streamChannelName)
        eventChannel.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onCancel(arguments: Any?) {
                setEventSink(null)
            }

            override fun onListen(arguments: Any?, sink: EventChannel.EventSink) {
                setEventSink(sink)
            }
        })

        val methodChannel = MethodChannel(binaryMessenger, methodChannelName)
        methodChannel.setMethodCallHandler {
            methodCall, result -> onMethodCall(methodCall, result)
        }
    }

    private fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        Log.i(logTag, "Received method call : ${methodCall.method}")
        if (scope.isCancelled) {
            Log.w(logTag, "The job has been cancelled. Did user just exit app?")
            result.success(false)
            return
        }
        when (methodCall.method) {
            "AppExtensionDataMessage" -> {
                // Runs on Dispatchers.Default, so this method returns before the reply is known;
                // handleMethodCall sends it later.
                CoroutineScope(Dispatchers.Default + scope).launch {
                    handleMethodCall(methodCall, result)
                }
            }
            else -> {
                // Unknown methods are still answered, with null, so the Dart future completes.
                result.success(null)
            }
        }
    }

    private fun setEventSink(sink: EventChannel.EventSink?) {
        eventSink = sink
    }

    private suspend fun handleMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        try {
            // A non-String argument, or text that is not a JSON object, throws and ends in the
            // catch block with a false reply.
            val jsonMessage = methodCall.arguments as String
            val jsonObject = JsonParser.parseString(jsonMessage).asJsonObject
            val jsonElement = jsonObject.get("AppExtensionData")
            // A JSON null, such as {"AppExtensionData": null}, is not an object and takes the
            // clearing branch; a missing key makes this call throw instead.
            if (jsonElement.isJsonObject) {
                val newData = Gson().fromJson(jsonElement, AppExtensionData::class.java)
                // Data without a profile is treated like no data: the store is cleared and widgets
                // receive null rather than the parsed object.
                if (newData.profile != null) {
                    Log.i(logTag, "Saving new AppExtensionData")
                    AppExtensionsStore.saveData(context, newData)
                    Log.i(logTag, "Calling CoopAppWidgetController on main thread")
                    withContext(Dispatchers.Main) {
                        WidgetController(context).handleNewData(newData)
                    }
                }
                else {
                    Log.i(logTag, "No profile received. Clearing AppExtensionData")
                    AppExtensionsStore.clear(context)
                    Log.i(logTag, "Calling CoopAppWidgetController on main thread")
                    withContext(Dispatchers.Main) {
                        WidgetController(context).handleNewData(null)
                    }
                }
            }
            else {
                Log.i(logTag, "Received EMPTY AppExtensionData ?")
                Log.i(logTag, "Received JSON : $jsonMessage")
                Log.i(logTag, "Clearing AppExtensionData")
                AppExtensionsStore.clear(context)
                Log.i(logTag, "Calling CoopAppWidgetController on main thread")
                withContext(Dispatchers.Main) {
                    WidgetController(context).handleNewData(null)
                }
            }
            // Flutter expects channel replies on the platform thread, hence the switch to Main
            // here and in the catch block.
            withContext(Dispatchers.Main) {
                result.success(true)
            }
        } catch (e: Exception) {
            Log.i(logTag, "Handling of incoming message ${methodCall.method} failed!", e)
            CrashReporter.log("Handling of incoming message ${methodCall.method} failed!", e)
            withContext(Dispatchers.Main) {
                result.success(false)
            }
        }
    }

    /**
     * In-flight handlers stop at their next suspension point and may never reply.
     */
    fun cancel() {
        scope.cancel()
    }
}
