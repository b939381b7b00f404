package android.os;

/** The TV board service's system-event callback; TVboardManager only passes it through. */
public interface ITVboardSystemCallback extends IInterface {
}
