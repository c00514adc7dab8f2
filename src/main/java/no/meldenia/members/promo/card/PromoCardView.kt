/*
 * Base card view that subclasses fill by inflating a layout and assigning the five view fields.
 * bind then sets the texts, the action button and the image, and routes clicks to a
 * PromoCardActionListener. The view is also the Picasso Target, so image load callbacks arrive
 * here, and each one makes the card visible. Subclass construction must finish before bind,
 * because bind reads the lateinit fields.
 */
package no.meldenia.members.promo.card

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import no.meldenia.members.R
import no.meldenia.members.domain.PromoMessage

abstract class PromoCardView(context: Context) : LinearLayout(context), Target, View.OnClickListener {

    lateinit var cardType: PromoMessage.PromoCardType

    lateinit internal var titleView: TextView
    lateinit internal var messageView: TextView
    lateinit internal var imageView: ImageView
    lateinit internal var hideButton: Button
    lateinit internal var actionButton: Button

    private lateinit var listener: PromoCardActionListener

    /**
     * Calling bind before the views are assigned throws on the lateinit fields. A null or empty
     * title or message leaves the layout's existing text and visibility untouched.
     */
    fun bind(
        cardType: PromoMessage.PromoCardType,
        listener: PromoCardActionListener,
        title: String?,
        message: String?,
        actionText: String?,
        actionUrl: String?,
        pictureUrl: String?
    ) {
        this.listener = listener
        this.cardType = cardType
        setClickListeners()

        if (!TextUtils.isEmpty(title)) {
            setTitle(title!!)
        }

        if (!TextUtils.isEmpty(message)) {
            messageView.text = message
        }

        configureActionButton(actionText, actionUrl)

        if (!TextUtils.isEmpty(pictureUrl)) {
            imageView.visibility = VISIBLE

            // Because this view is passed as the target, onPrepareLoad and then onBitmapLoaded or
            // onBitmapFailed receive the images, rather than Picasso filling imageView directly.
            Picasso.with(getContext())
                .load(pictureUrl)
                .placeholder(R.drawable.promo_placeholder)
                .error(R.drawable.promo_error)
                .into(this)
        } else {
            imageView.visibility = GONE
        }
        show()
    }

    private fun setClickListeners() {
        hideButton.setOnClickListener(this)
        actionButton.setOnClickListener(this)
        imageView.setOnClickListener(this)
    }

    /**
     * Dispatch compares view ids, so the three views need distinct ids. A tap on the image reports
     * the same listener callback as the action button.
     */
    override fun onClick(view: View) {
        val id = view.id
        if (id == hideButton.id) {
            onHideButtonClicked()
        } else if (id == actionButton.id) {
            onActionButtonClicked()
        } else if (id == imageView.id) {
            onPromoImageClicked()
        }
    }

    private fun setTitle(title: String) {
        if (TextUtils.isEmpty(title)) {
            titleView.visibility = GONE
        } else {
            titleView.text = title
            titleView.visibility = View.VISIBLE
        }
    }

    private fun configureActionButton(actionTitle: String?, actionUrl: String?) {
        // An empty URL hides the button whatever its title. Otherwise a missing title falls back
        // to the string resource, and a given title is upper-cased in the default locale, so "read
        // more" shows as "READ MORE".
        if (TextUtils.isEmpty(actionUrl)) {
            actionButton.visibility = GONE
        } else {
            actionButton.visibility = View.VISIBLE

            if (TextUtils.isEmpty(actionTitle)) {
                actionButton.text = context.getString(R.string.promo_default_action_title)
            } else {
                actionButton.text = actionTitle!!.toUpperCase()
            }
        }
    }

    private fun onHideButtonClicked() {
        listener.onCardHideButtonClicked()
    }

    private fun onActionButtonClicked() {
        listener.onCardActionButtonClicked()
    }

    private fun onPromoImageClicked() {
        listener.onCardActionButtonClicked()
    }

    fun show() {
        visibility = VISIBLE
    }

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        imageView.setImageBitmap(bitmap)
        show()
    }

    override fun onBitmapFailed(errorDrawable: Drawable) {
        imageView.setImageDrawable(errorDrawable)
        show()
    }

    /**
     * The placeholder drawable is not applied to imageView here; only the card's visibility
     * changes.
     */
    override fun onPrepareLoad(placeHolderDrawable: Drawable) {
        show()
    }
}
