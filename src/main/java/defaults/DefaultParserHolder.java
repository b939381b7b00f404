/*
 * Holds one NewThreadScheduler, created when this class is first loaded.
 */
package defaults;

import io.reactivex.Scheduler;

import io.reactivex.internal.schedulers.NewThreadScheduler;

public abstract class DefaultParserHolder {
    public static final Scheduler instance = new NewThreadScheduler();
}
