package com.google.android.material.internal;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.util.Objects;

import com.google.android.material.internal.StaticLayoutBuilderCompat.StaticLayoutBuilderCompatException;

/** Helper class for constructing a new instance of {@link StaticLayout}. */
public final class a_2 {
  // Whether the reflective StaticLayout constructor has been looked up.
  public static boolean n;
  // Reflective StaticLayout constructor used below API 23.
  public static Constructor o;
  // Text direction heuristic passed to the reflective constructor.
  public static Object p;
  // Default hyphenation frequency.
  public static final int m = Build.VERSION.SDK_INT >= 23 ? 1 : 0;
  // Right-to-left text.
  public boolean k;
  // Text to lay out.
  public CharSequence a;
  public final TextPaint b;
  // Width to wrap within.
  public final int c;
  // End index of the text.
  public int d;
  public Layout.Alignment e;
  // Maximum number of lines.
  public int f;
  // Line spacing addition.
  public float g;
  // Line spacing multiplier.
  public float h;
  // Hyphenation frequency.
  public int i;
  // Whether to include font padding.
  public boolean j;
  public TextUtils.TruncateAt l;

  public a_2(CharSequence text, TextPaint paint, int width) {
    this.a = text;
    this.b = paint;
    this.c = width;
    this.d = text.length();
    this.e = Layout.Alignment.ALIGN_NORMAL;
    this.f = Integer.MAX_VALUE;
    this.g = 0f;
    this.h = 1f;
    this.i = m;
    this.j = true;
    this.l = null;
  }

  /**
   * Build the {@link StaticLayout} after options have been set.
   *
   * @return the newly constructed {@code StaticLayout} object
   */
  public StaticLayout a() throws StaticLayoutBuilderCompatException {
    // A null text is replaced with an empty string so the build below never receives null; the end
    // index is clamped to the new length further down.
    if (a == null) {
      a = "";
    }
    // A negative width is clamped to zero, so both the builder and the reflective constructor
    // always get a width of at least zero.
    int actualWidth = Math.max(0, c);
    CharSequence source = a;
    // Single-line text is ellipsized before it is laid out.
    if (f == 1) {
      // Ellipsizing can shorten the text, which is why the end index is clamped again after this
      // step.
      source = TextUtils.ellipsize(source, b, actualWidth, l);
    }
    // Keeps the end index within the possibly shortened text; for example, an end of 40 on a
    // 12-character ellipsized string becomes 12.
    d = Math.min(source.length(), d);
    int end = d;
    int sdk = Build.VERSION.SDK_INT;
    if (sdk >= 23) {
      // Right-to-left single-line text is aligned to the opposite edge, so it lines up with the
      // start of the right-to-left run.
      if (k && f == 1) {
        e = Layout.Alignment.ALIGN_OPPOSITE;
      }
      StaticLayout.Builder builder = StaticLayout.Builder.obtain(source, 0, end, b, actualWidth);
      builder.setAlignment(e);
      builder.setIncludePad(j);
      builder.setTextDirection(k ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR);
      TextUtils.TruncateAt ellipsize = l;
      if (ellipsize != null) {
        builder.setEllipsize(ellipsize);
      }
      builder.setMaxLines(f);
      float spacingAdd = g;
      // Line spacing is set only when it differs from the defaults of 0 added and a multiplier of
      // 1.
      if (spacingAdd != 0f || h != 1f) {
        builder.setLineSpacing(spacingAdd, h);
      }
      // Hyphenation applies only when more than one line is allowed.
      if (f > 1) {
        builder.setHyphenationFrequency(i);
      }
      return builder.build();
    }
    // The constructor lookup runs once and is cached in static fields, and the flag is set only
    // after the lookup succeeds.
    if (!n) {
      try {
        // This branch runs only below API 23, so this condition is always false here and the
        // cached direction is always LTR.
        boolean isRtl = k && sdk >= 23;
        p = isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR;
        o =
            StaticLayout.class.getDeclaredConstructor(
                CharSequence.class,
                int.class,
                int.class,
                TextPaint.class,
                int.class,
                Layout.Alignment.class,
                TextDirectionHeuristic.class,
                float.class,
                float.class,
                boolean.class,
                TextUtils.TruncateAt.class,
                int.class,
                int.class);
        o.setAccessible(true);
        n = true;
      } catch (Exception e) {
        throw new StaticLayoutBuilderCompatException(e);
      }
    }
    try {
      Constructor constructor = o;
      Objects.requireNonNull(constructor);
      Object textDirection = p;
      Objects.requireNonNull(textDirection);
      // Spacing is fixed at a multiplier of 1 and an addition of 0 here, and no ellipsize mode is
      // passed, so g, h and l do not affect this path.
      return (StaticLayout)
          constructor.newInstance(
              source,
              0,
              d,
              b,
              actualWidth,
              e,
              textDirection,
              1f,
              0f,
              j,
              null,
              actualWidth,
              f);
    } catch (Exception e) {
      throw new StaticLayoutBuilderCompatException(e);
    }
  }
}
