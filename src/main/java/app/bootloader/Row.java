/*
 * Parses one hex-encoded row line into a Row holding the array id, row number, length bytes, data
 * and checksum byte. Equality and hashing compare the arrays by content.
 */
package app.bootloader;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class Row {
   public final byte arrayId;
   public final byte[] rowNumber;
   public final byte[] dataLengthBytes;
   public final byte[] data;
   public final byte checkSum;
   public static final Parser Companion;

   public Row(byte arrayId, byte[] rowNumber, byte[] dataLengthBytes, byte[] data, byte checkSum) {
      this.arrayId = arrayId;
      this.rowNumber = rowNumber;
      this.dataLengthBytes = dataLengthBytes;
      this.data = data;
      this.checkSum = checkSum;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Row)) {
         return false;
      } else {
         Row row = (Row)other;
         if (this.arrayId != row.arrayId) {
            return false;
         } else if (!Arrays.equals(this.rowNumber, row.rowNumber)) {
            return false;
         } else if (!Arrays.equals(this.dataLengthBytes, row.dataLengthBytes)) {
            return false;
         } else if (!Arrays.equals(this.data, row.data)) {
            return false;
         } else {
            return this.checkSum == row.checkSum;
         }
      }
   }

   public int hashCode() {
      return ((((this.arrayId * 31 + Arrays.hashCode(this.rowNumber)) * 31 + Arrays.hashCode(this.dataLengthBytes)) * 31 + Arrays.hashCode(this.data)) * 31 + this.checkSum);
   }

   public String toString() {
      StringBuilder builder = new StringBuilder("Row(arrayId=");
      builder.append(this.arrayId);
      builder.append(", rowNumber=");
      builder.append(Arrays.toString(this.rowNumber));
      builder.append(", dataLengthBytes=");
      builder.append(Arrays.toString(this.dataLengthBytes));
      builder.append(", data=");
      builder.append(Arrays.toString(this.data));
      builder.append(", checkSum=");
      builder.append(this.checkSum);
      builder.append(')');
      return builder.toString();
   }

   static {
      Companion = new Parser();
   }

   /** Parses one .cyacd row line, [:]arrayId rowNum(2, big-endian) len(2, big-endian) data checksum. */
   public static Row parse(String line) {
      return Companion.parseRow(line);
   }

   /** The row parser. */
   public static final class Parser {
      public Row parseRow(String input_content) {
         // Every colon in the line is removed, not just a leading one, before hex decoding.
         byte[] bytes = HexBytesKt.hexToBytes(input_content.replace(":", ""));
         return new Row(
                 bytes[0],
                 new byte[]{bytes[2],bytes[1]},
                 new byte[]{bytes[3],bytes[4]},
                 Arrays.copyOfRange(bytes, 5, 5 + HexBytesKt.readUInt16(new byte[]{bytes[3],bytes[4]}, Endianness.BIG)),
                 bytes[bytes.length-1]
         );
      }
   }
}
