/*
 * Immutable record of a firmware file header: the silicon id bytes, the silicon revision and a
 * checksum byte, with equality, hashing and a readable toString built from all three fields.
 */
package app.bootloader;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class FileHeader {
   public final byte[] siliconId;
   public final byte siliconRev;
   public final byte checksum;

   public FileHeader(byte[] siliconId, byte siliconRev, byte checksum) {
      // A null siliconId is rejected here, before any field is set.
      Intrinsics.checkNotNullParameter(siliconId, "siliconId");
      this.siliconId = siliconId;
      this.siliconRev = siliconRev;
      this.checksum = checksum;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof FileHeader)) {
         return false;
      } else {
         FileHeader header = (FileHeader)other;
         if (!Intrinsics.areEqual(this.siliconId, header.siliconId)) {
            return false;
         } else if (this.siliconRev != header.siliconRev) {
            return false;
         } else {
            return this.checksum == header.checksum;
         }
      }
   }

   public int hashCode() {
      // Byte fields widen with their sign, so a revision of 0xFF adds -1 rather than 255. The
      // array contributes by content through Arrays.hashCode.
      return ((Arrays.hashCode(this.siliconId) * 31 + this.siliconRev) * 31 + this.checksum);
   }

   public String toString() {
      StringBuilder builder = new StringBuilder("FileHeader(siliconId=");
      builder.append(Arrays.toString(this.siliconId));
      builder.append(", siliconRev=");
      builder.append(this.siliconRev);
      builder.append(", checksum=");
      builder.append(this.checksum);
      builder.append(')');
      return builder.toString();
   }
}
