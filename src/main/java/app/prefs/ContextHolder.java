/*
 * Gives the kotpref library the Context passed at construction, returning it unchanged from
 * getApplicationContext.
 */
package app.prefs;

import android.content.Context;

import com.chibatching.kotpref.ContextProvider;

public final class ContextHolder implements ContextProvider {

    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    @Override
    public Context getApplicationContext() {
        return this.context;
    }
}
