/*
 * Interpolator that maps input in [0,1] linearly between evenly spaced samples, with sample i
 * placed at input i/(n-1).
 */
package interpolation;

import android.view.animation.Interpolator;

public abstract class FloatArrayInterpolator implements Interpolator {

  public final float[] values;
  public final float step;
  
  public FloatArrayInterpolator(float[] values) {
    this.values = values;
    // Needs at least two values. With one, step is infinite and position becomes -1.
    this.step = 1f / (values.length - 1);
  }
  
  @Override
  public float getInterpolation(float input) {
    if (input >= 1f) {
      return 1f;
    }
    if (input <= 0f) {
      return 0f;
    }
    // Clamping keeps position+1 in range. For values {0, 0.5, 1} and input 0.75: position 1,
    // quantized 0.5, weight 0.5, result 0.5+0.5*0.5=0.75.
    int position = Math.min((int) (input * (values.length - 1)), values.length - 2);
    float quantized = position * step;
    float diff = input - quantized;
    float weight = diff / step;
    float p1f = values[position + 1];
    float small = values[position];
    return (p1f - small) * weight + small;
  }
}
