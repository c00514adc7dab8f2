/*
 * Shows four digit icons that mirror an invisible 1x1 numeric EditText holding the typed PIN. Each
 * text change in that field copies its content to pinCode, updates the icons and passes the code
 * to the registered listener. resetPinCode and showPinMask set acceptInput to false so they can
 * rewrite the field without these effects. Focus on the view is handed to the hidden field and
 * brings up the soft keyboard. Separate animator builders make the icons bounce in a repeating
 * staggered wave or slide toward the horizontal centre.
 */
package no.meldenia.members.payment.onboarding

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.support.constraint.ConstraintLayout
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import kotlinx.android.synthetic.main.payment_pincode.view.*
import no.meldenia.members.R

class PinCodeView : ConstraintLayout {
    /**
     * Holds 0 to 4 characters while typing, because of the field's length filter, or "...." after
     * showPinMask; refreshIcons reads only its length.
     */
    var pinCode = ""
        private set

    /**
     * Starts as a no-op, so text changes made before setPinCodeListener is called reach no one.
     */
    private var pinCodeListener: (String) -> Unit = {}

    private lateinit var layout: ConstraintLayout
    private var errorMode = false

    /**
     * Takes effect at once: entered positions switch between enteredIcon and errorIcon, and empty
     * positions keep notEnteredIcon.
     */
    fun setIsErrorMode(isError: Boolean) {
        errorMode = isError
        refreshIcons()
    }

    fun getIsInErrorMode(): Boolean = errorMode

    /**
     * Checked each time the bounce set ends; while true the set restarts itself, so
     * stopBounceAnimation clears it to end the loop.
     */
    private var bouncing = true
    private lateinit var bouncer: AnimatorSet

    /**
     * Defaults, replaced by resource IDs from XML attributes when the view is inflated with an
     * AttributeSet.
     */
    private var notEnteredIcon = R.drawable.ic_pin_not_entered_24dp
    private var enteredIcon = R.drawable.ic_pin_entered_24dp
    private var errorIcon = R.drawable.ic_pin_error_24dp

    /**
     * While false, the hidden field's watcher ignores text changes, so a programmatic clear
     * neither overwrites pinCode nor notifies the listener.
     */
    private var acceptInput = true

    private lateinit var hiddenPinCodeView: EditText

    /**
     * Code-only construction keeps the default icons.
     */
    constructor(context: Context) : super(context) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateLayout(context)
        setIcons(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateLayout(context)
        setIcons(attrs)
    }

    private fun inflateLayout(context: Context) {
        // Passing this as the root makes the inflated views children of this view. The digit and
        // holder references depend on that, so this runs before refreshIcons and setupHiddenInput.
        layout = LayoutInflater.from(context).inflate(R.layout.payment_pincode, this) as ConstraintLayout
        refreshIcons()
        setupHiddenInput()
    }

    /**
     * Gives callers direct access to the field that actually holds the typed digits.
     */
    fun getHiddenTextViewReference(): EditText = hiddenPinCodeView

    private fun setIcons(attrs: AttributeSet) {
        // An attribute missing from the XML leaves the current default icon unchanged. recycle
        // releases the typed array, so all reads must come before it.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PinCodeView)
        notEnteredIcon = typedArray.getResourceId(2, notEnteredIcon)
        enteredIcon = typedArray.getResourceId(0, enteredIcon)
        errorIcon = typedArray.getResourceId(1, errorIcon)
        typedArray.recycle()
        refreshIcons()
    }

    fun showKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Focus has to be on the hidden field first, because showSoftInput targets that view.
        hiddenPinCodeView.requestFocus()
        imm.showSoftInput(hiddenPinCodeView, InputMethodManager.SHOW_FORCED)
    }

    /**
     * Focus that lands on the container is handed to the hidden field, and the keyboard is
     * requested only when isKeyboardVisible reports it hidden.
     */
    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (focused) {
            hiddenPinCodeView.requestFocus()
            if (!isKeyboardVisible()) {
                showKeyboard()
            }
        }
    }

    // A 1x1 numeric field receives the typed digits; the digit icons only mirror its length.
    private fun setupHiddenInput() {
        hiddenPinCodeView = EditText(context).apply {
            layoutParams = ViewGroup.LayoutParams(1, 1)
            // The numeric password variation gives a digit keyboard and hides the characters, and
            // the length filter caps the PIN at four.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(4))

            addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // onTextChanged receives the full new text, so pinCode is replaced, not
                    // appended. For example, deleting from "123" yields "12" and the third icon
                    // drops back.
                    if (acceptInput) {
                        pinCode = s.toString()
                        refreshIcons()
                        pinCodeListener(pinCode)
                    }
                }

                override fun afterTextChanged(s: Editable) {}

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            })
        }
        // holder comes from the inflated layout, so this must run after inflateLayout.
        holder.addView(hiddenPinCodeView)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The hidden field is toggled too, since it is the view that receives input.
        hiddenPinCodeView.isEnabled = enabled
    }

    /**
     * With the default argument the clear is silent. Passing false lets the watcher see the empty
     * text, so the listener receives "" and the icons refresh. The finally block reopens input in
     * either case.
     */
    fun resetPinCode(notAcceptingInput: Boolean = true) {
        acceptInput = !notAcceptingInput

        try {
            pinCode = ""
            hiddenPinCodeView.setText("", TextView.BufferType.EDITABLE)
        } finally {
            acceptInput = true
        }
    }

    /**
     * Four placeholder characters highlight every icon while the field itself is emptied silently.
     * The next typed digit then replaces the mask with a one-character code.
     */
    fun showPinMask() {
        acceptInput = false

        try {
            pinCode = "...."
            refreshIcons()
            hiddenPinCodeView.setText("", TextView.BufferType.EDITABLE)
        } finally {
            acceptInput = true
        }
    }

    fun setPinCodeListener(listener: (String) -> Unit) {
        pinCodeListener = listener
    }

    fun startBounceAnimation() {
        bouncing = true
        val bounce1 = createBounceAnimator(digit1)
        val bounce2 = createBounceAnimator(digit2)
        val bounce3 = createBounceAnimator(digit3)
        val bounce4 = createBounceAnimator(digit4)

        // play(x).after(delay) starts the icons at 100, 200, 300 and 400 ms. Each runs 700 ms, so
        // one wave ends about 1100 ms in, and the end listener starts the next while bouncing is
        // true.
        bouncer = AnimatorSet()
        bouncer.play(bounce1).after(100.toLong())
        bouncer.play(bounce2).after(200.toLong())
        bouncer.play(bounce3).after(300.toLong())
        bouncer.play(bounce4).after(400.toLong())
        bouncer.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (bouncing) {
                    bouncer.start()
                }
            }
        })
        bouncer.start()
    }

    fun stopBounceAnimation(restoreImmediate: Boolean = false) {
        // Does nothing unless a bounce set exists and is running. bouncing is cleared before
        // cancel because cancel also fires onAnimationEnd, which then no longer restarts the set.
        // Without restoreImmediate the current wave finishes and the icons return to 0 by
        // themselves.
        if (::bouncer.isInitialized && bouncer.isRunning) {
            bouncing = false
            if (restoreImmediate) {
                bouncer.cancel()
                digit1.translationY = 0f
                digit2.translationY = 0f
                digit3.translationY = 0f
                digit4.translationY = 0f
            }
        }
    }

    /**
     * Uses this view's current width, so layout must already have run. The caller starts the
     * returned set, and all four icons move at once.
     */
    fun createSlideOutAnimator(): AnimatorSet {
        val animatorSet = AnimatorSet()

        val slideOutAnimations = arrayOf(
                createSlideAnimator(digit1, width),
                createSlideAnimator(digit2, width),
                createSlideAnimator(digit3, width),
                createSlideAnimator(digit4, width)
        )

        animatorSet.playTogether(*slideOutAnimations)
        return animatorSet
    }

    // Moves the view so that its center ends up at the horizontal center of the parent width.
    private fun createSlideAnimator(view: View, parentWidth: Int): Animator {
        // Example: a parent width of 1000, with view left 100 and width 50, gives a centre of 125
        // and a target translation of 500 - 125 = 375.
        val animator = ObjectAnimator.ofFloat(view, "translationX", 0f, (parentWidth / 2 - (view.left + view.width / 2)).toFloat())
        animator.duration = 300
        animator.interpolator = AccelerateDecelerateInterpolator()
        return animator
    }

    private fun createBounceAnimator(view: View): ObjectAnimator {
        // Moves down 30 px and back, and the overshoot interpolator pushes past the end before
        // settling.
        val animator = ObjectAnimator.ofFloat(view, "translationY", 0.0f, 30.0f, 0.0f)
        animator.interpolator = OvershootInterpolator()
        animator.duration = 700
        return animator
    }

    // The keyboard counts as shown when it covers more than 15% of the root view's height.
    private fun isKeyboardVisible(): Boolean {
        val rectangle = Rect()
        val contentView = rootView
        val contentViewTop = contentView.height
        getWindowVisibleDisplayFrame(rectangle)
        // Example: a root height of 2000 and a visible frame bottom of 1200 leave 800 covered,
        // which is above 300, so the keyboard counts as shown.
        return contentViewTop - rectangle.bottom > contentViewTop * 0.15
    }

    private fun refreshIcons() {
        // Position n uses the highlight icon once the code has at least n characters; for example,
        // length 2 gives two highlighted and two empty icons.
        val pinLength = pinCode.length
        val highlight = if (errorMode) errorIcon else enteredIcon
        val lowlight = notEnteredIcon

        digit1.setImageResource(if (pinLength >= 1) highlight else lowlight)
        digit2.setImageResource(if (pinLength >= 2) highlight else lowlight)
        digit3.setImageResource(if (pinLength >= 3) highlight else lowlight)
        digit4.setImageResource(if (pinLength >= 4) highlight else lowlight)
    }
}
