package app.rx;

import androidx.databinding.l_2;

import app.callbacks.ResultCallback;
import app.common.CoroutineUtils;
import app.disposal.DisposalState;
import app.errors.CombinedException;
import app.handles.DisposeHandle;
import app.stream.EventObserver;
import app.util.ErrorPlugins;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The atomic value holds the upstream handle until a terminal event or dispose, after which it
 * holds DISPOSED for good.
 */
public final class ResultObserver extends AtomicReference implements EventObserver, DisposeHandle {
    public final ResultCallback onNextAction;
    public final ResultCallback onErrorAction;
    public final l_2 onCompleteAction;
    public final ResultCallback onSubscribeAction;

    public ResultObserver(ResultCallback resultCallback, ResultCallback resultCallback2, l_2 completeAction, ResultCallback resultCallback3) {
        this.onNextAction = resultCallback;
        this.onErrorAction = resultCallback2;
        this.onCompleteAction = completeAction;
        this.onSubscribeAction = resultCallback3;
    }

    @Override
    public void onError(Throwable th) {
        if (!isDisposed()) {
            // The observer is marked disposed before the callback runs, so any later event is
            // ignored or rerouted.
            lazySet(DisposalState.DISPOSED);
            try {
                this.onErrorAction.accept(th);
                return;
            } catch (Throwable th2) {
                CoroutineUtils.logError(th2);
                ErrorPlugins.onError(new CombinedException(Arrays.asList(th, th2)));
                return;
            }
        }
        // An error arriving after disposal still goes to the global handler rather than being
        // dropped.
        ErrorPlugins.onError(th);
    }

    @Override
    public void dispose() {
        DisposalState.dispose(this);
    }

    @Override
    public void onComplete() {
        // Completion is handled only once, because it also marks the observer disposed.
        if (!isDisposed()) {
            lazySet(DisposalState.DISPOSED);
            try {
                Objects.requireNonNull(this.onCompleteAction);
            } catch (Throwable th) {
                CoroutineUtils.logError(th);
                ErrorPlugins.onError(th);
            }
        }
    }

    @Override
    public void onSubscribe(DisposeHandle disposeHandle) {
        // Only the first handle is accepted, and the subscribe callback does not run for any later
        // one.
        if (DisposalState.setOnce(this, disposeHandle)) {
            try {
                this.onSubscribeAction.accept(this);
            } catch (Throwable th) {
                // When the subscribe callback fails, the upstream is cancelled and the failure is
                // delivered through onError.
                CoroutineUtils.logError(th);
                disposeHandle.dispose();
                onError(th);
            }
        }
    }

    @Override
    public void onNext(Object obj) {
        if (!isDisposed()) {
            try {
                this.onNextAction.accept(obj);
            } catch (Throwable th) {
                // When onNext throws, the current upstream handle is disposed and the failure
                // becomes a terminal error, so no further items arrive.
                CoroutineUtils.logError(th);
                ((DisposeHandle) get()).dispose();
                onError(th);
            }
        }
    }

    @Override
    public boolean isDisposed() {
        // Disposal is detected by comparing identity with the DISPOSED marker.
        return get() == DisposalState.DISPOSED;
    }
}
