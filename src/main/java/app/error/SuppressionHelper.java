package app.error;

import reporting.DefaultReporter;
import reporting.Reporter;

import java.lang.reflect.Method;

public class SuppressionHelper {

  public void addSuppressed(Throwable s, Throwable e) {
    try {
      Method addSuppressedMethod = AddSuppressedMethod.method;
      if (addSuppressedMethod != null) {
        addSuppressedMethod.invoke(s, e);
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public Reporter createReporter(){
    return new DefaultReporter();
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
