/*
 * Adapts an Android OutcomeReceiver callback to a Kotlin coroutine continuation. Whichever of
 * onResult or onError arrives first resumes it with a success value or a failure. The inherited
 * AtomicBoolean records whether an outcome has arrived, so the continuation is resumed at most
 * once.
 */
package app.bridge;

import android.os.OutcomeReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

final class ContinuationOutcomeReceiver extends AtomicBoolean implements OutcomeReceiver {

    private final Continuation continuation;

    public ContinuationOutcomeReceiver(Continuation continuation) {
        super(false);
        this.continuation = continuation;
    }

    @Override // android.os.OutcomeReceiver
    public void onError(Throwable error) {
        // compareAndSet flips false to true for one caller only, so a second or racing callback is
        // ignored.
        if (compareAndSet(false, true)) {
            continuation.resumeWith(ResultKt.createFailure(error));
        }
    }

    @Override // android.os.OutcomeReceiver
    public void onResult(Object result) {
        if (compareAndSet(false, true)) {
            // A successful Result is represented by the value itself
            continuation.resumeWith(result);
        }
    }

    @Override
    public String toString() {
        return "ContinuationOutcomeReceiver(outcomeReceived = " + get() + ")";
    }
}
