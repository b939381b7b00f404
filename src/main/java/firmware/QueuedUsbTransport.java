/*
 * Sends USB packets one at a time from the inherited pendingPackets queue: enqueue validates and
 * appends, and sendNextPacket removes the head, writes it, and for non-bulk packets may read a
 * reply into replyHandler. The sending flag keeps one packet in flight, and each finished send
 * calls sendNextPacket again, so the queue drains through nested calls. Packets queued before
 * initialize2 or while disconnected wait for the next enqueue or initialization.
 */
package firmware;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.slf4j.Logger;

import logging.LoggerFactory;
import kotlin.collections.ArraysKt;
import usb.UsbDeviceHandle;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public class QueuedUsbTransport extends UsbTransport {
    /**
     * True while a packet is being written; it is cleared on each exit from a send attempt,
     * success or failure.
     */
    public boolean sending;
    public final ReplyRelay replyHandler = new ReplyRelay();

    public QueuedUsbTransport(UsbDeviceHandle usbDeviceHandle) {
        super(usbDeviceHandle);
    }

    @Override // firmware.UsbTransport
    public void disconnect() {
        this.replyHandler.reset();
        super.disconnect();
    }

    @Override // firmware.UsbTransport
    public void initialize2() {
        super.initialize2();
        // Flushes packets that were enqueued before the endpoints existed.
        sendNextPacket();
    }

    public void sendNextPacket() {
        try {
            // If any condition fails the packet stays queued; nothing retries on its own.
            if (this.device.connected && this.initialized && !this.sending) {
                if (!this.pendingPackets.isEmpty()) {
                    this.sending = true;
                    UsbPacket remove = this.pendingPackets.remove();
                    if (remove.bulk) {
                        try {
                            UsbDeviceConnection usbDeviceConnection = this.device.connection;
                            UsbEndpoint writeEndpoint = getWriteEndpoint();
                            byte[] bArr = remove.bytes;
                            // Bulk writes time out after 20 ms. Unlike the other branch, a failure
                            // here clears sending and rethrows.
                            int bulkTransfer = usbDeviceConnection.bulkTransfer(writeEndpoint, bArr, bArr.length, 20);
                            boolean z = false;
                            if (bulkTransfer >= 0) {
                                z = true;
                            }
                            if (!z) {
                                Logger logger = LoggerFactory.getLogger("Usb");
                                if (logger != null && logger.isErrorEnabled()) {
                                    logger.error("bulkTransfer of packet failed with less than 0 transferred");
                                }
                                throw new UsbException("bulkTransfer of packet failed with less than 0 transferred");
                            }
                            this.sending = false;
                        } catch (Throwable th) {
                            // Any failure above, including the negative-count UsbException, lands
                            // here and is rethrown wrapped; the remaining packets stay queued.
                            this.sending = false;
                            Logger logger2 = LoggerFactory.getLogger("Usb");
                            if (logger2 != null && logger2.isErrorEnabled()) {
                                logger2.error(Intrinsics.stringPlus("Error encountered while performing bulkTransfer: ", th.getMessage()), th);
                                // Listeners are notified only when error logging is enabled for
                                // the Usb logger.
                                for (Function2 errorListener : LoggerFactory.errorListeners) {
                                    errorListener.invoke(Intrinsics.stringPlus("Error encountered while performing bulkTransfer: ", th.getMessage()), th);
                                }
                            }
                            throw new UsbException(th);
                        }
                        // Reached only after a successful bulk write; continues with the next
                        // packet.
                        sendNextPacket();
                    } else {
                        try {
                            // A reply is read only when the write request was accepted and the
                            // packet asks for one.
                            if (queuePacket(remove.bytes) && remove.expectsReply) {
                                byte[] readReply = readReply();
                                // A reply whose first byte is 0 counts as blank: it is logged as
                                // lowercase hex and not passed to replyHandler.
                                if (readReply.length == 0 || readReply[0] == 0) {
                                    Logger logger4 = LoggerFactory.getLogger("FitPro");
                                    if (logger4 != null && logger4.isInfoEnabled()) {
                                        logger4.info(Intrinsics.stringPlus("Got blank reply data ", ArraysKt.joinToString(readReply, "", "", "", -1, "...", ByteFormatFunction.intHexFormatter)));
                                    }
                                } else {
                                    this.replyHandler.set(readReply);
                                }
                            }
                        } catch (Exception e) {
                            // Errors on the non-bulk path are logged and swallowed, unlike the
                            // bulk path, so enqueue does not see them.
                            Logger logger3 = LoggerFactory.getLogger("Usb");
                            if (logger3 != null && logger3.isErrorEnabled()) {
                                logger3.error("Error sending and reading packet: " + ((Object) e.getMessage()) + " - " + e.getStackTrace());
                            }
                        } finally {
                            // Runs after success or failure, so one failing packet does not hold
                            // back those behind it.
                            this.sending = false;
                            sendNextPacket();
                        }
                    }
                }
            }
        } catch (Throwable th) {
            // Rethrows the original throwable unchanged, checked or not, e.g. the UsbException
            // from a failed bulk write.
            throw sneakyThrow(th);
        }
    }

    /**
     * Opens a transport on a claimed board.
     */
    public static QueuedUsbTransport open(UsbDeviceHandle usbDevice) {
        try {
            if (!usbDevice.connected) {
                throw new Exception("Error: Device not connected");
            }
            QueuedUsbTransport transport = new QueuedUsbTransport(usbDevice);
            // Finds endpoints, creates requests and sends anything already queued.
            transport.initialize2();
            return transport;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void enqueue(UsbPacket usbPacket) {
        // An empty payload throws IllegalArgumentException and is never queued.
        validatePacket(usbPacket);
        this.pendingPackets.add(usbPacket);
        sendNextPacket();
    }

    public boolean queuePacket(byte[] bArr) {
        Intrinsics.checkNotNullParameter(bArr, "bytes");
        // Returns whether the request was accepted; requestWait then blocks until a request on
        // this connection completes.
        boolean queue = getWriteRequest().queue(ByteBuffer.wrap(bArr), bArr.length);
        this.device.connection.requestWait();
        return queue;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as unchecked at call sites, so no checked-exception rule applies; the
        // method never returns, and the RuntimeException type only lets callers write throw
        // sneakyThrow(th).
        throw (T) thrown;
    }
}
