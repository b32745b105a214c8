/*
 * Adds a coroutine context and a lazily created, cached intercepted continuation to the resume
 * loop of BaseContinuation. intercepted() asks the context's ContinuationInterceptor for a wrapper
 * on its first call and caches it. The base resume loop calls releaseIntercepted() once the body
 * returns without suspending or throws; that hands the wrapper back to the interceptor and
 * replaces the cache with a completed marker.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.CompletedContinuation;
import kotlin.jvm.internal.Intrinsics;

public abstract class InterceptedContinuation extends BaseContinuation {
   private final CoroutineContext context;
   private transient Continuation intercepted;

   public InterceptedContinuation(Continuation completion) {
      // A null completion yields a null context, which getContext() then rejects through its
      // not-null check.
      this(completion, completion != null ? completion.getContext() : null);
   }

   public InterceptedContinuation(Continuation completion, CoroutineContext context) {
      super(completion);
      this.context = context;
   }

   @Override
   public CoroutineContext getContext() {
      CoroutineContext context = this.context;
      Intrinsics.checkNotNull(context);
      return context;
   }

   @Override
   protected void releaseIntercepted() {
      Continuation intercepted = this.intercepted;
      // Skipped when intercepted() never ran or no interceptor wrapped this, since the cache then
      // holds null or this itself.
      if (intercepted != null && intercepted != this) {
         CoroutineContext.Element element = this.getContext().get(ContinuationInterceptor.Key);
         Intrinsics.checkNotNull(element);
         ((ContinuationInterceptor)element).releaseInterceptedContinuation(intercepted);
      }

      // Marks the intercepted continuation as released.
      this.intercepted = CompletedContinuation.INSTANCE;
   }

   public final Continuation intercepted() {
      Continuation intercepted = this.intercepted;
      if (intercepted == null) {
         ContinuationInterceptor interceptor = (ContinuationInterceptor)this.getContext().get(ContinuationInterceptor.Key);
         if (interceptor == null || (intercepted = interceptor.interceptContinuation(this)) == null) {
            intercepted = this;
         }

         this.intercepted = intercepted;
      }

      return intercepted;
   }
}
