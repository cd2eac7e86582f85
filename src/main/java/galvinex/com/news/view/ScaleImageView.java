/*
 * Holds one Matrix and a scale relative to the fitted size. fitImage resets both when the image or
 * the view size changes, pinch and drag gestures post changes onto the matrix, and applyMatrix
 * corrects the result's position before showing it. Touches go to the pinch detector first; the
 * tap and drag detector sees them only while no pinch is underway.
 */
package galvinex.com.news.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image shown whole in the view, zoomed with two fingers (up to MAX_SCALE) and moved with one
 * while zoomed. After each change it tells the edge listener whether the image touches the left or
 * right edge of the view, so that a pager can take the swipe.
 */
public class ScaleImageView extends ImageView {
    private static final float MAX_SCALE = 3f;
    private final Matrix matrix = new Matrix();
    /**
     * Product of all pinch factors taken since the last fit; 1 is the fitted size.
     */
    private float scale = 1f;
    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;
    private OnSingleTapListener onSingleTapListener;
    private OnEdgeListener onEdgeListener;

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes the view draw through the matrix set in applyMatrix rather than fit the
        // image itself.
        setScaleType(ScaleType.MATRIX);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // kept between the whole image (1) and MAX_SCALE
                float factor = Math.max(1 / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                // For example, at scale 2.5 a pinch factor of 1.5 is cut to 1.2, so scale ends at
                // 3.
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onSingleTapListener != null) {
                    onSingleTapListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the old position minus the new one, so it is negated to move the
                // image with the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image is refitted at once, dropping any zoom of the previous one.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Shows the whole image in the middle of the view.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // CENTER fits the image inside the view keeping its aspect; e.g. 1000x500 in a 500x500
        // view becomes 500x250 with 125 px above and below.
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        scale = 1f;
        applyMatrix();
    }

    /**
     * Keeps the image over the view (centred where it is smaller), shows it and reports the edge.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        float dx = getOffset(rect.left, rect.right, getWidth());
        float dy = getOffset(rect.top, rect.bottom, getHeight());
        // The correction goes into the matrix itself, so the next gesture starts from the
        // corrected state.
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);

        if (onEdgeListener != null) {
            // 1 px of slack absorbs float rounding; an image no wider than the view is centred, so
            // it reports the left edge.
            if (rect.left + dx >= -1) {
                onEdgeListener.onLeftEdge();
            } else if (rect.right + dx <= getWidth() + 1) {
                onEdgeListener.onRightEdge();
            } else {
                onEdgeListener.noEdge();
            }
        }
    }

    private float getOffset(float start, float end, int size) {
        // Not larger than the view on this axis: centred, e.g. start 10 and end 210 in a 400 view
        // give 90, moving it to 100..300.
        if (end - start <= size) {
            return (size - end - start) / 2;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        if (!scaleGestureDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Every touch is consumed, so a parent that wants the swipe must intercept it, guided by
        // the edge callbacks.
        return true;
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        onSingleTapListener = listener;
    }

    public void setOnEdgeListener(OnEdgeListener listener) {
        onEdgeListener = listener;
    }

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    public interface OnEdgeListener {
        void onLeftEdge();

        void onRightEdge();

        void noEdge();
    }
}
