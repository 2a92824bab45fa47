/*
 * Checks that the OutcomeReceiver made by ContinuationReceivers.asOutcomeReceiver resumes its
 * continuation once, with the first outcome, whether a value or an error, and drops every later
 * call. Recorder keeps each resumeWith argument in order, so the tests can count resumptions.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.os.OutcomeReceiver;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public class ContinuationReceiversTest {
    /** Records each result that it is resumed with. */
    static class Recorder implements Continuation<Object> {
        final List<Object> results = new ArrayList<>();

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            results.add(result);
        }
    }

    @Test
    public void aResultResumesWithTheValueAndLaterOutcomesAreDropped() {
        Recorder continuation = new Recorder();
        OutcomeReceiver receiver = ContinuationReceivers.asOutcomeReceiver(continuation);

        receiver.onResult("page");
        receiver.onResult("another page");
        receiver.onError(new IllegalStateException());

        // A single entry means the second result and the error were ignored.
        assertEquals(List.of("page"), continuation.results);
    }

    @Test
    public void anErrorResumesWithAFailureCarryingItAndLaterOutcomesAreDropped() {
        Recorder continuation = new Recorder();
        OutcomeReceiver receiver = ContinuationReceivers.asOutcomeReceiver(continuation);
        IllegalStateException error = new IllegalStateException("offline");

        receiver.onError(error);
        receiver.onResult("page");
        receiver.onError(new RuntimeException());

        assertEquals(1, continuation.results.size());
        // resumeWith gets a kotlin Result; throwOnFailure rethrows the exception of a failure, so
        // assertSame proves that the very error passed to onError was carried.
        assertSame(error, assertThrows(IllegalStateException.class,
                () -> ResultKt.throwOnFailure(continuation.results.get(0))));
    }
}
