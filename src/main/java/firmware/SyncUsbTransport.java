/*
 * Sends one packet per call and blocks until it is written and, when asked, answered, returning
 * the reply to the caller instead of queueing it. Checks run in order: empty payload, then
 * connection, then initialization, each throwing before any I/O. Failures surface as UsbException,
 * so callers handle them per packet.
 */
package firmware;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.slf4j.Logger;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import logging.LoggerFactory;
import kotlin.collections.ArraysKt;
import usb.UsbDeviceHandle;

public class SyncUsbTransport extends UsbTransport {
    public SyncUsbTransport(UsbDeviceHandle usbDeviceHandle) {
        super(usbDeviceHandle);
    }

    /**
     * Returns one of three shapes: {0} after a bulk write, the 64-byte reply when one arrives, or
     * an empty array when no reply was read or it was blank.
     */
    public final byte[] send(UsbPacket usbPacket) throws UsbException {
        Intrinsics.checkNotNullParameter(usbPacket, "packet");
        validatePacket(usbPacket);
        if (this.device.connected) {
            if (this.initialized) {
                // Fixed success marker for bulk writes; it holds no device data.
                byte[] bArr = {0};
                if (usbPacket.bulk) {
                    try {
                        UsbDeviceConnection usbDeviceConnection = this.device.connection;
                        UsbEndpoint writeEndpoint = getWriteEndpoint();
                        byte[] bArr2 = usbPacket.bytes;
                        // 20 ms timeout; a negative count means the write failed.
                        int bulkTransfer = usbDeviceConnection.bulkTransfer(writeEndpoint, bArr2, bArr2.length, 20);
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
                        return bArr;
                    } catch (Throwable th) {
                        // Catches every failure in the bulk block, including the negative-count
                        // case, and rethrows it wrapped in UsbException.
                        Logger logger2 = LoggerFactory.getLogger("Usb");
                        if (logger2 != null && logger2.isErrorEnabled()) {
                            logger2.error(Intrinsics.stringPlus("Error encountered while performing bulkTransfer: ", th.getMessage()), th);
                            // Listeners hear of the error only when error logging is enabled.
                            for (Function2 errorListener : LoggerFactory.errorListeners) {
                                errorListener.invoke(Intrinsics.stringPlus("Error encountered while performing bulkTransfer: ", th.getMessage()), th);
                            }
                        }
                        throw new UsbException(th);
                    }
                } else {
                    try {
                        byte[] bArr3 = usbPacket.bytes;
                        Intrinsics.checkNotNullParameter(bArr3, "bytes");
                        boolean queue = getWriteRequest().queue(ByteBuffer.wrap(bArr3), bArr3.length);
                        // Blocks until a request on the connection completes; whether the write
                        // was queued is checked below.
                        this.device.connection.requestWait();
                        // Waits 5 ms after the write before reading; an InterruptedException from
                        // this sleep ends in the catch below as a UsbException.
                        Thread.sleep(5L);
                        if (queue && usbPacket.expectsReply) {
                            byte[] readReply = readReply();
                            // A first byte of 0 counts as blank, e.g. a reply starting 00 01 is
                            // logged, not returned.
                            if (readReply.length != 0 && readReply[0] != 0) {
                                return readReply;
                            }
                            Logger logger3 = LoggerFactory.getLogger("FitPro");
                            if (logger3 != null && logger3.isInfoEnabled()) {
                                logger3.info(Intrinsics.stringPlus("Got blank reply data ", ArraysKt.joinToString(readReply, "", "", "", -1, "...", ByteFormatFunction.intHexFormatter)));
                            }
                        }
                        // The empty result covers three cases: write not queued, no reply
                        // expected, or blank reply.
                        return new byte[0];
                    } catch (Exception e) {
                        Logger logger4 = LoggerFactory.getLogger("Usb");
                        if (logger4 != null && logger4.isErrorEnabled()) {
                            StringBuilder m = new StringBuilder("Error sending and reading packet: ");
                            m.append((Object) e.getMessage());
                            m.append(" - ");
                            m.append(e.getStackTrace());
                            logger4.error(m.toString());
                        }
                        throw new UsbException(e);
                    }
                }
            } else {
                throw new UsbException("NOT INITIALIZED");
            }
        } else {
            throw new UsbException("NOT CONNECTED");
        }
    }
}
