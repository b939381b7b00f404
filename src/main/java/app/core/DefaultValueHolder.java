/*
 * Holds one static TypedDelegate default, created when the class loads.
 */
package app.core;

import app.view.TypedDelegate;

public abstract class DefaultValueHolder {
    public static final TypedDelegate defaultValue = new TypedDelegate(null, 7);
}
