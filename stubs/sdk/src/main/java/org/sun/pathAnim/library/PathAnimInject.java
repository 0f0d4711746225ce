// Stand-in for PathAnimInject (org.sun.pathAnim.library): puts a view on a layer over the activity's
// window and moves it along a PathAnim's path (in window coordinates); the view leaves the layer when
// the animation ends.
package org.sun.pathAnim.library;

import android.app.Activity;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

public class PathAnimInject {

    private final Activity activity;
    private FrameLayout layer;

    public PathAnimInject(Activity activity) {
        this.activity = activity;
    }

    public PathAnim injectAnimView(final View view, int width, int height, PathAnim anim) {
        if (layer == null) {
            layer = new FrameLayout(activity);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(layer, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        final FrameLayout target = layer;
        target.addView(view, new FrameLayout.LayoutParams(width, height));

        final PathMeasure measure = new PathMeasure(anim.path, false);
        final float[] pos = new float[2];
        anim.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                measure.getPosTan(measure.getLength() * (Float) animation.getAnimatedValue(), pos, null);
                view.setTranslationX(pos[0]);
                view.setTranslationY(pos[1]);
            }
        });
        anim.animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                target.removeView(view);
            }
        });
        return anim;
    }

    /** Takes the layer off the window; a later injectAnimView puts a new one on. */
    public void destroy() {
        if (layer != null) {
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(layer);
            layer = null;
        }
    }
}
