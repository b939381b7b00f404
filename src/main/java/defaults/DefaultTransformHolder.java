package defaults;

import components.Component;

import componentimpl.TransformImpl;

/**
 * Holds one shared instance, created when the class is first used.
 */
public abstract class DefaultTransformHolder
    {
    public static final Component instance = new TransformImpl();
}
