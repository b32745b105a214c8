/*
 * Checks the continuation classes against small hand-made continuations. Done records the value it
 * is resumed with, Step runs a lambda as its invokeSuspend, and Interceptor hands out a new Done
 * and records the continuation it is asked to release. The tests cover iterative resumption of
 * deep chains, failure and suspension, caching of intercepted(), toString with and without
 * DebugMetadata, and the empty-context rule as seen through Lambda.
 */
package app.coroutine;

import static org.junit.Assert.*;

import java.util.function.UnaryOperator;
import kotlin.ResultKt;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.jvm.functions.Function1;
import org.junit.Test;

public class ContinuationTest {
    static class Done implements Continuation<Object> {
        final CoroutineContext context;
        Object result;
        Done(CoroutineContext context) { this.context = context; }
        public CoroutineContext getContext() { return context; }
        public void resumeWith(Object r) { result = r; }
    }

    static class Step extends InterceptedContinuation {
        final UnaryOperator<Object> body;
        Step(Continuation completion, UnaryOperator<Object> body) { super(completion); this.body = body; }
        protected Object invokeSuspend(Object result) { return body.apply(result); }
    }

    @DebugMetadata(f = "Maze.kt", l = {7, 42}, m = "solve", c = "app.Maze")
    static class Annotated extends Step {
        int label = 2;
        Annotated() { super(new Done(EmptyCoroutineContext.INSTANCE), r -> r); }
    }

    /**
     * Implementing Function1 gives the lambda form of toString that the toString test expects.
     */
    static class Lambda extends LambdaContinuation implements Function1 {
        Lambda(Continuation completion) { super(1, completion); }
        protected Object invokeSuspend(Object result) { return result; }
        public Object invoke(Object o) { return o; }
    }

    static class Interceptor extends AbstractCoroutineContextElement implements ContinuationInterceptor {
        Continuation wrapper;
        Continuation released;
        Interceptor() { super(ContinuationInterceptor.Key); }
        /**
         * Each call makes a new Done, so comparing wrapper with intercepted() shows whether the
         * interceptor was asked more than once.
         */
        public <T> Continuation<T> interceptContinuation(Continuation<? super T> c) { return wrapper = new Done(this); }
        public void releaseInterceptedContinuation(Continuation<?> c) { released = c; }
    }

    @Test
    public void resumePassesEachValueUpALongChainWithoutRecursion() {
        Done done = new Done(EmptyCoroutineContext.INSTANCE);
        Continuation chain = done;
        // The chain is deep enough that resuming it by recursion would risk a stack overflow. Each
        // Step adds one, so the innermost Done must end with 100000.
        for (int i = 0; i < 100_000; i++) {
            chain = new Step(chain, r -> (Integer) r + 1);
        }
        chain.resumeWith(0);
        assertEquals(100_000, done.result);
    }

    @Test
    public void thrownExceptionReachesCompletionAsFailureAndSuspensionStopsTheWalk() {
        Done done = new Done(EmptyCoroutineContext.INSTANCE);
        IllegalStateException boom = new IllegalStateException("boom");
        // The Step resumed first throws. Its completion, the rethrowing Step, receives that
        // failure as its result and passes it on, so done gets a failure holding boom itself.
        new Step(new Step(done, r -> { ResultKt.throwOnFailure(r); return r; }), r -> { throw boom; }).resumeWith(1);
        assertSame(boom, assertThrows(IllegalStateException.class, () -> ResultKt.throwOnFailure(done.result)));

        Done waiting = new Done(EmptyCoroutineContext.INSTANCE);
        boolean[] outerRan = {false};
        // The first Step returns COROUTINE_SUSPENDED, so the walk must stop there: neither the
        // next Step nor waiting is resumed.
        new Step(new Step(waiting, r -> outerRan[0] = true), r -> IntrinsicsKt.getCOROUTINE_SUSPENDED()).resumeWith(1);
        assertFalse(outerRan[0]);
        assertNull(waiting.result);
    }

    @Test
    public void interceptorIsAskedOnceAndGetsItsContinuationBackAfterResume() {
        Interceptor interceptor = new Interceptor();
        Done done = new Done(interceptor);
        Step step = new Step(done, r -> r);
        Continuation intercepted = step.intercepted();
        assertSame(interceptor.wrapper, intercepted);
        assertSame(intercepted, step.intercepted()); // a second ask would give a new Done
        step.resumeWith("x");
        // Resuming must hand the cached intercepted continuation back to the interceptor for
        // release.
        assertSame(intercepted, interceptor.released);
        assertEquals("x", done.result);
    }

    @Test
    public void toStringUsesDebugMetadataClassNameOrLambdaForm() {
        assertEquals("Continuation at app.Maze.solve(Maze.kt:42)", new Annotated().toString());
        // Without DebugMetadata the text falls back to the continuation's class name.
        assertEquals("Continuation at " + Step.class.getName(), new Step(new Done(null), r -> r).toString());
        assertEquals("interface kotlin.jvm.functions.Function1", new Lambda(null).toString());
    }

    @Test
    public void restrictedContinuationRefusesCompletionWithOtherContext() {
        // A completion with EmptyCoroutineContext is accepted, and getContext reports the same
        // singleton.
        assertSame(EmptyCoroutineContext.INSTANCE, new Lambda(new Done(EmptyCoroutineContext.INSTANCE)).getContext());
        assertThrows(IllegalArgumentException.class, () -> new Lambda(new Done(new Interceptor())));
    }
}
