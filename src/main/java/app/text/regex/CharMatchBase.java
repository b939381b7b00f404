package app.text.regex;

import app.lang.KotlinIntrinsics;

/**
 * Declares nothing itself, and subclasses reach the KotlinIntrinsics statics through it.
 */
public abstract class CharMatchBase extends KotlinIntrinsics {
}
