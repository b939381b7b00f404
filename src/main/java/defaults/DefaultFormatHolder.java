/*
 * Holds one IoScheduler, created when this class is first loaded.
 */
package defaults;

import io.reactivex.Scheduler;

import io.reactivex.internal.schedulers.IoScheduler;

public abstract class DefaultFormatHolder {
    public static final Scheduler instance = new IoScheduler();
}
