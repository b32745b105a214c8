package app.coroutine;

import app.coroutine.b_2;

public abstract class InterceptedContinuation extends BaseContinuation {
   private final z6.g_2 context;
   private transient z6.d_2 intercepted;

   /**
    * A null completion leaves the context null.
    */
   public InterceptedContinuation(z6.d_2 completion) {
      this(completion, completion != null ? completion.getContext() : null);
   }

   public InterceptedContinuation(z6.d_2 completion, z6.g_2 context) {
      super(completion);
      this.context = context;
   }

   @Override
   public z6.g_2 getContext() {
      z6.g_2 context = this.context;
      i7.g_2.b(context);
      return context;
   }

   @Override
   protected void releaseIntercepted() {
      z6.d_2 intercepted = this.intercepted;
      // Nothing is handed back when nothing was intercepted or the interceptor returned this
      // continuation itself.
      if (intercepted != null && intercepted != this) {
         z6.g_2.b_2 element = this.getContext().d(z6.e_2.m);
         i7.g_2.b(element);
         ((z6.e_2)element).e(intercepted);
      }

      // Marks the intercepted continuation as released.
      this.intercepted = b_2.n;
   }

   public final z6.d_2 intercepted() {
      z6.d_2 intercepted = this.intercepted;
      // Computed once and cached; with no interceptor in the context, or one that returns null,
      // the continuation stands for itself.
      if (intercepted == null) {
         z6.e_2 interceptor = (z6.e_2)this.getContext().d(z6.e_2.m);
         if (interceptor == null || (intercepted = interceptor.f(this)) == null) {
            intercepted = this;
         }

         this.intercepted = intercepted;
      }

      return intercepted;
   }
}
