/*
 * Public factory that wraps a coroutine continuation in the package-private receiver, which
 * resumes on the first outcome.
 */
package app.bridge;

import android.os.OutcomeReceiver;

import kotlin.coroutines.Continuation;

public abstract class ContinuationReceivers {

    public static final OutcomeReceiver asOutcomeReceiver(Continuation continuation) {
        return new ContinuationOutcomeReceiver(continuation);
    }
}
