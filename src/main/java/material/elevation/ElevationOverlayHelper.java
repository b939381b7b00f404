package material.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

import com.solmelia.eru.R;

/**
 * Composites an elevation overlay onto the theme's surface color.
 *
 * <p>The overlay is only applied when elevation overlays are enabled in the theme and the given
 * color is the 'colorSurface' theme color. Its opacity grows with the elevation, starting at 0%
 * for a surface with no elevation.
 */
public class ElevationOverlayHelper {
    public final boolean overlayEnabled;
    public final int overlayColor;
    public final int surfaceColor;
    public final int accentColor;
    public final float density;

    /**
     * About 5 out of 255, a fixed 2% alpha for the accent tint.
     */
    public static final int overlayAlpha =
            Math.round(255f * 0.02f /* 2% */);

    /**
     * Missing theme attributes fall back to overlays off and color 0.
     */
    public ElevationOverlayHelper(Context context) {
        this.overlayEnabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.accentColor = MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        this.surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Add overlay to the actual color if necessary.
     *
     * @param backgroundColor Original surface color.
     * @param elevation Desired elevation of the surface.
     * @return Color with overlay if required to make elevation apparent.
     */
    public int compositeOverlay(int backgroundColor, float elevation) {
        if (overlayEnabled && isThemeSurfaceColor(backgroundColor)) {
            backgroundColor = layerOverlay(backgroundColor, elevation);
        }

        return backgroundColor;
    }

    /**
     * Checks whether a given color is the colorSurface color used in the theme.
     *
     * @param color Color to be overlaid.
     * @return Whether the color should have an color overlay applied.
     */
    private boolean isThemeSurfaceColor(int color) {
        // Alpha is forced to 255 before comparing, so a translucent surface color still matches
        // the theme surface.
        return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
    }

    /**
     * A function that composites an overlay onto the surface color, based on the given surface
     * elevation.
     */
    private int layerOverlay(int backgroundColor, float elevation) {
        float elevationOverlayAlphaFraction = getElevationOverlayAlphaFraction(elevation);
        int backgroundAlpha = Color.alpha(backgroundColor);
        // The blend runs on the opaque color; the original alpha is put back at the end so
        // transparency is kept.
        int backgroundWithoutAlpha =
                MaterialColors.layer(ColorUtils.setAlphaComponent(backgroundColor, 255), overlayColor, elevationOverlayAlphaFraction);
        // The accent tint is added only when some overlay is applied and an accent color is set.
        if (elevationOverlayAlphaFraction > 0 && accentColor != Color.TRANSPARENT) {
            backgroundWithoutAlpha =
                    ColorUtils.compositeColors(
                            ColorUtils.setAlphaComponent(accentColor, overlayAlpha), backgroundWithoutAlpha);
        }
        return ColorUtils.setAlphaComponent(backgroundWithoutAlpha, backgroundAlpha);
    }

    /**
     * A function that calculates the alpha fraction of the overlay.
     *
     * @param elevation The elevation of the surface on which the overlay will be drawn.
     * @return Fractional alpha value for the overlay.
     */
    private float getElevationOverlayAlphaFraction(float elevation) {
        // A zero or negative density would divide by zero or flip the sign, and flat surfaces get
        // no overlay.
        if (density <= 0 || elevation <= 0) {
            return 0;
        }

        final float dp = elevation / density;
        // Alpha percent grows with the log of elevation in dp: at 1dp it is 4.5*ln(2)+2, about
        // 5.1%; at 0 dp it would be 2%.
        final float alphaValue = 4.5f * (float) Math.log1p(dp) + 2;
        // Percent becomes a fraction, capped at 1 so the overlay never exceeds full opacity.
        return Math.min(alphaValue / 100, 1f);
    }
}
