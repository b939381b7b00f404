/*
 * Applies a Material theme overlay to a Context. It reads materialThemeOverlay from the attributes
 * and default style, and if the overlay is set and not already applied, it wraps the context in a
 * ContextThemeWrapper for it. A theme named by android:theme or the app theme attribute is then
 * reapplied on top, so it still takes precedence over the overlay.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.solmelia.eru.R;

import androidx.appcompat.view.ContextThemeWrapper;

public abstract class ThemeOverlayHelper {

    public static final int[] themeAttrs = new int[]{android.R.attr.theme, R.attr.theme};
    public static final int[] overlayAttrs = new int[]{R.attr.materialThemeOverlay};

    public static Context wrapWithThemeOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        int themeOverlayId = a.getResourceId(0, 0);
        a.recycle();
        // Skips wrapping when the context is already a ContextThemeWrapper for this same overlay,
        // so repeated calls do not stack identical wrappers.
        boolean hasOverlay = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == themeOverlayId;
        if (themeOverlayId == 0 || hasOverlay) {
            return context;
        }
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, themeOverlayId);
        TypedArray a2 = context.obtainStyledAttributes(attrs, themeAttrs);
        int resId = a2.getResourceId(0, 0);
        int themeResId = a2.getResourceId(1, 0);
        a2.recycle();
        // The platform theme attribute wins; the app theme attribute is the fallback.
        if (resId == 0) {
            resId = themeResId;
        }
        if (resId != 0) {
            // Passing force=true lets values from the view's theme replace the ones the overlay
            // set.
            themedContext.getTheme().applyStyle(resId, true);
        }
        return themedContext;
    }
}
