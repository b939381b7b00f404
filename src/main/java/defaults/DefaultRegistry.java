package defaults;

import components.Component;

import componentimpl.Empty;

import util.Utils;

public abstract class DefaultRegistry {
    public static final Component value;

    static {
        // Registration order is fixed here; only the codec registration's result is kept as value.
        Utils.register(new DefaultTransformCallable());
        Component component = Utils.register(new DefaultCodecCallable());
        value = component;
        Utils.register(new DefaultFormatCallable());
        // Unused reads; they only make sure Empty is initialised at this point.
        Empty empty = Empty.instance;
        Empty emptyAgain = Empty.instance;
        Utils.register(new DefaultParserCallable());
    }
}
