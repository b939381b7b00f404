/*
 * Holds one shared k2_2 built from three null methods, plus a mutable static k2_2 slot with no
 * initial value.
 */
package app.coroutines2;

import androidx.appcompat.widget.k2_2;

import java.lang.reflect.Method;

public abstract class ReflectionCache {
   public static final k2_2 NO_REFLECTION_INFO;
   public static k2_2 reflectionInfo;

   static {
      NO_REFLECTION_INFO = new k2_2((Method)null, (Method)null, (Method)null);
   }
}
