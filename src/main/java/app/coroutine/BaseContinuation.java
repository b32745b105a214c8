package app.coroutine;

import java.io.Serializable;

import app.coroutine.d_2;
import app.coroutine.f_2;
import app.coroutine.g_2;
import x6.m_2;
import x6.n_2;

/**
 * Each instance resumes its completion once its own body finishes, so a chain of these forms the
 * call stack of a suspended computation.
 */
public abstract class BaseContinuation implements z6.d_2, d_2, Serializable {
   private final z6.d_2 completion;

   public BaseContinuation(z6.d_2 completion) {
      this.completion = completion;
   }

   /**
    * Throws unless a subclass overrides it.
    */
   public z6.d_2 create2(Object value, z6.d_2 completion) {
      i7.g_2.e(completion, "completion");
      String message = "create(Any?;Continuation) has not been overridden";
      throw new UnsupportedOperationException(message);
   }

   @Override
   public d_2 c() {
      // Returns the completion only when it is also a d_2, otherwise null.
      z6.d_2 completion = this.completion;
      return completion instanceof d_2 ? (d_2)completion : null;
   }

   public final z6.d_2 getCompletion() {
      return this.completion;
   }

   public StackTraceElement getStackTraceElement() {
      return f_2.d(this);
   }

   // Resumes this continuation and walks up the chain of completions without recursion.
   @Override
   public final void h(Object result) {
      z6.d_2 current = this;

      // Each pass finishes one continuation and moves to its completion, so a deep chain does not
      // deepen the Java stack.
      while(true) {
         g_2.b(current);
         BaseContinuation continuation = (BaseContinuation)current;
         z6.d_2 completion = continuation.completion;
         i7.g_2.b(completion);

         try {
            Object outcome = continuation.invokeSuspend(result);
            // Getting the a7.b_2.c() value back means the body suspended; the walk stops and the
            // completion is not resumed now.
            if (outcome == a7.b_2.c()) {
               return;
            }

            result = m_2.a(outcome);
         } catch (Throwable exception) {
            m_2.a_2 resultCompanion = m_2.n;
            // A thrown exception is wrapped as a result and passed up the chain instead of
            // propagating out of h.
            result = m_2.a(n_2.a(exception));
         }

         // Runs before the completion receives the result.
         continuation.releaseIntercepted();
         // A completion of another type is resumed directly and ends the walk.
         if (!(completion instanceof BaseContinuation)) {
            completion.h(result);
            return;
         }

         current = completion;
      }
   }

   protected abstract Object invokeSuspend(Object result);

   protected void releaseIntercepted() {
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Continuation at ");
      Object location = this.getStackTraceElement();
      // Falls back to the class name when no stack trace element is available.
      if (location == null) {
         location = this.getClass().getName();
      }

      builder.append(location);
      return builder.toString();
   }
}
