/*
 * Attaches one throwable to another as suppressed through a reflective call, rethrowing any
 * failure unchecked, and hands out a new Kotlin Random on request.
 */
package app.error;

import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

import java.lang.reflect.Method;

public class SuppressionHelper {

  public void addSuppressed(Throwable s, Throwable e) {
    try {
      Method addSuppressedMethod = Throwable.class.getMethod("addSuppressed", Throwable.class);
      if (addSuppressedMethod != null) {
        // A failure inside the call reaches the catch wrapped in InvocationTargetException, and
        // the wrapper is what gets rethrown.
        addSuppressedMethod.invoke(s, e);
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public Random createReporter(){
    return new FallbackThreadLocalRandom();
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is erased, so the cast is unchecked and the throwable propagates unchanged; the
    // RuntimeException return type lets callers write throw.
    throw (T) thrown;
  }
}
