/*
 * Gives a continuation built on RestrictedContinuation a fixed arity reported through
 * FunctionBase, and renders it as a lambda until it has a completion.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public abstract class LambdaContinuation extends RestrictedContinuation implements FunctionBase {
   private final int arity;

   /**
    * The arity is reported as given by getArity().
    */
   public LambdaContinuation(int arity, Continuation completion) {
      super(completion);
      this.arity = arity;
   }

   @Override
   public int getArity() {
      return this.arity;
   }

   @Override
   public String toString() {
      String text;
      // Without a completion, Reflection renders this as a lambda; with one, the superclass's
      // toString() is used.
      if (this.getCompletion() == null) {
         text = Reflection.renderLambdaToString(this);
         Intrinsics.checkNotNullExpressionValue(text, "renderLambdaToString(this)");
      } else {
         text = super.toString();
      }

      return text;
   }
}
