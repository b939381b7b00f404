package app.listeners;

import app.functions.ActionBlock;
import app.functions.BaseFunction;
import app.types.Unit;

import com.solmelia.eru.activity.RecoveryActivity;

/**
 * Passed to the view model's close so the activity finishes only when close invokes it.
 */
public final class RecoveryFinishLambda extends BaseFunction implements ActionBlock {
    public final RecoveryActivity activity;

    public RecoveryFinishLambda(RecoveryActivity activity) {
        // Arity 0, since invoke takes no arguments.
        super(0);
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        activity.finish();
        return Unit.INSTANCE;
    }
}
