/*
 * Converts hex text to bytes and decodes two bytes as an unsigned 16-bit number; the row parser
 * uses both.
 */
package app.bootloader;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SlidingWindowKt;
import kotlin.text.CharsKt;
import firmware.ByteFormatFunction;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;

public abstract class HexBytesKt {
   public static final byte[] hexToBytes(String hex) {
      Intrinsics.checkNotNullParameter(hex, "hex");
      ByteFormatFunction transform = ByteFormatFunction.stringMapper;
      SlidingWindowKt.checkWindowSizeStep(2, 2);
      int length = hex.length();
      // Each byte takes two characters. An odd length adds one single-character chunk at the end,
      // so five characters give three chunks.
      int chunkCount = length / 2;
      int partialChunk = length % 2 == 0 ? 0 : 1;
      ArrayList chunks = new ArrayList<>(chunkCount + partialChunk);

      // split the hex string into chunks of two characters, the last one may be shorter
      int end;
      for (int start = 0; start >= 0 && length > start; start = end) {
         end = start + 2;
         chunks.add(transform.invoke(hex.subSequence(start, end >= 0 && end <= length ? end : length)));
      }

      Collection bytes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(chunks, 10));
      for (String chunk : (ArrayList<String>)chunks) {
         CharsKt.checkRadix(16);
         // Each chunk parses as base 16 and is then cast to a byte, so "FF" becomes 255 and then
         // -1. A non-hex chunk throws NumberFormatException.
         bytes.add((byte)Integer.parseInt(chunk, 16));
      }

      return CollectionsKt.toByteArray(bytes);
   }

   /**
    * Both bytes are masked to 0..255, giving a result in 0..65535. For example, {0x34, 0x12}
    * yields 0x1234 (4660) as LITTLE and 0x3412 as BIG. The array needs at least two bytes.
    */
   public static final int readUInt16(byte[] bytes, Endianness endianess) {
      int high;
      byte low;
      if (endianess == Endianness.LITTLE) {
         high = (bytes[1] & 0xFF) << 8;
         low = bytes[0];
      } else {
         high = (bytes[0] & 0xFF) << 8;
         low = bytes[1];
      }
      return high + (low & 0xFF);
   }
}
