/*
 * Continuation base that lazily wraps itself through the ContinuationInterceptor found in its
 * context. It caches that wrapper until releaseIntercepted hands it back and leaves a completed
 * marker in its place.
 */
package app.coroutines2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.CoroutineContext.Element;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.coroutines.jvm.internal.CompletedContinuation;
import kotlin.jvm.internal.Intrinsics;

public abstract class InterceptingContinuation extends BaseContinuationImpl {
   private final CoroutineContext _context;
   private transient Continuation<Object> intercepted;

   public InterceptingContinuation(Continuation<Object> completion, CoroutineContext _context) {
      super(completion);
      this._context = _context;
   }

   public InterceptingContinuation(Continuation<Object> completion) {
      // Takes the context from the completion. A null completion leaves the context null, and
      // getContext then fails.
      this(completion, completion != null ? completion.getContext() : null);
   }

   public CoroutineContext getContext() {
      CoroutineContext context = this._context;
      Intrinsics.checkNotNull(context);
      return context;
   }

   public final Continuation<Object> intercepted() {
      Continuation intercepted = this.intercepted;
      if (intercepted == null) {
         ContinuationInterceptor interceptor = (ContinuationInterceptor)this.getContext().get(ContinuationInterceptor.Key);
         // With no interceptor, or with one that returns null, the continuation stands for itself,
         // and that result is cached too.
         if (interceptor == null || (intercepted = interceptor.interceptContinuation(this)) == null) {
            intercepted = this;
         }

         this.intercepted = intercepted;
      }

      return intercepted;
   }

   public void releaseIntercepted() {
      Continuation<Object> intercepted = this.intercepted;
      // Nothing is released when no wrapper was made or when the cached value is this object
      // itself.
      if (intercepted != null && intercepted != this) {
         Element element = this.getContext().get(ContinuationInterceptor.Key);
         Intrinsics.checkNotNull(element);
         ((ContinuationInterceptor)element).releaseInterceptedContinuation(intercepted);
      }

      // This is set even when nothing was released, so a later intercepted() call returns the
      // marker instead of asking the interceptor again.
      this.intercepted = CompletedContinuation.INSTANCE;
   }
}
