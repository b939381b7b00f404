/*
 * Holds one static MultiAdapter default, created when the class loads.
 */
package app.core;

import app.device.MultiAdapter;

public abstract class ProgressDefaultsHolder {
    public static final MultiAdapter defaultValue = new MultiAdapter(null, 6);
}
