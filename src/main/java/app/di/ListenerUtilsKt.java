package app.di;

import request.Request;

import dispatch.Dispatcher;

import listener.Listener;

public abstract class ListenerUtilsKt {

    /**
     * Any mask that includes the value 4, such as 4, 5 or 12, registers the listener as
     * non-sticky.
     */
    public static Listener attachListener(final Request request, final Dispatcher dispatcher, final String eventName, final boolean stickyEvent, final int mask) {
        final Listener listener = new Listener(request);
        // When bit 4 of the mask is set, the flag falls back to false.
        dispatcher.register(eventName, listener, (mask & 4) != 0 ? false : stickyEvent);

        return listener;
    }
}
