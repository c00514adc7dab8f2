/*
 * OfferView is a card that shows one offer: its name, its deal text, an image that Picasso
 * delivers to the view itself as a Target, a price tag, and an optional looping click hint.
 * Callers first hand in the child views through the init methods and set the public lateinit
 * properties. Only then may they call bindDealInfo, bindDealTag or enableClickAnimationHint, since
 * those read the fields and fail if any is unset. A tap on the inner card bundles the offer and
 * its views for offerClickListener. enableClickAnimationHint and disableClickAnimation share
 * isClickAnimationShowing with the animation listeners, which is how the bounce loop gets stopped.
 */
package no.meldenia.members.my_offers.offer.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.BounceInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import no.meldenia.members.R
import no.meldenia.members.domain.Features
import no.meldenia.members.domain.offer.MyOffer
import no.meldenia.members.domain.offer.MyOfferDealTagMainTag
import no.meldenia.members.domain.offer.OfferPriceFormatter
import no.meldenia.members.domain.offer.PriceTagComponentLayoutScheme
import no.meldenia.members.my_offers.offer.config.OfferFractionLayoutHelperListener
import no.meldenia.members.my_offers.offer.list.OfferClickListener
import no.meldenia.members.my_offers.offer.views.price_tag.PriceTagView

open class OfferView(

        context: Context

) : CardView(context), OfferFractionLayoutHelperListener, View.OnClickListener, OfferPriceTagVisibilityUpdater, Target {

        /**
         * Read by bindDealInfo, loadGraphic, bindDealTag and onClick, so it must be assigned
         * before any of them runs.
         */
        lateinit var myOffer: MyOffer
        lateinit var myOfferDealTagMainTag: MyOfferDealTagMainTag
        lateinit var priceTagComponentLayoutScheme: PriceTagComponentLayoutScheme
        /**
         * Receives the transition package from onClick; it must be set before the inner card can
         * be tapped.
         */
        lateinit var offerClickListener:OfferClickListener
        lateinit var offerPriceFormatter : OfferPriceFormatter

        /**
         * Passed to the price tag by bindDealTag, so set it through setDetailsView or bindDealInfo
         * before binding the tag.
         */
        private var isDetailsView = false
        /**
         * Set true by enableClickAnimationHint and false by disableClickAnimation; the scale
         * listeners check it before starting the next phase, so clearing it ends the bounce loop.
         */
        private var isClickAnimationShowing: Boolean = false


        private lateinit var priceTagView: PriceTagView
        /**
         * Only created on the RADAR path; disableClickAnimation tests whether it is initialized to
         * decide whether to remove the blip or cancel the bounce.
         */
        private lateinit var radarBlipView: View
        private lateinit var viewToBeAnimated: View
        private lateinit var offerView: CardView
        private lateinit var offerContainer: ConstraintLayout

        private lateinit var offerNameTextView: TextView
        private lateinit var offerDescriptionTextView: TextView
        private lateinit var offerImageView: ImageView

        /**
         * Caps the image height at this multiple of its width in calculateImageViewDimensions.
         */
        private val HEIGHT_RESTRICTION: Double = 1.5

        fun setDetailsView(isDetailsView: Boolean){
                this.isDetailsView = isDetailsView
        }

        fun initPriceTagView(priceTagView: PriceTagView) {
                this.priceTagView = priceTagView
        }

        fun initDealInfoViews(offerNameTextView : TextView,
                              offerDescriptionTextView: TextView,
                              offerImageView: ImageView) {
                this.offerNameTextView = offerNameTextView
                this.offerDescriptionTextView = offerDescriptionTextView
                this.offerImageView = offerImageView
        }

        fun initContainers(offerView: CardView,
                           offerContainer:ConstraintLayout
        ) {
                this.offerView = offerView
                // Clicks are taken from the inner card passed in here, not from this view itself.
                this.offerView.setOnClickListener(this)
                this.offerContainer = offerContainer
        }


        /**
         * The text goes to the views passed here, but loadGraphic and onBitmapLoaded write to the
         * offerImageView field from initDealInfoViews, so callers normally pass the same views to
         * both methods.
         */
        fun bindDealInfo(isDetailsView: Boolean,
                         offerNameTextView: TextView,
                         offerDescriptionTextView: TextView,
                         offerImageView: ImageView) {
                this.isDetailsView = isDetailsView
                offerNameTextView.setText(myOffer.name)
                offerDescriptionTextView.setText(myOffer.dealText)
                loadGraphic()


                // transitionName exists only from API 21; the fixed name lets a shared element
                // transition match this image with its counterpart.
                if(Build.VERSION.SDK_INT >= 21) {
                        offerImageView.transitionName = "offerImageView"
                }
        }

        /**
         * When the graphic has no path, any pending load is cancelled and the image view is
         * cleared.
         */
        private fun loadGraphic() = myOffer.dealGraphic.let {
                // The load targets this view, so the bitmap arrives in onBitmapLoaded rather than
                // going straight into an ImageView.
                if (it.hasPath())
                        Picasso.with(context)
                        .load(it.url)
                        .into(this@OfferView)
                else {
                        // Cancelling first stops a bitmap from an earlier load from landing after
                        // the image has been cleared.
                        Picasso.with(context).cancelRequest(this@OfferView)
                        offerImageView.setImageDrawable(null)
                }
        }


        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                offerImageView.setImageBitmap(bitmap)
                // Visibility is set only here, so an image view that starts hidden stays hidden
                // until a load succeeds.
                offerImageView.visibility = View.VISIBLE

        }

        /**
         * Failure and placeholder are ignored, so the image view keeps whatever it showed before.
         */
        override fun onBitmapFailed(errorDrawable: Drawable?) {}

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}


        fun bindDealTag() = priceTagView
                .bind(isDetailsView,myOffer.myOfferDealTag,
                        myOffer.config.priceTagComponentGroupConfig,myOffer.recycle
                )


        /**
         * Packs the offer, the container, the image, the two text views and this card, so the
         * listener has the views it needs to build a transition.
         */
        override fun onClick(v: View) {

                val otp : OfferTransitionPackage = OfferTransitionPackage(myOffer, offerContainer, offerImageView, offerNameTextView, offerDescriptionTextView, this)
                offerClickListener.onOfferClicked(otp)
        }


        fun enableClickAnimationHint(clickAnimationHint: Features.MyOffersClickAnimation, viewToBeAnimated: View) {

                this.viewToBeAnimated = viewToBeAnimated

                // RADAR has to wait for layout to know the image size, while BOUNCE starts at
                // once. Any other value starts nothing, but the flag below is still set.
                when(clickAnimationHint) {

                        Features.MyOffersClickAnimation.RADAR -> {
                                addViewTreeObserverOnImageView()
                        }
                        Features.MyOffersClickAnimation.BOUNCE -> {
                                createAndStartScaleAnimation(viewToBeAnimated)
                        }
                    else -> {}
                }

                isClickAnimationShowing = true

        }

        private fun addViewTreeObserverOnImageView() {

                val offerImageViewViewTreeObserver: ViewTreeObserver = offerImageView.viewTreeObserver

                // If the observer is no longer alive, no listener is added and no blip is ever
                // created.
                if (offerImageViewViewTreeObserver.isAlive) {
                        offerImageViewViewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                        // The listener removes itself on the first layout pass, so
                                        // only one blip is added.
                                        offerImageView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                        // For example, a 300×200 image gives a 200×200 blip.
                                        val minimumDimensionOfImageView = Math.min(offerImageView.width, offerImageView.height)
                                        createAndShowLottieAnimation(minimumDimensionOfImageView)
                                }
                        })
                }
        }

        private fun createAndShowLottieAnimation(lottieAnimationSize: Int) {

                // The view is inflated with no parent, so its layout params are set by hand below.
                radarBlipView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.view_offer_radar_blip, null)

                val lottieParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                lottieParams.height = lottieAnimationSize
                lottieParams.width = lottieAnimationSize
                radarBlipView.layoutParams = lottieParams
                val myLayout = findViewById<ConstraintLayout>(R.id.container)
                // The view must be added before clone, so that the cloned set includes it.
                myLayout.addView(radarBlipView)
                val constraintSet = ConstraintSet()
                constraintSet.clone(findViewById<ConstraintLayout>(R.id.container))
                // A target id of 0 is ConstraintSet.PARENT_ID. Connecting both START and END to
                // the container centres the blip horizontally.
                constraintSet.connect(radarBlipView.id, ConstraintSet.TOP, 0, ConstraintSet.TOP, calculateTopMarginForAnimation(lottieAnimationSize))
                constraintSet.connect(radarBlipView.id, ConstraintSet.END, findViewById<ConstraintLayout>(R.id.container).id, ConstraintSet.END)
                constraintSet.connect(radarBlipView.id, ConstraintSet.START, findViewById<ConstraintLayout>(R.id.container).id, ConstraintSet.START)
                constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.container))
                // Draws the blip above the image and the other children of the container.
                radarBlipView.bringToFront()
        }

        /**
         * Starts from the top margin of R.id.constraintLayout2 and adds half the spare height to
         * centre the blip. For example, margin 16, image height 200 and size 150 give 16 + 25 =
         * 41. Because the size is the smaller image side, it is smaller than the height only for
         * images taller than they are wide.
         */
        private fun calculateTopMarginForAnimation(lottieAnimationSize: Int): Int {
                val constraintLayout = findViewById<ConstraintLayout>(R.id.constraintLayout2)
                var topMargin = (constraintLayout.layoutParams as ViewGroup.MarginLayoutParams).topMargin
                if (lottieAnimationSize < offerImageView.height) {
                        topMargin += (offerImageView.height - lottieAnimationSize) / 2
                }
                return topMargin
        }

        private fun createAndStartScaleAnimation(viewToBeAnimated: View) {

                // Begins the loop: a 1 s pause, a 700 ms shrink, then a 300 ms bounce back,
                // repeating while the flag stays true.
                viewToBeAnimated.startAnimation(createScaleDownAnimation())
        }

        private fun createScaleDownAnimation(): ScaleAnimation {

                // Shrinks from 100% to 95% about the view's centre.
                val scaleDownAnimation = ScaleAnimation(
                        1f, 0.95f,
                        1f, 0.95f,
                        Animation.RELATIVE_TO_SELF, .5f,
                        Animation.RELATIVE_TO_SELF, .5f)

                scaleDownAnimation.duration = 700
                // Applied on each shrink, so every cycle begins with a one-second pause.
                scaleDownAnimation.startOffset = 1000
                scaleDownAnimation.interpolator = FastOutSlowInInterpolator()

                scaleDownAnimation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {}

                        override fun onAnimationEnd(animation: Animation?) {
                                // Each end listener starts the other phase, which is what makes
                                // the pair loop.
                                if (isClickAnimationShowing) {
                                        viewToBeAnimated.startAnimation(createScaleUpAnimation())
                                }
                        }

                        override fun onAnimationRepeat(animation: Animation?) {}
                })

                return scaleDownAnimation
        }

        private fun createScaleUpAnimation(): ScaleAnimation {

                val scaleUpAnimation = ScaleAnimation(
                        0.95f, 1f,
                        0.95f, 1f,
                        Animation.RELATIVE_TO_SELF, .5f,
                        Animation.RELATIVE_TO_SELF, .5f)

                scaleUpAnimation.duration = 300
                // Keeps the full-size end state once the loop stops after a grow phase.
                scaleUpAnimation.fillAfter = true
                scaleUpAnimation.interpolator = BounceInterpolator()

                scaleUpAnimation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {

                        }

                        override fun onAnimationEnd(animation: Animation?) {

                                if (isClickAnimationShowing) {

                                        viewToBeAnimated.startAnimation(createScaleDownAnimation())
                                }
                        }

                        override fun onAnimationRepeat(animation: Animation?) {

                        }
                })

                return scaleUpAnimation
        }


        fun disableClickAnimation() {
                // The flag is cleared before cancelling, so any end callback the cancel triggers
                // does not start another phase.
                isClickAnimationShowing = false
                if (this::radarBlipView.isInitialized) {
                        val myLayout = findViewById<ConstraintLayout>(R.id.container)
                        myLayout.removeView(radarBlipView)
                } else {
                        // viewToBeAnimated is only set by enableClickAnimationHint, so that must
                        // have been called first.
                        viewToBeAnimated.getAnimation()?.cancel()
                }
        }

        // Sizes the image to a half-screen-wide card, keeping its aspect ratio, with the height capped at HEIGHT_RESTRICTION times the width
        fun calculateImageViewDimensions(imageView: ImageView,width: Int?, height: Int?) {

                // Returns without touching the view if either size is missing.
                if (width == null) return
                val width = width.toInt()
                if (height == null) return
                val height = height.toDouble()


                val amountOfOffersPerRow = 2
                val cardViewMargins = resources.getDimension(R.dimen.offer_card_margin)

                val cardViewPaddings = resources.getDimension(R.dimen.offer_card_padding)

                // This is the width of one of two columns, less padding and margin on both sides.
                // For example, on a 1080 px screen with margin 8 and padding 4: 540 − 24 = 516.
                val screenWidth = resources.displayMetrics.widthPixels / amountOfOffersPerRow - (cardViewPaddings * 2 + cardViewMargins * 2)
                // Scales the image's aspect ratio to that width. A 400×800 image at 516 gives
                // 1032, which exceeds 1.5 × 516 = 774, so the height becomes 774.
                val prominentHeight = (height / width * screenWidth ).toInt()


                if (prominentHeight > HEIGHT_RESTRICTION * screenWidth) {
                        imageView.layoutParams.width = screenWidth.toInt()
                        imageView.layoutParams.height = (HEIGHT_RESTRICTION * screenWidth).toInt()
                } else {
                        imageView.layoutParams.width = screenWidth.toInt()
                        imageView.layoutParams.height = prominentHeight
                }
                // Needed so the changed layout params take effect.
                imageView.requestLayout()
        }

        /**
         * Both fraction layout callbacks are no-ops in this class.
         */
        override fun onHideFraction() {}

        override fun onSetFractionFontSize(fontSize: Int) {}



}
