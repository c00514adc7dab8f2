/*
 * Shows one related offer inside an offer's details. The constructor inflates the item layout into
 * this ConstraintLayout, and bind then fills in the name, the optional description and the image
 * from a MyOfferDetailsRelatedOffer. bind must run after construction, because it looks up child
 * views that only exist once inflation has attached them.
 */
package no.meldenia.members.my_offers.offer_details.views

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import no.meldenia.members.R
import no.meldenia.members.domain.offer.MyOfferDetailsRelatedOffer

class RelatedOfferView(context: Context) : ConstraintLayout(context) {
  init {
    this.init(context)
  }

  private fun init(context: Context) {
    val inflater = LayoutInflater.from(context)
    // Passing true attaches the inflated children to this view, which is what lets bind find them
    // with findViewById.
    inflater.inflate(R.layout.view_related_offer, this as ViewGroup, true)
  }

  fun bind(relatedOffer: MyOfferDetailsRelatedOffer) {
    val titleTextView: TextView = findViewById(R.id.relatedOfferNameTextView)
    titleTextView.text = relatedOffer.name

    // The description view only becomes visible here; a null description hides it.
    if (relatedOffer.description != null) {
      val descriptionView: TextView = findViewById(R.id.relatedOfferDescriptionView)
      // Setting VISIBLE here undoes a GONE left behind by an earlier bind whose description was
      // null.
      descriptionView.visibility = VISIBLE
      val descriptionTextView: TextView = findViewById(R.id.relatedOfferDescriptionView)
      descriptionTextView.text = relatedOffer.description
    } else {
      findViewById<TextView>(R.id.relatedOfferDescriptionView).visibility = GONE
    }

    loadImage(relatedOffer.graphic.url)
  }

  private fun loadImage(url: String) {
    val imageView: ImageView = findViewById(R.id.relatedOfferImageView)
    // Picasso loads the url in the background and sets the image on the view once it arrives.
    Picasso.with(context).load(url).into(imageView)
  }
}
