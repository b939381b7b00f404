package app.view;

import f7.l_2;

public abstract class MessageBuilder {
    public static StringBuilder buildMessage(String prefix, l_2 obj, String suffix) {
        // Concatenates prefix, the object's string form and suffix into a fresh builder.
        return new StringBuilder().append(prefix).append(obj).append(suffix);
    }
}
