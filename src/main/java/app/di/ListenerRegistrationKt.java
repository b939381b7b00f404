package app.di;

import request.Request;

import dispatch.Dispatcher;

import listener.Callback;

public abstract class ListenerRegistrationKt {

    /**
     * This works like attachListener but registers a Callback and returns nothing, so the caller
     * keeps no handle to it.
     */
    public static void registerListener(final Request request, final Dispatcher dispatcher, final String eventName, final boolean stickyEvent, final int mask) {
        final Callback callback = new Callback(request);
        // When bit 4 of the mask is set, the flag falls back to false.
        dispatcher.register(eventName, callback, (mask & 4) != 0 ? false : stickyEvent);
    }
}
