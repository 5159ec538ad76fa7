/*
 * Extends ImageView with two behaviours the browser activity drives. After enable(), pinches grow
 * or shrink the image through its own matrix. transformOut animates the whole view onto the
 * thumbnail rectangle given earlier by setOriginalInfo, then notifies the listener.
 * setOriginalInfo must come first, or the target rectangle is all zeros.
 */
package com.bellenix.react_native_photobrowsery.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A page's photo: pinch zoom once enable() is called, and the zoom-out onto its thumbnail that
 * closes the browser.
 */
public class PhotoView extends ImageView {

    /**
     * The mode that transformOut reports when the photo has reached its thumbnail.
     */
    public static final int STATE_TRANSFORM_OUT = 2;

    public interface TransformListener {
        void onTransformComplete(int mode);
    }

    private ScaleGestureDetector scaleDetector;
    /**
     * Null until the first pinch; from then on it is the fitted image matrix with every pinch step
     * post-multiplied onto it.
     */
    private Matrix zoomMatrix;
    // 相对于适配大小的缩放倍数
    private float zoom = 1;
    private int originalWidth;
    private int originalHeight;
    private int originalLocationX;
    private int originalLocationY;
    private TransformListener transformListener;

    public PhotoView(Context context) {
        super(context);
    }

    /**
     * Switches on pinch zoom about the fingers' focus, never below the fitted size.
     */
    public void enable() {
        // Each call makes a new detector; zoom and zoomMatrix carry over.
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (zoomMatrix == null) {
                    // Starts from the fitted image the scale type shows.
                    zoomMatrix = new Matrix(getImageMatrix());
                    // setImageMatrix only takes effect in MATRIX mode; other scale types recompute
                    // the matrix themselves.
                    setScaleType(ScaleType.MATRIX);
                }
                // Keeps zoom from dropping under 1: at zoom 2, a factor of 0.4 is raised to 0.5,
                // bringing zoom back to exactly 1.
                float factor = Math.max(detector.getScaleFactor(), 1 / zoom);
                zoom *= factor;
                // Scaling about the focus keeps the spot between the fingers in place.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(zoomMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without enable(), every event goes straight to ImageView, so taps and long presses work
        // as usual.
        if (scaleDetector != null) {
            scaleDetector.onTouchEvent(event);
            if (event.getPointerCount() > 1) {
                // A second finger makes it a pinch: the pager keeps off, and no tap or long press
                // follows.
                getParent().requestDisallowInterceptTouchEvent(true);
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                // Sending a cancel through ImageView's own handling clears its pressed state and
                // any pending long press.
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The thumbnail's rectangle on screen, in px.
     */
    public void setOriginalInfo(int width, int height, int locationX, int locationY) {
        originalWidth = width;
        originalHeight = height;
        originalLocationX = locationX;
        originalLocationY = locationY;
    }

    public void setOnTransformListener(TransformListener listener) {
        transformListener = listener;
    }

    /**
     * Scales and moves the photo, pivoted at its top-left corner, onto the thumbnail's rectangle,
     * then reports STATE_TRANSFORM_OUT.
     */
    public void transformOut() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // A top-left pivot keeps the view's corner where the translation puts it, so the end
        // rectangle lines up with the thumbnail.
        setPivotX(0);
        setPivotY(0);
        // Scale is thumbnail size over view size, e.g. 200 px into a 1080 px wide view gives
        // 0.185. The current translation is added back because the screen location already
        // includes it.
        animate().scaleX(originalWidth * 1f / getWidth()).scaleY(originalHeight * 1f / getHeight())
                .translationX(originalLocationX - location[0] + getTranslationX())
                .translationY(originalLocationY - location[1] + getTranslationY())
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (transformListener != null) {
                            transformListener.onTransformComplete(STATE_TRANSFORM_OUT);
                        }
                    }
                })
                .start();
    }
}
