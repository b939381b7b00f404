/*
 * Appends the runtime class name of a temporal object to a builder and returns the builder's full
 * text.
 */
package app.view;

import org.threeten.bp.temporal.TemporalAccessor;

public abstract class TypeNames {
    public static String appendClassName(TemporalAccessor obj, StringBuilder builder) {
        builder.append(obj.getClass().getName());
        return builder.toString();
    }
}
