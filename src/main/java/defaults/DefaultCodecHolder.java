/*
 * Holds one ComputationScheduler, created when this class is first loaded.
 */
package defaults;

import io.reactivex.Scheduler;

import io.reactivex.internal.schedulers.ComputationScheduler;

public abstract class DefaultCodecHolder {
    public static final Scheduler instance = new ComputationScheduler();
}
