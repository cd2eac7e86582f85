// Stand-in for com.balysv:material-ripple's MaterialRippleLayout (a fork with performReverseRipple):
// a FrameLayout that grows a filled circle from a point until it covers the layout (performRipple)
// and shrinks it back (performReverseRipple), drawn behind the children.
package com.balysv.materialripple;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaterialRippleLayout extends FrameLayout {

    private static final int DURATION = 350;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Point center = new Point();
    private float radius;

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        setWillNotDraw(false);
    }

    public void performRipple(Point anchor) {
        animateRadius(anchor, 0, coverRadius(anchor));
    }

    public void performReverseRipple(Point anchor) {
        animateRadius(anchor, coverRadius(anchor), 0);
    }

    /**
     * @return the distance from the anchor to the farthest corner
     */
    private float coverRadius(Point anchor) {
        float dx = Math.max(anchor.x, getWidth() - anchor.x);
        float dy = Math.max(anchor.y, getHeight() - anchor.y);
        return (float) Math.hypot(dx, dy);
    }

    private void animateRadius(Point anchor, float from, float to) {
        center.set(anchor.x, anchor.y);
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (radius > 0) {
            canvas.drawCircle(center.x, center.y, radius, paint);
        }
        super.dispatchDraw(canvas);
    }
}
