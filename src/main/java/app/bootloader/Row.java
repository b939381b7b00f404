package app.bootloader;

import androidx.activity.result.a_2;
import app.view.ValueHelper;
import intrinsics.KotlinIntrinsics;

import java.util.Arrays;

/**
 * One flash row: the array id, the row number bytes, the data length bytes, the data and a
 * one-byte checksum. All arrays are kept by reference, not copied.
 */
public final class Row {
   public final byte arrayId;
   public final byte[] rowNumber;
   public final byte[] dataLengthBytes;
   public final byte[] data;
   public final byte checkSum;
   public static final ValueHelper Companion;

   /**
    * Nothing is checked for null. toString and hashCode still work with null arrays, because the
    * Arrays helpers accept null.
    */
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
         } else if (!KotlinIntrinsics.areEqual(this.rowNumber, row.rowNumber)) {
            return false;
         } else if (!KotlinIntrinsics.areEqual(this.dataLengthBytes, row.dataLengthBytes)) {
            return false;
         } else if (!KotlinIntrinsics.areEqual(this.data, row.data)) {
            return false;
         } else {
            return this.checkSum == row.checkSum;
         }
      }
   }

   public int hashCode() {
      // The arrays count by content. arrayId and checkSum are signed bytes, so values of 0x80 and
      // above add negative amounts.
      return ((((this.arrayId * 31 + Arrays.hashCode(this.rowNumber)) * 31 + Arrays.hashCode(this.dataLengthBytes)) * 31 + Arrays.hashCode(this.data)) * 31 + this.checkSum);
   }

   public String toString() {
      StringBuilder builder = a_2.a("Row(arrayId=");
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
      Companion = new ValueHelper(null, 7);
   }
}
