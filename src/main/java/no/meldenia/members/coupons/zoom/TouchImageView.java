package no.meldenia.members.coupons.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Image view with pinch zoom and drag for the coupon zoom screen. The zoom is a factor on the
 * image's base fit (its scale type); positions in and out are fractions (0..1) of the image.
 * Touches reach the zoom handling in onTouchEvent, after any OnTouchListener that lets them pass.
 */
public class TouchImageView extends AppCompatImageView {

  private final Matrix imageMatrix = new Matrix();
  private final PointF lastTouch = new PointF();
  private final ScaleGestureDetector scaleDetector;
  /**
   * The view's own scale type is always MATRIX, so the wanted fit is kept here and applied through
   * the matrix.
   */
  private ScaleType baseScaleType = ScaleType.FIT_CENTER;
  private float zoom = 1f;
  private float minZoom = 1f;
  private float maxZoom = 3f;
  private float translateX;
  private float translateY;

  public TouchImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // setImageMatrix only affects drawing under the MATRIX scale type; zoom and drag both work
    // through it.
    super.setScaleType(ScaleType.MATRIX);
    scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
  }

  public void setMaxZoom(float maxZoom) {
    this.maxZoom = maxZoom;
  }

  public void setMinZoom(float minZoom) {
    this.minZoom = minZoom;
  }

  /**
   * The point of the image at the centre of the view; the image centre when there is no image.
   */
  public PointF getScrollPosition() {
    Drawable drawable = getDrawable();
    if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
      return new PointF(0.5f, 0.5f);
    }
    // E.g. view 1000 wide, image 500 wide, fit 2, zoom 1, translateX 0: (500 - 0) / (500 * 2) =
    // 0.5.
    float scale = baseScale() * zoom;
    return new PointF((getWidth() / 2f - translateX) / (drawable.getIntrinsicWidth() * scale),
        (getHeight() / 2f - translateY) / (drawable.getIntrinsicHeight() * scale));
  }

  /**
   * Sets the base fit, the zoom (kept between the min and max zoom) and puts the image point
   * (focusX, focusY) at the centre of the view, as far as the image edges allow.
   */
  public void zoomTo(float scale, float focusX, float focusY, ScaleType scaleType) {
    baseScaleType = scaleType;
    // Clamped; when minZoom is above maxZoom the result is minZoom.
    zoom = Math.max(minZoom, Math.min(maxZoom, scale));
    Drawable drawable = getDrawable();
    if (drawable != null) {
      float imageScale = baseScale() * zoom;
      // E.g. view 1000 wide, image 500 wide at scale 2, focusX 0.5: 500 - 0.5 * 1000 = 0, the
      // whole width shown.
      translateX = getWidth() / 2f - focusX * drawable.getIntrinsicWidth() * imageScale;
      translateY = getHeight() / 2f - focusY * drawable.getIntrinsicHeight() * imageScale;
    }
    // applyMatrix then clamps the translation, so a focus near an edge ends up off centre.
    applyMatrix();
  }

  /**
   * True when the touch falls on the shown image, not on the empty space around it.
   */
  public boolean isTouchOnImage(MotionEvent event) {
    return imageBounds().contains(event.getX(), event.getY());
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    // Called by the super constructor too, before the fields exist.
    if (scaleDetector != null) {
      resetZoom();
    }
  }

  @Override
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    // A new size drops the user's zoom and drag.
    resetZoom();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Every event goes to the detector first, so isInProgress below reflects this event.
    scaleDetector.onTouchEvent(event);
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        lastTouch.set(event.getX(), event.getY());
        break;
      case MotionEvent.ACTION_MOVE:
        // Drags only with one finger and no pinch going on.
        if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
          translateX += event.getX() - lastTouch.x;
          translateY += event.getY() - lastTouch.y;
          applyMatrix();
        }
        // Tracked on every move, also during a pinch, so a drag after it measures from the latest
        // finger position.
        lastTouch.set(event.getX(), event.getY());
        break;
      default:
        break;
    }
    // Consuming ACTION_DOWN is what makes the later events of the gesture arrive here.
    return true;
  }

  private void resetZoom() {
    zoom = 1f;
    Drawable drawable = getDrawable();
    if (drawable != null) {
      float scale = baseScale();
      // Centres the image at zoom 1. E.g. view 1000 wide, image 400 wide at scale 2: (1000 - 800)
      // / 2 = 100.
      translateX = (getWidth() - drawable.getIntrinsicWidth() * scale) / 2f;
      translateY = (getHeight() - drawable.getIntrinsicHeight() * scale) / 2f;
    }
    applyMatrix();
  }

  /**
   * The scale at zoom 1: CENTER shows the image pixels as they are, CENTER_INSIDE shrinks a larger
   * image to fit, any other type fits the image to the view.
   */
  private float baseScale() {
    Drawable drawable = getDrawable();
    if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
        || getWidth() == 0 || getHeight() == 0) {
      // Also keeps the fit below from dividing by zero before the view is measured.
      return 1f;
    }
    // E.g. view 1000x800, image 500x200: min(2, 4) = 2, so the width fills the view.
    float fit = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
        (float) getHeight() / drawable.getIntrinsicHeight());
    if (baseScaleType == ScaleType.CENTER) {
      return 1f;
    } else if (baseScaleType == ScaleType.CENTER_INSIDE) {
      // Never enlarges; a smaller image keeps scale 1.
      return Math.min(1f, fit);
    }
    return fit;
  }

  /**
   * Keeps the image from leaving empty space on a side where it is larger than the view, and
   * centres it on a side where it is smaller.
   */
  private void applyMatrix() {
    Drawable drawable = getDrawable();
    if (drawable != null) {
      float scale = baseScale() * zoom;
      translateX = limitTranslation(translateX, getWidth(), drawable.getIntrinsicWidth() * scale);
      translateY = limitTranslation(translateY, getHeight(), drawable.getIntrinsicHeight() * scale);
      // Scale first, then translate, so the translation is in view pixels and not scaled with the
      // image.
      imageMatrix.setScale(scale, scale);
      imageMatrix.postTranslate(translateX, translateY);
    } else {
      imageMatrix.reset();
    }
    setImageMatrix(imageMatrix);
  }

  private static float limitTranslation(float translation, float viewSize, float contentSize) {
    if (contentSize <= viewSize) {
      // E.g. view 1000, content 800: translation 100, centred.
      return (viewSize - contentSize) / 2f;
    }
    // E.g. view 1000, content 1500: translation kept between -500 and 0.
    return Math.max(viewSize - contentSize, Math.min(0f, translation));
  }

  private RectF imageBounds() {
    RectF bounds = new RectF();
    Drawable drawable = getDrawable();
    if (drawable != null) {
      bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
      // The image's rectangle on screen. With no image the rect stays empty, and an empty RectF
      // contains no point.
      imageMatrix.mapRect(bounds);
    }
    return bounds;
  }

  private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    /**
     * Scales around the gesture's focus point, within the min and max zoom.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      float newZoom = Math.max(minZoom, Math.min(maxZoom, zoom * detector.getScaleFactor()));
      // The factor actually applied after clamping; at the zoom limit it is 1 and nothing moves.
      float factor = newZoom / zoom;
      // Keeps the view point under the fingers fixed. E.g. focus 400, translate 100, factor 2: 400
      // - 300 * 2 = -200.
      translateX = detector.getFocusX() - (detector.getFocusX() - translateX) * factor;
      translateY = detector.getFocusY() - (detector.getFocusY() - translateY) * factor;
      zoom = newZoom;
      applyMatrix();
      return true;
    }
  }
}
