/*
 * Shared base for USB packet transports over one claimed device interface. initialize2 must run
 * first: it picks the first OUT and first IN endpoints, builds a write and a read UsbRequest, and
 * only then sets initialized; the getters and readReply throw UninitializedPropertyAccessException
 * before that. Subclasses write through the write request or bulk transfers and read fixed 64-byte
 * replies with readReply.
 */
package firmware;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Queue;

import org.slf4j.Logger;

import kotlin.jvm.internal.Intrinsics;
import logging.LoggerFactory;
import kotlin.jvm.functions.Function2;
import kotlin.Lazy;
import org.koin.java.KoinJavaComponent;
import usb.UsbDeviceConnector;
import usb.UsbDeviceHandle;
import usb.UsbManager2;
import org.koin.core.component.KoinComponent;
import org.koin.core.Koin;

public abstract class UsbTransport implements KoinComponent {
    public final UsbDeviceHandle device;
    public boolean initialized;
    /**
     * Size of every read; readReply always returns exactly this many bytes.
     */
    public final int packetSize = 64;
    /**
     * FIFO of packets waiting to be sent; QueuedUsbTransport drains it, and SyncUsbTransport never
     * touches it.
     */
    public final Queue<UsbPacket> pendingPackets;
    public UsbEndpoint readEndpoint;
    public UsbRequest readRequest;
    /**
     * Koin lookup deferred until first use in disconnect.
     */
    public final Lazy usbManager;
    public UsbEndpoint writeEndpoint;
    public UsbRequest writeRequest;

    @Override // org.koin.core.component.KoinComponent
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    public UsbTransport(UsbDeviceHandle usbDeviceHandle) {
        this.device = usbDeviceHandle;
        this.usbManager = KoinJavaComponent.inject(UsbManager2.class);
        this.pendingPackets = new ArrayDeque();
    }

    public void disconnect() {
        if (this.device.connected) {
            // The injected manager must be a UsbDeviceConnector; any other implementation fails
            // this cast.
            UsbManager2 value = (UsbManager2) this.usbManager.getValue();
            UsbDeviceHandle usbDeviceHandle = this.device;
            UsbDeviceConnector usbDeviceConnector = (UsbDeviceConnector) value;
            Objects.requireNonNull(usbDeviceConnector);
            Intrinsics.checkNotNullParameter(usbDeviceHandle, "device");
            try {
                if (usbDeviceHandle.connected) {
                    Logger logger = LoggerFactory.getLogger("Usb");
                    if (logger != null && logger.isInfoEnabled()) {
                        logger.info(Intrinsics.stringPlus("Disconnecting USB device ", Integer.valueOf(usbDeviceHandle.deviceId)));
                    }
                    // Steps run in order; if one throws, the later ones are skipped and the handle
                    // stays marked connected.
                    usbDeviceHandle.connection.releaseInterface(usbDeviceHandle.usbInterface);
                    usbDeviceHandle.connection.close();
                    usbDeviceHandle.connected = false;
                    // Stops listening for detach broadcasts once this device is closed.
                    usbDeviceConnector.context.unregisterReceiver(usbDeviceConnector.detachReceiver);
                }
            } catch (Exception e) {
                // Failures are logged, not rethrown, so disconnect returns normally.
                Logger logger2 = LoggerFactory.getLogger("Usb");
                if (logger2 != null && logger2.isErrorEnabled()) {
                    logger2.error(Intrinsics.stringPlus("Exception while disconnecting device ", Integer.valueOf(usbDeviceHandle.deviceId)), e);
                    for (Function2 errorListener : LoggerFactory.errorListeners) {
                        errorListener.invoke(Intrinsics.stringPlus("Exception while disconnecting device ", Integer.valueOf(usbDeviceHandle.deviceId)), e);
                    }
                }
            }
        }
    }

    public final UsbEndpoint getWriteEndpoint() {
        UsbEndpoint usbEndpoint = this.writeEndpoint;
        if (usbEndpoint != null) {
            return usbEndpoint;
        }
        // Always throws, so the throw null after it is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("writeEndpoint");
        throw null;
    }

    public final UsbRequest getWriteRequest() {
        UsbRequest usbRequest = this.writeRequest;
        if (usbRequest != null) {
            return usbRequest;
        }
        Intrinsics.throwUninitializedPropertyAccessException("writeRequest");
        throw null;
    }

    public void initialize2() {
        // Scans every endpoint once; only the first OUT (direction 0) and first IN (direction
        // 0x80) are kept. E.g. endpoints IN, OUT, OUT give readEndpoint index 0 and writeEndpoint
        // index 1.
        int endpointCount = this.device.usbInterface.getEndpointCount();
        if (endpointCount > 0) {
            int i = 0;
            while (true) {
                int i2 = i + 1;
                // The null check keeps an endpoint found earlier, also across a repeated
                // initialize2 call.
                if (this.writeEndpoint == null && this.device.usbInterface.getEndpoint(i).getDirection() == 0) {
                    UsbEndpoint endpoint = this.device.usbInterface.getEndpoint(i);
                    Intrinsics.checkNotNullExpressionValue(endpoint, "device.usbInterface.getEndpoint(i)");
                    this.writeEndpoint = endpoint;
                }
                if (this.readEndpoint == null && this.device.usbInterface.getEndpoint(i).getDirection() == 128) {
                    UsbEndpoint endpoint2 = this.device.usbInterface.getEndpoint(i);
                    Intrinsics.checkNotNullExpressionValue(endpoint2, "device.usbInterface.getEndpoint(i)");
                    this.readEndpoint = endpoint2;
                }
                if (i2 >= endpointCount) {
                    break;
                }
                i = i2;
            }
        }
        this.writeRequest = new UsbRequest();
        UsbRequest writeRequest = getWriteRequest();
        UsbDeviceConnection usbDeviceConnection = this.device.connection;
        // Throws if the scan found no OUT endpoint, before the read request exists.
        UsbEndpoint writeEndpoint = getWriteEndpoint();
        writeRequest.initialize(usbDeviceConnection, writeEndpoint);
        UsbRequest usbRequest = this.readRequest = new UsbRequest();
        UsbDeviceConnection usbDeviceConnection2 = this.device.connection;
        UsbEndpoint usbEndpoint = this.readEndpoint;
        if (usbEndpoint != null) {
            usbRequest.initialize(usbDeviceConnection2, usbEndpoint);
            // Set only after both requests are initialized; with no IN endpoint the method throws
            // below and initialized stays false.
            this.initialized = true;
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("readEndpoint");
        throw null;
    }

    public byte[] readReply() {
        // Both buffers start zero-filled, so bytes the device does not send read as 0.
        byte[] bArr = new byte[this.packetSize];
        ByteBuffer allocate = ByteBuffer.allocate(this.packetSize);
        UsbRequest usbRequest = this.readRequest;
        if (usbRequest != null) {
            usbRequest.queue(allocate, this.packetSize);
            // Blocks until a request on this connection completes.
            this.device.connection.requestWait();
            ((Buffer) allocate).position(0);
            // After the rewind above, copies all 64 bytes from index 0, whatever length the device
            // actually sent.
            allocate.get(bArr, 0, bArr.length);
            return bArr;
        }
        Intrinsics.throwUninitializedPropertyAccessException("readRequest");
        throw null;
    }

    public final void validatePacket(UsbPacket usbPacket) {
        // Returns early for any non-empty payload; only zero-length bytes reach the throw.
        if (!(usbPacket.bytes.length == 0)) {
            return;
        }
        throw new IllegalArgumentException("To send data over USB, there must first be some data");
    }
}
