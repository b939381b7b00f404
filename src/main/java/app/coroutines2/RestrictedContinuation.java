package app.coroutines2;

import app.coroutines.Continuation;
import app.coroutines.EmptyCoroutineContext;
import app.coroutines.CoroutineContext;

/**
 * Restricted-suspension continuation. Its context is always EmptyCoroutineContext.
 */
public abstract class RestrictedContinuation extends BaseContinuation {
   public RestrictedContinuation(Continuation<Object> completion) {
      super(completion);
      boolean invalidContext = false;
      // A null completion is accepted. Any completion whose context is not EmptyCoroutineContext
      // fails construction with IllegalArgumentException.
      if (completion != null && completion.getContext() != EmptyCoroutineContext.INSTANCE) {
         invalidContext = true;
      }

      if (invalidContext) {
         String message = "Coroutines with restricted suspension must have EmptyCoroutineContext";
         throw new IllegalArgumentException(message.toString());
      }
   }

   public CoroutineContext getContext() {
      return EmptyCoroutineContext.INSTANCE;
   }
}
