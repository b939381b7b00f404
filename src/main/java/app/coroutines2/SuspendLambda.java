package app.coroutines2;

import app.coroutines.Continuation;
import functions.ClassRef;
import functions.FunctionBase;
import intrinsics.KotlinIntrinsics;

/**
 * Suspend lambda that reports its parameter count through getArity.
 */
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
      // With no completion, the lambda itself is rendered through ClassRef.factory. With a
      // completion, the inherited continuation text is used.
      if (this.getCompletion() == null) {
         text = ClassRef.factory.renderLambdaToString(this);
         KotlinIntrinsics.checkNotNullExpressionValue(text, "Reflection.renderLambdaToString(this)");
      } else {
         text = super.toString();
      }

      return text;
   }
}
