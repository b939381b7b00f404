package app.prefs;

import java.util.HashMap;

import callbacks.ActionBlock;

import functions.BaseFunction;

/**
 * Shared supplier of a new empty HashMap per call, used for lazy maps.
 */
public final class HashMapFactory extends BaseFunction implements ActionBlock {
    public static final HashMapFactory INSTANCE = new HashMapFactory();

    public HashMapFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return new HashMap();
    }
}
