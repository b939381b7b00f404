/*
 * Bundles helpers behind an int type that only a() and b() switch on: a() reads an LDUser field
 * and b() picks one of several temporal conversions. buildPacket writes a payload's length low
 * byte first, takes a two-byte checksum from buildFrame and wraps both in a Packet. parseVersion
 * fills a four-part FirmwareVersion from a string, and openUsbDevice opens a QueuedUsbTransport
 * for a connected device.
 */
package app.view;

import android.graphics.Rect;
import android.text.method.KeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.o_2;

import b7.k_2;
import b7.r_2;
import b7.t_2;
import b7.u_2;
import b7.w_2;

import com.launchdarkly.sdk.LDUser;

import f7.l_2;
import f7.p_2;
import f7.q_2;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import k5.m_2;

import protocol.Packet;
import protocol.StatusCode;

import updatecheck.FirmwareVersion;

import firmware.QueuedUsbTransport;

import usb.UsbDeviceHandle;

public class TypedDelegate implements androidx.databinding.c_2, com.launchdarkly.sdk.a_2, q_2 {
    
    /**
     * Keeps 4–8 and 12–23 and folds any other value into 3, so the type 9 and 24–27 branches below
     * can only be reached through the other constructor.
     */
    public TypedDelegate(d5.f_2 marker, int type) {
        switch (type) {
            case 23:
                this.type=23;
                break;
            case 22:
                this.type=22;
                break;
            case 21:
                this.type=21;
                break;
            case 20:
                this.type=20;
                break;
            case 19:
                this.type=19;
                break;
            case 18:
                this.type=18;
                break;
            case 17:
                this.type=17;
                break;
            case 16:
                this.type=16;
                break;
            case 15:
                this.type=15;
                break;
            case 14:
                this.type=14;
                break;
            case 13:
                this.type=13;
                break;
            case 12:
                this.type=12;
                break;
            case 8:
                this.type=8;
                break;
            case 7:
                this.type=7;
                break;
            case 6:
                this.type=6;
                break;
            case 5:
                this.type=5;
                break;
            case 4:
                this.type=4;
                break;
            default:
                this.type=3;
        }
    }
    @Override
    public Object a(Object obj) {
        LDUser user = (LDUser) obj;
        switch (this.type) {
            case 9:
                return user.secondary;
            default:
                return user.avatar;
        }
    }
    @Override
    public Object b(l_2 obj) {
        switch (this.type) {
            default:
                // In the default branch, a null or u_2 answer from obj.k(p_2.a) becomes null.
                t_2 q = (t_2)obj.k(p_2.a);
                if (q == null || (q instanceof u_2)) {
                    q = null;
                }
                return q;
            case 24:
                return b7.g_2.C(obj);
            // A k_2 is returned as is. Other objects pass through b7.g_2.C when c7.d_2.b(obj)
            // differs from c7.e_2.g, then their MONTH_OF_YEAR and DAY_OF_MONTH go to k_2.x; a
            // b7.b_2 is rethrown naming obj and its class.
            case 25:
                int i = k_2.i;
                if (obj instanceof k_2) {
                    return (k_2) obj;
                }
                try {
                    if (!c7.e_2.g.equals(c7.d_2.b(obj))) {
                        obj = b7.g_2.C(obj);
                    }
                    return k_2.x(obj.i(f7.a_2.MONTH_OF_YEAR), obj.i(f7.a_2.DAY_OF_MONTH));
                } catch (b7.b_2 e) {
                    throw new b7.b_2("Unable to obtain MonthDay from TemporalAccessor: " + obj + ", type " + obj.getClass().getName());
                }
            case 26:
                return r_2.x(obj);
            case 27:
                return w_2.z(obj);
        }
    }
    @Override
    public androidx.databinding.r_2 c(ViewDataBinding viewDataBinding,int fieldId, ReferenceQueue referenceQueue) {
    return new o_2(viewDataBinding,fieldId,referenceQueue).a;
    }
    /**
     * Returns an f6.g_2 for the first class up the superclass chain, cls included, whose simple
     * name d2.g_2.c accepts. An exhausted chain throws AssertionError, and a null cls reaches
     * throw null, which raises NullPointerException.
     */
    public f6.g_2 getFactory(Class<?> cls) {
        Class<?> superclass = cls;
        while (superclass != null) {
            if (d2.g_2.c(superclass.getSimpleName(), "OpenSSLSocketImpl")) {
                d2.g_2.f(superclass);
                return new f6.g_2(superclass);
            }
            superclass = superclass.getSuperclass();
            if (superclass == null) {
                throw new AssertionError("No OpenSSLSocketImpl superclass of socket of type " + cls);
            }
        }
        throw null;
    }
    
     /**
      * Returns only the two checksum bytes over the r4.l_2.o0 output, counting each byte as 0–255.
      * Truncation to short keeps the negated sum modulo 65536, so a sum of 261 gives 0xFEFB, sent
      * as 0xFB then 0xFE.
      */
     public byte[] buildFrame(byte flags, StatusCode operation, byte[] dataLength, byte[] data) {
       
		byte[] dc = r4.l_2.o0(new byte[]{flags, operation.value}, dataLength);
        byte[] databytes = r4.l_2.o0(dc, data);
		int sum = 0;
		for (byte b : databytes) {
			sum += b & 0xFF;
		}
        // Two's complement of the byte sum, written low byte first
        short result = (short) (~sum + 1);
        byte[] resultBytes = new byte[]{(byte) (result & 0xff), (byte) ((result >> 8) & 0xff)};
        return resultBytes;
    }
	
	public void checkIndex(int index, int size) {
      	if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("index: "+index+", size: "+size);
		}
	}
	/**
	 * Unlike checkIndex, index == size passes: with size 3, index 3 is accepted.
	 */
	public void checkPositionIndex(int index, int size) {
		if (index < 0 || index > size) {
			throw new IndexOutOfBoundsException("index: "+index+", size: "+size);
		}
	}
	

	 /**
	  * Any Throwable, including checked ones from open(), is rethrown unwrapped through
	  * sneakyThrow without being declared.
	  */
	 public QueuedUsbTransport openUsbDevice(UsbDeviceHandle usbDevice) {   
		try {
			if (!usbDevice.connected) {
				throw new Exception("Error: Device not connected");
			}
			QueuedUsbTransport transport = new QueuedUsbTransport(usbDevice);
            transport.open();
            return transport;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
        public Packet buildPacket(StatusCode operation, byte[] data) {
        // The cast keeps only 16 bits, so a 70000-byte payload is announced as 4464, written as
        // bytes 0x70 then 0x11.
        short length = (short)data.length;
        byte[] dataLength = {(byte)(length & 0xFF), (byte)((length >> 8) & 0xFF)};
        byte[] dataBuffer = data;
        byte[] commandBuffer = buildFrame((byte) 1, operation, dataLength, dataBuffer);
        return new Packet((byte) 1, (byte) 23, operation, dataLength, dataBuffer, commandBuffer);
	}
	public void getBoundsInParent(Object obj, Rect rect) {
		((e0.b_2) obj).a.getBoundsInParent(rect);
	}
        public FirmwareVersion parseVersion(String str) {
        // Parts for which m_2.T yields null are dropped and later numbers move left: parts giving
        // 2, null and 5 yield 2, 5, 0, 0.
        Iterable<String> parts = k5.o_2.w0(str, new char[]{'.', ','}, false, 0, 6);
        Collection<Long> numbers = new ArrayList<>();
        for (String part : parts) {
            Long number = m_2.T(part);
            if (number != null) {
                numbers.add(number);
            }
        }
        List<Long> c = r4.p_2.C0(numbers);
        // Missing positions default to 0, and values past the fourth are ignored.
        return new FirmwareVersion(c.isEmpty() ? 0 : c.get(0).longValue(), c.size() > 1 ? c.get(1).longValue() : 0, c.size() > 2 ? c.get(2).longValue() : 0, c.size() > 3 ? c.get(3).longValue() : 0);
    }
        public int type;
    /**
     * Stores type unchecked, which is the only way to reach the values the other constructor folds
     * into 3.
     */
    public TypedDelegate(int type) {
        this.type=type;
    }

    public KeyListener wrapKeyListener(KeyListener listener) {
        return listener;
    }
    public InputConnection wrapInputConnection( InputConnection inputConnection,  EditorInfo editorInfo) {
        return inputConnection;
    }
    public void setEnabledFlag(boolean enabled) {}

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure leaves the cast unchecked, so the original throwable is thrown as is; the return
        // type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
    
}
