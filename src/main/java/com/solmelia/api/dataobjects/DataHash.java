package com.solmelia.api.dataobjects;

/**
 * Class that provides a utility method for computing hash codes.
 */
public abstract class DataHash {
    /**
     * Combine a hash code with an object that is being compared in an object's equality
     */
    public static int combineHash(String compare, int carry, int prime) {
        // The sum may overflow; int arithmetic wraps, so the result can be negative. A null
        // compare throws a NullPointerException.
        return (compare.hashCode() + carry) * prime;
    }
}
