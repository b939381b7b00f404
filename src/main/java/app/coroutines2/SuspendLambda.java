/*
 * Suspending-lambda base that records its parameter count. While it has no completion, it renders
 * itself through Reflection as a lambda; once a completion is attached, it falls back to the base
 * continuation text.
 */
package app.coroutines2;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public abstract class SuspendLambda extends InterceptingContinuation implements FunctionBase {
   private final int arity;

   public SuspendLambda(int arity, Continuation<Object> completion) {
      super(completion);
      this.arity = arity;
   }

   public int getArity() {
      return this.arity;
   }

   public String toString() {
      String text;
      if (this.getCompletion() == null) {
         text = Reflection.renderLambdaToString(this);
         Intrinsics.checkNotNullExpressionValue(text, "Reflection.renderLambdaToString(this)");
      } else {
         text = super.toString();
      }

      return text;
   }
}
