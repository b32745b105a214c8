package app.coroutine;

import app.coroutine.i_2;
import i7.n_2;

public abstract class LambdaContinuation extends i_2 implements i7.f_2 {
   private final int arity;

   /**
    * The arity is reported as given by d().
    */
   public LambdaContinuation(int arity, z6.d_2 completion) {
      super(completion);
      this.arity = arity;
   }

   @Override
   public int d() {
      return this.arity;
   }

   @Override
   public String toString() {
      String text;
      // Without a completion it is shown as a lambda; otherwise it uses the "Continuation at"
      // form.
      if (this.getCompletion() == null) {
         text = n_2.d(this);
         i7.g_2.d(text, "renderLambdaToString(this)");
      } else {
         text = super.toString();
      }

      return text;
   }
}
