/*
 * Turns four callbacks into an RxJava Observer that can also be disposed. The AtomicReference it
 * extends holds the upstream Disposable stored in onSubscribe. When it holds
 * DisposableHelper.DISPOSED instead, the observer is finished, either after a terminal event or
 * after dispose(). A failing callback is never thrown back to the source. It ends the stream
 * through onError, or goes to RxJavaPlugins.onError once the stream is already over.
 */
package app.rx;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class ResultObserver extends AtomicReference implements Observer, Disposable {
    public final Consumer onNextAction;
    public final Consumer onErrorAction;
    public final Action onCompleteAction;
    public final Consumer onSubscribeAction;

    public ResultObserver(Consumer resultCallback, Consumer resultCallback2, Action completeAction, Consumer resultCallback3) {
        this.onNextAction = resultCallback;
        this.onErrorAction = resultCallback2;
        this.onCompleteAction = completeAction;
        this.onSubscribeAction = resultCallback3;
    }

    @Override
    public void onError(Throwable th) {
        if (!isDisposed()) {
            // DISPOSED is set before the consumer is called, so any later onNext, onError or
            // onComplete is ignored.
            lazySet(DisposableHelper.DISPOSED);
            try {
                this.onErrorAction.accept(th);
                return;
            } catch (Throwable th2) {
                Exceptions.throwIfFatal(th2);
                RxJavaPlugins.onError(new CompositeException(Arrays.asList(th, th2)));
                return;
            }
        }
        // An error that arrives after termination or disposal has no consumer left, so it goes to
        // the global RxJavaPlugins handler.
        RxJavaPlugins.onError(th);
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override
    public void onComplete() {
        // Unlike a late error, a late completion is dropped without any report.
        if (!isDisposed()) {
            lazySet(DisposableHelper.DISPOSED);
            try {
                this.onCompleteAction.run();
            } catch (Throwable th) {
                Exceptions.throwIfFatal(th);
                RxJavaPlugins.onError(th);
            }
        }
    }

    @Override
    public void onSubscribe(Disposable disposeHandle) {
        // setOnce stores the handle only if none is stored yet; otherwise it returns false and the
        // subscribe callback is skipped.
        if (DisposableHelper.setOnce(this, disposeHandle)) {
            try {
                this.onSubscribeAction.accept(this);
            } catch (Throwable th) {
                Exceptions.throwIfFatal(th);
                // Only the upstream handle is disposed, not this reference, so isDisposed stays
                // false and the onError call below still reaches the error consumer.
                disposeHandle.dispose();
                onError(th);
            }
        }
    }

    @Override
    public void onNext(Object obj) {
        if (!isDisposed()) {
            try {
                // If this consumer throws, the upstream held in this reference is cancelled and
                // the stream ends through onError, which also marks this observer DISPOSED.
                this.onNextAction.accept(obj);
            } catch (Throwable th) {
                Exceptions.throwIfFatal(th);
                ((Disposable) get()).dispose();
                onError(th);
            }
        }
    }

    @Override
    public boolean isDisposed() {
        // True only for the sentinel; a stored live upstream counts as not disposed.
        return get() == DisposableHelper.DISPOSED;
    }
}
