/*
 * Holds one SingleScheduler, created when this class is first loaded.
 */
package defaults;

import io.reactivex.Scheduler;

import io.reactivex.internal.schedulers.SingleScheduler;

public abstract class DefaultTransformHolder
    {
    public static final Scheduler instance = new SingleScheduler();
}
