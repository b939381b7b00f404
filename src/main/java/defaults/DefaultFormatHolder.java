package defaults;

import components.Component;

import componentimpl.FormatImpl;

/**
 * Holds one shared instance, created when the class is first used.
 */
public abstract class DefaultFormatHolder {
    public static final Component instance = new FormatImpl();
}
