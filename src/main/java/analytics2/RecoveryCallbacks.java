package analytics2;

import analytics.AnalyticsBase;

/**
 * Marker interface that adds no members of its own beyond AnalyticsBase.
 */
public interface RecoveryCallbacks extends AnalyticsBase {

}
