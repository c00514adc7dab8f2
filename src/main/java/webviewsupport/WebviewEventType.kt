package webviewsupport

/**
 * What happened in the web view screen, sent to Flutter in WebviewEvent.eventType.
 */
enum class WebviewEventType {
    /**
     * key() derives from name, so renaming a constant changes what Dart receives:
     * InternalUrlOpened gives "internalUrlOpened".
     */
    InternalUrlWillOpen,
    InternalUrlOpened,
    ExternalUrlOpened,
    MainUrlFailed,
    WebviewClosed;

    /** The name as the Dart side spells it: the first letter in lower case. */
    fun key(): String = name.replaceFirstChar { it.lowercase() }
}
