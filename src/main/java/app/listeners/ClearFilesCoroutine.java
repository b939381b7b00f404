/*
 * A coroutine body in Kotlin's SuspendLambda form that asks the MainActivity's MainViewModel to
 * clear its update files and returns Unit without suspending. create builds a fresh instance bound
 * to a new continuation, and invoke runs that instance at once, so each call works on its own
 * object.
 */
package app.listeners;

import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

import com.solmelia.eru.activity.MainActivity;
import com.solmelia.eru.viewmodel.MainViewModel;

@DebugMetadata(f = "MainActivity.kt", l = {}, c = "com.solmelia.eru.activity.MainActivity$onClearFilesClick$1$1$1", m = "invokeSuspend")
public final class ClearFilesCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public ClearFilesCoroutine(MainActivity activity, Continuation completion) {
        // Arity 2 matches Function2: a receiver value and the continuation.
        super(2, completion);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume result is rethrown here before any files are cleared.
        ResultKt.throwOnFailure(result);
        ((MainViewModel) activity.getViewModel()).clearUpdateFiles();
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The value argument is ignored; only the activity is carried over.
        return new ClearFilesCoroutine(activity, completion);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        return ((ClearFilesCoroutine) create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }
}
