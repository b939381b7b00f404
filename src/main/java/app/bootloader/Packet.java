package app.bootloader;

import androidx.activity.result.a_2;
import app.view.TypedDelegate;
import collections.ArrayExtensions;
import intrinsics.KotlinIntrinsics;

import java.util.Arrays;

/**
 * One protocol frame. On the wire it holds a start byte, the status code byte, a two-byte length,
 * the data, a two-byte checksum and an end byte.
 */
public final class Packet {
   public static final TypedDelegate Companion;
   public final byte startOfPacket;
   public final byte[] dataLength;
   public final byte endOfPacket;
   public final byte[] data;
   public final byte[] checksum;
   public final BootloaderStatusCode statusCode;

   public Packet(byte startOfPacket, byte endOfPacket, BootloaderStatusCode statusCode, byte[] dataLength, byte[] data, byte[] checksum) {
      KotlinIntrinsics.checkNotNullParameter(statusCode, "statusCode");
      this.startOfPacket = startOfPacket;
      this.endOfPacket = endOfPacket;
      this.statusCode = statusCode;
      this.dataLength = dataLength;
      this.data = data;
      this.checksum = checksum;
   }

   /**
    * Valid only if the start byte is 1 and the end byte is 23. The little-endian length must also
    * equal data.length, and the stored checksum must match the one recomputed. dataLength and
    * checksum each need at least two bytes, or indexing throws.
    */
   public final boolean isValid() {
      boolean valid = false;
      if (this.startOfPacket == 1 && this.endOfPacket == 23) {
         int length = this.data.length;
         byte[] dataLength = this.dataLength;
         // both length and checksum are stored as little-endian 16-bit values
         if (length == (dataLength[1] << 8) + dataLength[0]) {
            // The checksum is recomputed over the start byte, the status code, the length bytes
            // and the data, the same fields the sender covers.
            byte[] computed = Companion.computeChecksum(this.startOfPacket, this.statusCode, this.dataLength, this.data);
            int computedChecksum = (computed[1] << 8) + computed[0];
            byte[] checksum = this.checksum;
            if (computedChecksum == (checksum[1] << 8) + checksum[0]) {
               valid = true;
            }
         }
      }
      return valid;
   }

   public final byte[] toBytes() {
      // Wire order matters. With four data bytes and two-byte length and checksum arrays, the
      // result is 1 + 1 + 2 + 4 + 2 + 1 = 11 bytes.
      return ArrayExtensions.plus(ArrayExtensions.plus(ArrayExtensions.plus(ArrayExtensions.plus(new byte[]{this.startOfPacket, this.statusCode.code}, this.dataLength), this.data), this.checksum), new byte[]{this.endOfPacket});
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
         } else if (!KotlinIntrinsics.areEqual(this.statusCode, packet.statusCode)) {
            return false;
         } else if (!KotlinIntrinsics.areEqual(this.dataLength, packet.dataLength)) {
            return false;
         } else if (!KotlinIntrinsics.areEqual(this.data, packet.data)) {
            return false;
         } else {
            return KotlinIntrinsics.areEqual(this.checksum, packet.checksum);
         }
      }
   }

   public int hashCode() {
      // Arrays count by content here, and the status code counts through its own code and
      // description.
      return (((((((this.startOfPacket * 31 + this.endOfPacket) * 31 + this.statusCode.hashCode()) * 31 + Arrays.hashCode(this.dataLength)) * 31 + Arrays.hashCode(this.data)) * 31 + Arrays.hashCode(this.checksum))));
   }

   public String toString() {
      StringBuilder builder = a_2.a("Packet(startOfPacket=");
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
      Companion = new TypedDelegate(null, 8);
   }
}
