package webviewsupport

import androidx.annotation.Keep

/**
 * The kind of web view that Flutter asks for; the constant names are the JSON values.
 */
@Keep
enum class WebviewType {
    /**
     * The lower-case names must stay as they are, since renaming one breaks decoding of Flutter's
     * JSON.
     */
    generic,
    coopay,
}
