package android.os;

/** The TV board service's report of a command or status: id, data and extra bytes. */
public interface ITVboardCallback extends IInterface {
    void onTVBoardCallback(int id, int data, byte[] extra) throws RemoteException;

    /**
     * A Binder that is its own interface: asBinder hands back this object itself.
     */
    abstract class Stub extends Binder implements ITVboardCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
