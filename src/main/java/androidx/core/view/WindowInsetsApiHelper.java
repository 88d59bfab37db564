/*
 * Static helpers that build platform window-insets builders, insets animations and animation
 * bounds, and cast an untyped listener to the platform unhandled-key listener type.
 */
package androidx.core.view;

import android.graphics.Insets;
import android.view.View.OnUnhandledKeyEventListener;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public final class WindowInsetsApiHelper {
    public static WindowInsets.Builder createWindowInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    public static WindowInsets.Builder createWindowInsetsBuilder(WindowInsets insets) {
        return new WindowInsets.Builder(insets);
    }

    /**
     * A null argument passes through as null; any other object that is not an
     * OnUnhandledKeyEventListener makes the cast throw ClassCastException.
     */
    public static OnUnhandledKeyEventListener toUnhandledKeyEventListener(Object listener) {
        return (OnUnhandledKeyEventListener) listener;
    }

    public static WindowInsetsAnimation createWindowInsetsAnimation(int typeMask, Interpolator interpolator, long durationMillis) {
        return new WindowInsetsAnimation(typeMask, interpolator, durationMillis);
    }

    /**
     * The lower and upper insets are passed to the Bounds constructor in that order.
     */
    public static WindowInsetsAnimation.Bounds createBounds(Insets lower, Insets upper) {
        return new WindowInsetsAnimation.Bounds(lower, upper);
    }

    // Intentionally does nothing.
    public static void noOp() {
    }
}
