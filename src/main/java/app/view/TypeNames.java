package app.view;

import f7.l_2;

public abstract class TypeNames {
    public static String appendClassName(l_2 obj, StringBuilder builder) {
        // Appends the runtime class name and returns the whole builder contents, not just the
        // name.
        builder.append(obj.getClass().getName());
        return builder.toString();
    }
}
