package defaults;

import components.Component;

import componentimpl.ParserImpl;

/**
 * Holds one shared instance, created when the class is first used.
 */
public abstract class DefaultParserHolder {
    public static final Component instance = new ParserImpl();
}
