/*
 * Wraps a remote ITVboardManager service for in-process callers. Each command method forwards its
 * arguments to mService and turns a RemoteException into a log entry, returning false from boolean
 * methods and nothing from void ones. Local listeners are kept in mListerners under the static
 * sLock. The manager's single mCallback stub is registered with the service when the list gains
 * its first listener and unregistered when it loses its last. Service callbacks arrive through
 * mCallback and are handed to every listener present at that moment, while registerCallback and
 * registerSystemCallback pass callbacks straight to the service without touching the list.
 */
package android.os;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public final class TVboardManager {
    public static final String ACTION_HIDE_SECURITY = "android.os.TVboardManager.ACTION_HIDE_SECURITY";
    public static final String ACTION_SHOW_SECURITY = "android.os.TVboardManager.ACTION_SHOW_SECURITY";
    public static final String ACTION_START = "android.os.TVboardManager.ACTION_START";
    public static final String ACTION_STOP = "android.os.TVboardManager.ACTION_STOP";
    public static final String ACTION_SYSTEM_READY = "android.os.TVboardManager.ACTION_SYSTEM_READY";
    public static final int CMD_DATA_MUTE = 0;
    public static final int CMD_DATA_UNMUTE = 1;
    /**
     * Major codes overlap with the remote-key codes below; CMD_MAJOR_POWER_SUPPLY and
     * CMD_MAJOR_REMOTE_KEY_DISPLAY are both 1, so a bare number does not tell which group it
     * belongs to.
     */
    public static final int CMD_MAJOR_GET_ASS_CHANNEL_INFO = 11;
    public static final int CMD_MAJOR_GET_CHANNEL_NUM = 10;
    public static final int CMD_MAJOR_GET_CUR_CHANNEL_INFO = 9;
    public static final int CMD_MAJOR_POWER_SUPPLY = 1;
    public static final int CMD_MAJOR_REMOTE_CONTROL = 7;
    public static final int CMD_MAJOR_REMOTE_KEY_ASPECT = 16;
    public static final int CMD_MAJOR_REMOTE_KEY_AUTO = 35;
    public static final int CMD_MAJOR_REMOTE_KEY_BACKWARD = 52;
    public static final int CMD_MAJOR_REMOTE_KEY_BLUE = 39;
    public static final int CMD_MAJOR_REMOTE_KEY_CHMINUS = 26;
    public static final int CMD_MAJOR_REMOTE_KEY_CHPLUS = 25;
    public static final int CMD_MAJOR_REMOTE_KEY_DISPLAY = 1;
    public static final int CMD_MAJOR_REMOTE_KEY_DOWN = 21;
    public static final int CMD_MAJOR_REMOTE_KEY_ENTER = 24;
    public static final int CMD_MAJOR_REMOTE_KEY_EPG = 30;
    public static final int CMD_MAJOR_REMOTE_KEY_EXIT = 19;
    public static final int CMD_MAJOR_REMOTE_KEY_FAV = 29;
    public static final int CMD_MAJOR_REMOTE_KEY_FORWARD = 53;
    public static final int CMD_MAJOR_REMOTE_KEY_GOTO = 57;
    public static final int CMD_MAJOR_REMOTE_KEY_GREEN = 37;
    public static final int CMD_MAJOR_REMOTE_KEY_LEFT = 22;
    public static final int CMD_MAJOR_REMOTE_KEY_MENU = 18;
    public static final int CMD_MAJOR_REMOTE_KEY_NEXT = 55;
    public static final int CMD_MAJOR_REMOTE_KEY_NICAM = 32;
    public static final int CMD_MAJOR_REMOTE_KEY_NUM0 = 13;
    public static final int CMD_MAJOR_REMOTE_KEY_NUM1 = 4;
    public static final int CMD_MAJOR_REMOTE_KEY_NUM2 = 5;
    public static final int CMD_MAJOR_REMOTE_KEY_NUM3 = 6;
    public static final int CMD_MAJOR_REMOTE_KEY_NUM4 = 7;
    public static final int CMD_MAJOR_REMOTE_KEY_NUM5 = 8;
    public static final int CMD_MAJOR_REMOTE_KEY_NUM6 = 9;
    public static final int CMD_MAJOR_REMOTE_KEY_NUM7 = 10;
    public static final int CMD_MAJOR_REMOTE_KEY_NUM8 = 11;
    public static final int CMD_MAJOR_REMOTE_KEY_NUM9 = 12;
    public static final int CMD_MAJOR_REMOTE_KEY_OTHER = 14;
    public static final int CMD_MAJOR_REMOTE_KEY_PAUSE = 50;
    public static final int CMD_MAJOR_REMOTE_KEY_PMODE = 2;
    public static final int CMD_MAJOR_REMOTE_KEY_PREV = 54;
    public static final int CMD_MAJOR_REMOTE_KEY_RECORD = 33;
    public static final int CMD_MAJOR_REMOTE_KEY_RED = 36;
    public static final int CMD_MAJOR_REMOTE_KEY_REPEAT = 56;
    public static final int CMD_MAJOR_REMOTE_KEY_RETURN = 15;
    public static final int CMD_MAJOR_REMOTE_KEY_RIGHT = 23;
    public static final int CMD_MAJOR_REMOTE_KEY_SLEEP = 0;
    public static final int CMD_MAJOR_REMOTE_KEY_SMODE = 3;
    public static final int CMD_MAJOR_REMOTE_KEY_SOURCE = 17;
    public static final int CMD_MAJOR_REMOTE_KEY_STOP = 51;
    public static final int CMD_MAJOR_REMOTE_KEY_SUBTITLE = 34;
    public static final int CMD_MAJOR_REMOTE_KEY_TTXHOLD = 43;
    public static final int CMD_MAJOR_REMOTE_KEY_TTXINDEX = 44;
    public static final int CMD_MAJOR_REMOTE_KEY_TTXMIX = 49;
    public static final int CMD_MAJOR_REMOTE_KEY_TTXMODE = 40;
    public static final int CMD_MAJOR_REMOTE_KEY_TTXPAGEDOWN = 48;
    public static final int CMD_MAJOR_REMOTE_KEY_TTXPAGEUP = 47;
    public static final int CMD_MAJOR_REMOTE_KEY_TTXREVEAL = 45;
    public static final int CMD_MAJOR_REMOTE_KEY_TTXSIZE = 42;
    public static final int CMD_MAJOR_REMOTE_KEY_TTXSUBPAGE = 46;
    public static final int CMD_MAJOR_REMOTE_KEY_TTXUPDATE = 41;
    public static final int CMD_MAJOR_REMOTE_KEY_TVR = 31;
    public static final int CMD_MAJOR_REMOTE_KEY_UP = 20;
    public static final int CMD_MAJOR_REMOTE_KEY_VOLMINUS = 28;
    public static final int CMD_MAJOR_REMOTE_KEY_VOLPLUS = 27;
    public static final int CMD_MAJOR_REMOTE_KEY_YELLOW = 38;
    public static final int CMD_MAJOR_SOURCE = 2;
    public static final int CMD_MAJOR_SWITCH_CHANNEL = 8;
    public static final int CMD_MAJOR_VOLUME = 3;
    /**
     * Minor codes also overlap across groups; CMD_MONOR_POWER_OFF, CMD_MONOR_SET_MUTE and
     * CMD_MONOR_SOURCE_ATV are all 1.
     */
    public static final int CMD_MONOR_GET_MUTE = 3;
    public static final int CMD_MONOR_GET_VOLUME = 2;
    public static final int CMD_MONOR_POWER_OFF = 1;
    public static final int CMD_MONOR_POWER_ON = 0;
    public static final int CMD_MONOR_SET_MUTE = 1;
    public static final int CMD_MONOR_SET_VOLUME = 0;
    public static final int CMD_MONOR_SOURCE_ATV = 1;
    public static final int CMD_MONOR_SOURCE_AV = 9;
    public static final int CMD_MONOR_SOURCE_DTV = 2;
    public static final int CMD_MONOR_SOURCE_DVD = 12;
    public static final int CMD_MONOR_SOURCE_HDMI1 = 6;
    public static final int CMD_MONOR_SOURCE_HDMI2 = 7;
    public static final int CMD_MONOR_SOURCE_PC = 8;
    public static final int CMD_MONOR_SOURCE_STATUE = 0;
    public static final int CMD_MONOR_SOURCE_SV = 10;
    public static final int CMD_MONOR_SOURCE_USB = 5;
    public static final int CMD_MONOR_SOURCE_VGA1 = 3;
    public static final int CMD_MONOR_SOURCE_VGA2 = 4;
    public static final int CMD_MONOR_SOURCE_YPBPR = 11;
    /**
     * Reply codes run from 128 to 133, above every request code defined in this class, whose
     * highest value is 57.
     */
    public static final int CMD_TV_REPLY_ASS_CHANNEL_INFO = 133;
    public static final int CMD_TV_REPLY_CHANNEL_NUM = 132;
    public static final int CMD_TV_REPLY_CUR_CHANNEL_INFO = 131;
    public static final int CMD_TV_REPLY_POWER_SUPPLY = 128;
    public static final int CMD_TV_REPLY_SOURCE = 129;
    public static final int CMD_TV_REPLY_VOLUME = 130;
    public static final boolean DBG = true;
    public static final String TAG = "TVboardManager";
    /**
     * The lock is static, so listener changes and deliveries are serialized across every
     * TVboardManager instance in the process, not just within one.
     */
    public static final Object sLock = new Object();
    /**
     * Read and written only while holding sLock, and registerListerner keeps it free of equal
     * duplicates.
     */
    public final ArrayList<TVboardListener> mListerners = new ArrayList<>();
    /**
     * One stub per manager; it is registered with the service only while mListerners is non-empty,
     * so the service is never asked to call back when nobody is listening.
     */
    public final ITVboardCallback mCallback = new ITVboardCallback.Stub() {

        @Override
        public void onTVBoardCallback(int id, int data, byte[] extra) {
            // Only id and data are logged; the extra bytes are passed on unlogged.
            Log.d(TVboardManager.TAG, "onTVBoardCallback: ID-" + id + ", data-" + data);
            // Fan-out runs under sLock, so register and unregister block until delivery ends. A
            // listener that registers or unregisters from inside onTVStatus runs on the same
            // thread and reenters the lock; delivery walks a copy of the list, so such a change
            // takes effect from the next callback.
            synchronized (TVboardManager.sLock) {
                Iterator it = new ArrayList<>(TVboardManager.this.mListerners).iterator();
                while (it.hasNext()) {
                    ((TVboardListener) it.next()).onTVStatus(id, data, extra);
                }
            }
        }
    };
    public final Context mContext;
    /**
     * Every remote operation goes through this reference, and each method catches its own
     * RemoteException, so one failed call does not stop the next.
     */
    public final ITVboardManager mService;

    /**
     * Listeners receive the raw id, data and extra triple; the source constants here have the same
     * values as CMD_MONOR_SOURCE_*, for example HDMI1 is 6 in both.
     */
    public interface TVboardListener {
        int CMD_MUTE = 0;
        int CMD_MUTE_STATUS = 1;
        int CMD_POWER_SUPPLY_ON = 0;
        int CMD_POWER_SUPPLY_STANDBY = 1;
        int CMD_SOURCE_ATV = 1;
        int CMD_SOURCE_AV = 9;
        int CMD_SOURCE_DTV = 2;
        int CMD_SOURCE_DVD = 12;
        int CMD_SOURCE_HDMI1 = 6;
        int CMD_SOURCE_HDMI2 = 7;
        int CMD_SOURCE_PC = 8;
        int CMD_SOURCE_SV = 10;
        int CMD_SOURCE_USB = 5;
        int CMD_SOURCE_VGA1 = 3;
        int CMD_SOURCE_VGA2 = 4;
        int CMD_SOURCE_YPBPR = 11;
        int CMD_UNMUTE = 1;
        int CMD_VOLUME_VALUE = 0;

        /**
         * Called with the static sLock held, so a slow implementation delays the other listeners
         * and blocks register and unregister calls on every manager instance until it returns.
         */
        void onTVStatus(int id, int data, byte[] extra);
    }

    /**
     * Only stores the references; no remote call is made and no callback is registered until the
     * first listener is added.
     */
    public TVboardManager(Context context, ITVboardManager service) {
        this.mContext = context;
        this.mService = service;
    }

    /**
     * The failure is only logged, so the caller cannot tell whether the service accepted the
     * callback.
     */
    public void registerCallback(ITVboardCallback cb) {
        try {
            this.mService.registerCallback(cb);
        } catch (RemoteException e) {
            Log.e(TAG, "registerCallback: " + e);
        }
    }

    /**
     * Returns true without adding when an equal listener is already present. The first successful
     * add, taking the size from 0 to 1, registers mCallback remotely, while a second add, taking
     * it to 2, makes no remote call.
     */
    public boolean registerListerner(TVboardListener callback) {
        synchronized (sLock) {
            if (this.mListerners.indexOf(callback) != -1) {
                return true;
            }
            boolean result = this.mListerners.add(callback);
            // registerCallback logs and swallows a remote failure, so true is still returned and
            // the listener stays in the list even if that registration failed.
            if (result && this.mListerners.size() == 1) {
                registerCallback(this.mCallback);
            }
            return result;
        }
    }

    /**
     * System callbacks go straight to the service and are independent of the listener list and
     * mCallback.
     */
    public void registerSystemCallback(ITVboardSystemCallback cb) {
        try {
            this.mService.registerSystemCallback(cb);
        } catch (RemoteException e) {
            Log.e(TAG, "registerSystemCallback: " + e);
        }
    }

    /**
     * No result is returned, so a failed call is visible only in the log.
     */
    public void setAudioStatus(boolean status) {
        try {
            this.mService.setAudioStatus(status);
        } catch (RemoteException e) {
            Log.e(TAG, "setAudioStatus: " + e);
        }
    }

    /**
     * The service's own answer is passed back, so false means either that the service refused or
     * that the remote call failed.
     */
    public boolean setCommand(int cmd, int param1, int param2) {
        try {
            return this.mService.setCommand(cmd, param1, param2);
        } catch (RemoteException e) {
            Log.e(TAG, "setCommand: " + e);
            return false;
        }
    }

    /**
     * Same pattern as setCommand with a third parameter; false has the same double meaning.
     */
    public boolean setCommandData(int cmd, int param1, int param2, int param3) {
        try {
            return this.mService.setCommandData(cmd, param1, param2, param3);
        } catch (RemoteException e) {
            Log.e(TAG, "setCommandData: " + e);
            return false;
        }
    }

    /**
     * The array, offset and count are forwarded as given, with no bounds check in this method.
     */
    public boolean setFullCommand(byte[] data, int offset, int count) {
        try {
            return this.mService.setFullCommand(data, offset, count);
        } catch (RemoteException e) {
            Log.e(TAG, "setFullCommand: " + e);
            return false;
        }
    }

    /**
     * Only the path string crosses to the service; false covers both refusal and a failed call.
     */
    public boolean setTVUpgrade(String path) {
        try {
            return this.mService.setTVUpgrade(path);
        } catch (RemoteException e) {
            Log.e(TAG, "setTVUpgrade: " + e);
            return false;
        }
    }

    /**
     * Variant of setTVUpgrade that passes a Uri instead of a path string.
     */
    public boolean setTVUpgradeWithUri(Uri uri) {
        try {
            return this.mService.setTVUpgradeWithUri(uri);
        } catch (RemoteException e) {
            Log.e(TAG, "setTVUpgradeWithUri: " + e);
            return false;
        }
    }

    public boolean setUpgradeCommand(byte[] data) {
        try {
            return this.mService.setUpgradeCommand(data);
        } catch (RemoteException e) {
            // The log tag reads "sendCommand:", so failures of this method show up in the log
            // under that name.
            Log.e(TAG, "sendCommand: " + e);
            return false;
        }
    }

    /**
     * No result is returned, so a failure shows only in the log.
     */
    public void startPlay() {
        try {
            this.mService.startPlay();
        } catch (RemoteException e) {
            Log.e(TAG, "startPlay: " + e);
        }
    }

    /**
     * Void like startPlay; a failure shows only in the log.
     */
    public void startPlayStatus(boolean status) {
        try {
            this.mService.startPlayStatus(status);
        } catch (RemoteException e) {
            Log.e(TAG, "startPlayStatus: " + e);
        }
    }

    /**
     * Pair with registerCallback for callbacks the caller registered itself; passing mCallback
     * here would cut off delivery while mListerners still holds listeners.
     */
    public void unregisterCallback(ITVboardCallback cb) {
        try {
            this.mService.unregisterCallback(cb);
        } catch (RemoteException e) {
            Log.e(TAG, "unregisterCallback: " + e);
        }
    }

    /**
     * remove drops the first equal listener and returns false when none is present, in which case
     * no remote call is made. With two listeners, removing one leaves size 1 and nothing else
     * happens, while removing the second drops it to 0 and unregisters mCallback.
     */
    public boolean unregisterListerner(TVboardListener callback) {
        synchronized (sLock) {
            boolean result = this.mListerners.remove(callback);
            if (result && this.mListerners.size() < 1) {
                unregisterCallback(this.mCallback);
            }
            return result;
        }
    }

    /**
     * Counterpart of registerSystemCallback; it does not affect the listener list or mCallback.
     */
    public void unregisterSystemCallback(ITVboardSystemCallback cb) {
        try {
            this.mService.unregisterSystemCallback(cb);
        } catch (RemoteException e) {
            Log.e(TAG, "unregisterSystemCallback: " + e);
        }
    }
}
