// Stand-in for PathAnim (org.sun.pathAnim.library): an animation along a Path, run by nineoldandroids'
// ValueAnimator from 0 to 1 (the share of the path travelled).
package org.sun.pathAnim.library;

import android.graphics.Path;

import com.nineoldandroids.animation.ValueAnimator;

public class PathAnim {

    final Path path;
    final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    private PathAnim(Path path) {
        this.path = path;
    }

    public static PathAnim create(Path path) {
        return new PathAnim(path);
    }

    public PathAnim setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public PathAnim addUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
        animator.addUpdateListener(listener);
        return this;
    }

    public void start() {
        animator.start();
    }
}
