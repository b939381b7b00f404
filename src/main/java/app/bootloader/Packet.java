/*
 * Models a bootloader command frame: start byte 0x01, a command code, a little-endian 16-bit data
 * length, the data, a little-endian 16-bit checksum, and end byte 0x17 (23). create goes through
 * the Frames builder, which derives the length and checksum from the data. isValid recomputes both
 * from the stored fields, and toBytes lays the fields out in wire order.
 */
package app.bootloader;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class Packet {
   public static final Frames Companion;
   public final byte startOfPacket;
   public final byte[] dataLength;
   public final byte endOfPacket;
   public final byte[] data;
   public final byte[] checksum;
   public final BootloaderStatusCode statusCode;

   public Packet(byte startOfPacket, byte endOfPacket, BootloaderStatusCode statusCode, byte[] dataLength, byte[] data, byte[] checksum) {
      Intrinsics.checkNotNullParameter(statusCode, "statusCode");
      this.startOfPacket = startOfPacket;
      this.endOfPacket = endOfPacket;
      this.statusCode = statusCode;
      this.dataLength = dataLength;
      this.data = data;
      this.checksum = checksum;
   }

   public final boolean isValid() {
      boolean valid = false;
      // Both markers must match the values buildPacket writes; only then are the length and
      // checksum checked.
      if (this.startOfPacket == 1 && this.endOfPacket == 23) {
         int length = this.data.length;
         byte[] dataLength = this.dataLength;
         // both length and checksum are stored as little-endian 16-bit values
         if (length == ((dataLength[1] & 0xFF) << 8) + (dataLength[0] & 0xFF)) {
            // The stored start byte is passed as the flags argument, which matches the 1 that
            // buildPacket uses when it builds the frame.
            byte[] computed = Companion.computeChecksum(this.startOfPacket, this.statusCode, this.dataLength, this.data);
            int computedChecksum = ((computed[1] & 0xFF) << 8) + (computed[0] & 0xFF);
            byte[] checksum = this.checksum;
            if (computedChecksum == ((checksum[1] & 0xFF) << 8) + (checksum[0] & 0xFF)) {
               valid = true;
            }
         }
      }
      return valid;
   }

   public final byte[] toBytes() {
      // Wire order differs from the constructor's argument order: start, code, length, data,
      // checksum, end. For example, ENTER_BOOTLOADER with data {0x00} serializes as 01 38 01 00 00
      // C6 FF 17.
      return ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(new byte[]{this.startOfPacket, this.statusCode.code}, this.dataLength), this.data), this.checksum), new byte[]{this.endOfPacket});
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Packet)) {
         return false;
      } else {
         Packet packet = (Packet)other;
         if (this.startOfPacket != packet.startOfPacket) {
            return false;
         } else if (this.endOfPacket != packet.endOfPacket) {
            return false;
         } else if (!Intrinsics.areEqual(this.statusCode, packet.statusCode)) {
            return false;
         } else if (!Intrinsics.areEqual(this.dataLength, packet.dataLength)) {
            return false;
         } else if (!Intrinsics.areEqual(this.data, packet.data)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.checksum, packet.checksum);
         }
      }
   }

   public int hashCode() {
      return (((((((this.startOfPacket * 31 + this.endOfPacket) * 31 + this.statusCode.hashCode()) * 31 + Arrays.hashCode(this.dataLength)) * 31 + Arrays.hashCode(this.data)) * 31 + Arrays.hashCode(this.checksum))));
   }

   public String toString() {
      StringBuilder builder = new StringBuilder("Packet(startOfPacket=");
      builder.append(this.startOfPacket);
      builder.append(", endOfPacket=");
      builder.append(this.endOfPacket);
      builder.append(", statusCode=");
      builder.append(this.statusCode);
      builder.append(", dataLength=");
      builder.append(Arrays.toString(this.dataLength));
      builder.append(", data=");
      builder.append(Arrays.toString(this.data));
      builder.append(", checksum=");
      builder.append(Arrays.toString(this.checksum));
      builder.append(')');
      return builder.toString();
   }

   static {
      // Created when the class loads, so create and isValid can use it without any setup.
      Companion = new Frames();
   }

   /** Builds the frame for a command (the bootloader host side). */
   public static Packet create(BootloaderStatusCode operation, byte[] data) {
      return Companion.buildPacket(operation, data);
   }

   /** The frame builders. */
   public static final class Frames {
      /**
       * Sums the flags, code, length and data bytes as unsigned values. For flags 1, code 0x38,
       * length {0x01, 0x00} and data {0x00}, the sum is 58. Negated, that is -58, which as a short
       * is 0xFFC6 and is returned as {0xC6, 0xFF}.
       */
      public byte[] computeChecksum(byte flags, BootloaderStatusCode operation, byte[] dataLength, byte[] data) {
         byte[] dc = ArraysKt.plus(new byte[]{flags, operation.code}, dataLength);
         byte[] databytes = ArraysKt.plus(dc, data);
         int sum = 0;
         for (byte b : databytes) {
            sum += b & 0xFF;
         }
         // Two's complement of the byte sum, written low byte first
         short result = (short) (~sum + 1);
         // The sum can exceed 16 bits, but the short cast keeps only the low 16 bits. Adding this
         // value to the byte sum therefore gives zero modulo 65536.
         return new byte[]{(byte) (result & 0xff), (byte) ((result >> 8) & 0xff)};
      }

      public Packet buildPacket(BootloaderStatusCode operation, byte[] data) {
         // Only the low 16 bits of the data length are kept, so lengths above 65535 wrap.
         short length = (short)data.length;
         byte[] dataLength = {(byte)(length & 0xFF), (byte)((length >> 8) & 0xFF)};
         byte[] commandBuffer = computeChecksum((byte) 1, operation, dataLength, data);
         return new Packet((byte) 1, (byte) 23, operation, dataLength, data, commandBuffer);
      }
   }
}
