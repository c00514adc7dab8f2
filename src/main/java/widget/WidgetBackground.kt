package widget

import android.content.Context
import app.extensions.store.AppExtensionsController
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import java.util.concurrent.Executors

/**
 * Runs the widget's work while the app is not in front. runInBackgroundFor starts the background
 * Flutter engine, whose Dart isolate fetches the profile again and sends it on the app extensions
 * channel (so it is stored and drawn like data from the app), then runs the block; runInBackground
 * runs work off the main thread; flush ends the engine.
 */
object WidgetBackground {
    private val executor = Executors.newSingleThreadExecutor()

    /** The background engine while it runs. */
    var engine: FlutterEngine? = null
        private set
    private var controller: AppExtensionsController? = null

    @Synchronized
    fun runInBackgroundFor(context: Context, block: () -> Unit) {
        if (engine == null) {
            val backgroundEngine = FlutterEngine(context.applicationContext)
            controller = AppExtensionsController(context.applicationContext, backgroundEngine.dartExecutor.binaryMessenger)
            backgroundEngine.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
            engine = backgroundEngine
        }
        block()
    }

    fun runInBackground(block: () -> Unit) {
        executor.execute(block)
    }

    @Synchronized
    fun flush() {
        controller?.cancel()
        controller = null
        engine?.destroy()
        engine = null
    }
}
