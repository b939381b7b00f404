package com.solmelia.eru;

/** The data-binding compiler's BR class, written by hand: the one variable of every layout. */
public class BR {
    /**
     * Id 0 means all variables at once. viewModel's id must match the one each binding's
     * setVariable compares against.
     */
    public static final int _all = 0;
    public static final int viewModel = 1;
}
