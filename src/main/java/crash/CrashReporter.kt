package crash

import com.crashlytics.android.Crashlytics

/**
 * Reports a handled failure of the Flutter-host parts to crash reporting, with a message that
 * says where it happened.
 */
object CrashReporter {
    fun recordException(message: String, exception: Throwable) {
        Crashlytics.log(message)
        Crashlytics.logException(exception)
    }

    fun log(message: String, exception: Throwable) = recordException(message, exception)

    fun report(message: String, exception: Throwable) = recordException(message, exception)
}
