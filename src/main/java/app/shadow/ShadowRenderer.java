/*
 * Holds the paints, path and three alpha-graded shades of one base color used to draw a shadow
 * gradient.
 */
package app.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import androidx.core.graphics.ColorUtils;

public class ShadowRenderer {

  // Gradient color buffers and their stop positions.
  public static final int[] sampleColors = new int[3];
  /**
   * Each color buffer has as many slots as its positions array has stops: three and four.
   */
  public static final float[] samplePositions = {0.0F, 0.5F, 1.0F};
  public static final int[] ambientColors = new int[4];
  public static final float[] ambientPositions = {0.0F, 0.0F, 0.5F, 1.0F};

  public final Paint fillPaint;
  public final Paint outlinePaint;

  public final Paint keyPaint;

  public final Path shadowPath = new Path();

  /**
   * Field initializers run before the block below in textual order, so this paint exists when its
   * color is set there.
   */
  public Paint erasePaint = new Paint();

  public int shadowStartColor;
  public int shadowMiddleColor;
  public int shadowEndColor;

  {
    // Must be created before updateColors, which sets this paint's color.
    keyPaint = new Paint();
    updateColors(Color.BLACK);
    erasePaint.setColor(Color.TRANSPARENT);

    fillPaint = new Paint(Paint.DITHER_FLAG);
    fillPaint.setStyle(Paint.Style.FILL);
    // Copies fillPaint's flags and style, so the style must be set before this line.
    outlinePaint = new Paint(fillPaint);
  }

  public ShadowRenderer() {}

  public void updateColors(int color)
  {
    // Alphas out of 255: with Color.BLACK this gives 0x44000000, then 0x14000000 and 0x00000000.
    shadowStartColor = ColorUtils.setAlphaComponent(color, 68);
    shadowMiddleColor = ColorUtils.setAlphaComponent(color, 20);
    shadowEndColor = ColorUtils.setAlphaComponent(color, 0);
    keyPaint.setColor(shadowStartColor);
  }

}
