package app.prefs;

import android.content.Context;

/**
 * Holds a Context passed in at construction and never replaced.
 */
public final class ContextHolder implements ContextSource {

    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
