package defaults;

import components.Component;

import componentimpl.CodecImpl;

/**
 * Holds one shared instance, created when the class is first used.
 */
public abstract class DefaultCodecHolder {
    public static final Component instance = new CodecImpl();
}
