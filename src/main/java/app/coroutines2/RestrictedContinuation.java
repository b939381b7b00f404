/*
 * Continuation base that may only run with the empty coroutine context. Its constructor rejects
 * any other context, and getContext always reports the empty one.
 */
package app.coroutines2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;

public abstract class RestrictedContinuation extends BaseContinuationImpl {
   public RestrictedContinuation(Continuation<Object> completion) {
      super(completion);
      boolean invalidContext = false;
      // The context is compared by identity with the empty-context singleton. A null completion
      // passes the check.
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
