/*
 * Empty abstract base with no members; StringBuilderExtKt extends it.
 */
package app.text.regex;

public abstract class CharMatchBase {
}
