/*
 * Concatenates a prefix, a temporal value's string form and a suffix into a fresh StringBuilder.
 */
package app.view;

import org.threeten.bp.temporal.TemporalAccessor;

public abstract class MessageBuilder {
    public static StringBuilder buildMessage(String prefix, TemporalAccessor obj, String suffix) {
        return new StringBuilder().append(prefix).append(obj).append(suffix);
    }
}
