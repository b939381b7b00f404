package android.os;

import android.net.Uri;

/**
 * The TV board's system service ("tvboard", vendor AIDL), as TVboardManager calls it: commands to
 * the board, the firmware upgrade, and the callbacks it reports back through.
 */
public interface ITVboardManager extends IInterface {
    /**
     * The name queryLocalInterface looks up; it must equal the descriptor the service's binder was
     * registered under.
     */
    String DESCRIPTOR = "android.os.ITVboardManager";

    void registerCallback(ITVboardCallback cb) throws RemoteException;
    void unregisterCallback(ITVboardCallback cb) throws RemoteException;
    void registerSystemCallback(ITVboardSystemCallback cb) throws RemoteException;
    void unregisterSystemCallback(ITVboardSystemCallback cb) throws RemoteException;
    void setAudioStatus(boolean status) throws RemoteException;
    boolean setCommand(int cmd, int param1, int param2) throws RemoteException;
    boolean setCommandData(int cmd, int param1, int param2, int param3) throws RemoteException;
    boolean setFullCommand(byte[] data, int offset, int count) throws RemoteException;
    boolean setTVUpgrade(String path) throws RemoteException;
    boolean setTVUpgradeWithUri(Uri uri) throws RemoteException;
    boolean setUpgradeCommand(byte[] data) throws RemoteException;
    void startPlay() throws RemoteException;
    void startPlayStatus(boolean status) throws RemoteException;

    /** Finds the service's interface behind its binder (the service runs in the system here). */
    abstract class Stub {
        public static ITVboardManager asInterface(IBinder binder) {
            // Gives null for a null binder and also for a binder with no local interface under
            // DESCRIPTOR, such as a proxy to another process.
            return binder == null ? null : (ITVboardManager) binder.queryLocalInterface(DESCRIPTOR);
        }
    }
}
