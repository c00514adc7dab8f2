/*
 * Shows a coupon graphic full screen in an immersive window, where it can be zoomed and closed by
 * the close button, a tap on the root, or a touch outside the image. createIntent passes the
 * graphic as a serializable extra. Loading, touch handling and the close button are set up in the
 * first pre-draw pass, after layout. Picasso loads the bitmap into a Target held as the image
 * view's tag. On success, portrait mode zooms the graphic to fill 70% of the screen height and
 * fades it in. A missing path or a failed load shows a toast and finishes.
 */
package no.meldenia.members.coupons.zoom;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import no.meldenia.members.R;
import no.meldenia.members.analytics.UsageTrackerFacade;
import no.meldenia.members.domain.Graphic;
import no.meldenia.members.utils.CoopLogger;

public class CouponZoomActivity extends AppCompatActivity {

	private static final String EXTRA_COUPON_GRAPHIC = "EXTRA_COUPON_GRAPHIC";
	/**
	 * Upper zoom limit, restored after each programmatic zoom in applyZoom.
	 */
	private static final float MAX_ZOOM = 4.0f;
	/**
	 * Share of the screen height that the graphic's height fills on first display, as used by
	 * computeInitialZoom.
	 */
	private static final float FRACTION_SCREEN_TO_ZOOM = 0.7f;

	private FrameLayout rootLayout;
	private TouchImageView zoomImage;
	private ImageView closeButton;
	private Graphic graphic;

	public static Intent createIntent(Context context, Graphic graphic) {
		// Rejecting null here means an activity started through this method always carries a
		// graphic extra for readGraphicFromIntent.
		if (graphic == null) {
			throw new IllegalArgumentException("CouponZoomActivity does not handle null Graphic.");
		}
		Intent intent = new Intent(context, CouponZoomActivity.class);
		intent.putExtra(EXTRA_COUPON_GRAPHIC, graphic);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_zoom);
		bindViews();
		setRootClickListener();
		readGraphicFromIntent();
		rootLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener removes itself first, so the setup runs on the first pre-draw only,
				// not on every frame.
				rootLayout.getViewTreeObserver().removeOnPreDrawListener(this);
				loadImage();
				setupTouchListener();
				setupCloseButton();
				return true;
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			setImmersiveMode();
		}
	}

	private void setImmersiveMode() {
		int uiOptions;

		// SYSTEM_UI_FLAG_IMMERSIVE exists only from KitKat on; older versions just hide the
		// navigation and status bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
		} else {
			uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}


	private void bindViews() {
		rootLayout = (FrameLayout) findViewById(R.id.coupon_zoom_root);
		zoomImage = (TouchImageView) findViewById(R.id.coupon_zoom_image);
		closeButton = (ImageView) findViewById(R.id.coupon_zoom_close);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new UsageTrackerFacade(this).trackScreenView("Mine kuponger - detaljer", true);
	}

	private void fadeIn(View view) {
		Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
		fadeIn.setFillAfter(true);
		view.startAnimation(fadeIn);
	}

	private void setRootClickListener() {
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void readGraphicFromIntent() {
		Bundle bundle = getIntent().getExtras();
		graphic = (Graphic) bundle.getSerializable(EXTRA_COUPON_GRAPHIC);
	}

	private void loadImage() {
		if ((graphic != null) && graphic.hasPath()) {
			// Keeping the Target as the view's tag holds a strong reference to it. Picasso holds
			// targets weakly, so an unreferenced one could be collected before a callback arrives.
			zoomImage.setTag(new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					zoomImage.setImageBitmap(bitmap);
					zoomImage.setVisibility(View.VISIBLE);
					applyInitialZoom();
					if (isPortrait()) {
						fadeIn(rootLayout);
					}
				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
					showLoadError();
				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {
				}
			});
			Picasso.with(this).load(graphic.getUrl()).into((Target) zoomImage.getTag());
		} else {
			showLoadError();
		}
	}

	private void showLoadError() {
		Toast.makeText(getBaseContext(), getString(R.string.coupon_image_load_error), Toast.LENGTH_LONG).show();
		finish();
	}

	private void applyInitialZoom() {
		// In landscape, or when the graphic has no known size, the view keeps its default scale.
		if (isPortrait() && graphic.hasSize()) {
			float initialZoom = computeInitialZoom(graphic);
			applyZoom(initialZoom);
		}
	}

	/**
	 * Example: a graphic 400 px wide at zoom 2 becomes 800 px. On a 1080 px wide screen that is
	 * narrower, so CENTER_INSIDE is used and the current horizontal scroll is kept; wider results
	 * use CENTER with x 0. The maximum zoom is raised to the target only for the zoomTo call, then
	 * set back to MAX_ZOOM.
	 */
	private void applyZoom(float zoom) {

		float zoomedWidth = graphic.getWidth() * zoom;
		ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;
		PointF scrollPosition = zoomImage.getScrollPosition();
		float centerX = 0;
		if (zoomedWidth < getScreenWidth()) {
			scaleType = ImageView.ScaleType.CENTER_INSIDE;
			centerX = scrollPosition.x;
		}

		zoomImage.setMaxZoom(zoom);
		zoomImage.zoomTo(zoom, centerX, scrollPosition.y, scaleType);
		zoomImage.setMaxZoom(MAX_ZOOM);
	}

	private boolean isPortrait() {
		int orientation = getResources().getConfiguration().orientation;
		return orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	private void setupTouchListener() {
		zoomImage.setOnTouchListener((view, motionEvent) -> handleTouch(view, motionEvent));
		zoomImage.setMinZoom(1.0f);
	}

	private boolean handleTouch(View view, MotionEvent motionEvent) {
		boolean doubleTapped = false;
		// The listener returns true only when this touch finished the activity. Every other touch
		// returns false and passes on to the view's own zoom handling.
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			if (!zoomImage.isTouchOnImage(motionEvent)) {
				finish();
				doubleTapped = true;
			}
		}
		return doubleTapped;
	}

	/**
	 * @return the scale that will zoom the graphic to fill FRACTION_SCREEN_TO_ZOOM of screens height.
	 */
	private float computeInitialZoom(Graphic graphic) {
		float screenHeight = getScreenHeight();
		// Example: on a 1920 px tall screen the target height is 0.7 * 1920 = 1344 px, so a
		// graphic 448 px tall gets a zoom of 3.0.
		float optimalZoomScale = FRACTION_SCREEN_TO_ZOOM * screenHeight;
		new CoopLogger().d("init zoom scale: " + optimalZoomScale / graphic.getHeight());
		return optimalZoomScale / graphic.getHeight();
	}

	private int getScreenHeight() {
		Display display = getWindowManager().getDefaultDisplay();
		// Display.getSize exists only from Honeycomb MR2; older versions use getHeight.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			return display.getHeight();
		} else {
			Point size = new Point();
			display.getSize(size);
			return size.y;
		}
	}

	private int getScreenWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.x;
	}

	private void onCloseClicked(View view) {
		finish();
	}

	private void setupCloseButton() {
		closeButton.setOnClickListener(v -> onCloseClicked(v));
		closeButton.setContentDescription(getString(R.string.accessibility_zoom_close));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateBackground();
	}

	private void updateBackground() {
		// Portrait uses the transparent background colour and landscape the solid one, applied to
		// the image view.
		int colorResource = isPortrait() ? R.color.zoom_background_transparent : R.color.zoom_background_solid;
		int color = android.support.v4.content.ContextCompat.getColor(this, colorResource);
		zoomImage.setBackgroundColor(color);

	}
}
