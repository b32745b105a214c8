package app.coroutine;

import java.io.Serializable;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Each instance resumes its completion once its own body finishes, so a chain of these forms the
 * call stack of a suspended computation.
 */
public abstract class BaseContinuation implements Continuation, CoroutineStackFrame, Serializable {
   private final Continuation completion;

   public BaseContinuation(Continuation completion) {
      this.completion = completion;
   }

   /**
    * Throws unless a subclass overrides it.
    */
   public Continuation create(Object value, Continuation completion) {
      Intrinsics.checkNotNullParameter(completion, "completion");
      String message = "create(Any?;Continuation) has not been overridden";
      throw new UnsupportedOperationException(message);
   }

   @Override
   public CoroutineStackFrame getCallerFrame() {
      // Returns the completion only when it is also a CoroutineStackFrame, otherwise null.
      Continuation completion = this.completion;
      return completion instanceof CoroutineStackFrame ? (CoroutineStackFrame)completion : null;
   }

   public final Continuation getCompletion() {
      return this.completion;
   }

   public StackTraceElement getStackTraceElement() {
      return DebugMetadataReader.getStackTraceElement(this);
   }

   // Resumes this continuation and walks up the chain of completions without recursion.
   @Override
   public final void resumeWith(Object result) {
      Continuation current = this;

      // Each pass finishes one continuation and moves to its completion, so a deep chain does not
      // deepen the Java stack.
      while(true) {
         DebugProbesKt.probeCoroutineResumed(current);
         BaseContinuation continuation = (BaseContinuation)current;
         Continuation completion = continuation.completion;
         Intrinsics.checkNotNull(completion);

         try {
            Object outcome = continuation.invokeSuspend(result);
            // Getting COROUTINE_SUSPENDED back means the body suspended; the walk stops and the
            // completion is not resumed now.
            if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
               return;
            }

            result = outcome;
         } catch (Throwable exception) {
            // A thrown exception is wrapped as a result and passed up the chain instead of
            // propagating out of resumeWith.
            result = ResultKt.createFailure(exception);
         }

         // Runs before the completion receives the result.
         continuation.releaseIntercepted();
         // A completion of another type is resumed directly and ends the walk.
         if (!(completion instanceof BaseContinuation)) {
            completion.resumeWith(result);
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
