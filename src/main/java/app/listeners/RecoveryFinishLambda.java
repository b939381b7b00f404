/*
 * A no-argument Kotlin function object that finishes the recovery activity it holds and returns
 * Unit; RecoveryClickListener passes it to RecoveryViewModel.close.
 */
package app.listeners;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.solmelia.eru.activity.RecoveryActivity;

public final class RecoveryFinishLambda extends Lambda implements Function0 {
    public final RecoveryActivity activity;

    public RecoveryFinishLambda(RecoveryActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        activity.finish();
        return Unit.INSTANCE;
    }
}
