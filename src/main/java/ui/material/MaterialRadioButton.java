/*
 * A radio button that wraps its context in a theme overlay before construction and reads two
 * styled attributes: an optional button tint and a flag for Material theme colors. When the flag
 * is on and no tint is set by the time the view is attached to a window, it applies a four-state
 * tint built from the theme's activated, on-surface and surface colors. That tint is computed once
 * and cached in tintList, so later calls reuse the same list.
 */
package ui.material;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.solmelia.eru.R;

import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.resources.MaterialResources;

import app.theme.ThemeOverlayHelper;

import com.google.android.material.color.MaterialColors;

public class MaterialRadioButton extends AppCompatRadioButton {

    /**
     * Each row pairs with the same index in tintColors. ColorStateList returns the color of the
     * first row whose states match, and a negative attribute means that state must be absent.
     */
    public static final int[][] COLOR_STATES = new int[][] {
            new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked},
    };

    /**
     * Cache for the theme-derived tint; it is filled on first use and reused afterwards.
     */
    public ColorStateList tintList;
    public boolean useMaterialThemeColors;

    public MaterialRadioButton(final Context context, final AttributeSet attrs) {
        // The overlay wrapping happens inside the super call because that call must come first;
        // afterwards getContext returns the wrapped context.
        super(
                ThemeOverlayHelper.wrapWithThemeOverlay(
                        context,
                        attrs,
                        R.attr.radioButtonStyle,
                        R.style.Widget_MaterialComponents_CompoundButton_RadioButton),
                attrs,
                R.attr.radioButtonStyle);

        final Context themedContext = getContext();

        final TypedArray attributes =
                ThemeEnforcement.obtainStyledAttributes(
                        themedContext,
                        attrs,
                        R.styleable.MaterialRadioButton,
                        R.attr.radioButtonStyle,
                        R.style.Widget_MaterialComponents_CompoundButton_RadioButton);

        // Index 0 of the styleable array is read as a color state list only when present, and
        // index 1 is read as the flag, defaulting to false.
        if (attributes.hasValue(0)) {
            setButtonTintList(MaterialResources.getColorStateList(themedContext, attributes, 0));
        }

        useMaterialThemeColors = attributes.getBoolean(1, false);

        // The TypedArray must not be read after recycle, so every value is taken before this line.
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (tintList == null) {
            final int controlActivatedColor =
                    MaterialColors.getColor(this, R.attr.colorControlActivated);

            final int onSurfaceColor =
                    MaterialColors.getColor(this, R.attr.colorOnSurface);

            final int surfaceColor =
                    MaterialColors.getColor(this, R.attr.colorSurface);

            final int[] tintColors = new int[MaterialRadioButton.COLOR_STATES.length];

            // layer draws the second color over the first at the given alpha; at 1f the enabled,
            // checked state shows controlActivatedColor alone over the surface.
            tintColors[0] = MaterialColors.layer(surfaceColor, controlActivatedColor, 1f);
            // Enabled but unchecked blends on-surface at 0.54 over surface, while both disabled
            // rows below use 0.38 whether or not they are checked.
            tintColors[1] = MaterialColors.layer(surfaceColor, onSurfaceColor, 0.54f);
            tintColors[2] = MaterialColors.layer(surfaceColor, onSurfaceColor, 0.38f);
            tintColors[3] = MaterialColors.layer(surfaceColor, onSurfaceColor, 0.38f);

            tintList = new ColorStateList(MaterialRadioButton.COLOR_STATES, tintColors);
        }

        return tintList;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only use Material theme colors if there's no button tint.
        if (useMaterialThemeColors
                && getButtonTintList() == null) {
            // Because this runs only when no tint is set, a tint read from attribute index 0 in
            // the constructor keeps priority over the theme colors.
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Turning the flag off sets the button tint to null, which also removes a tint that came from
     * the attributes.
     */
    public void setUseMaterialThemeColors(final boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;

        if (this.useMaterialThemeColors) {
            setButtonTintList(getMaterialThemeColorsTintList());
        } else {
            setButtonTintList(null);
        }
    }
}
