/*
 * Appends the platform line separator and returns the same builder for chaining.
 */
package app.text.regex;

public abstract class StringBuilderExtKt extends CharMatchBase {
    public static final StringBuilder appendLineSeparator(StringBuilder sb)
    {
        sb.append(System.lineSeparator());
        return sb;
    }
}
