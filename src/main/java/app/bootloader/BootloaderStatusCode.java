/*
 * Builds a fixed table of bootloader status and command codes, each a byte paired with a
 * description. Every instance registers itself in codeMap from its constructor, so the static
 * block both defines the table and fills the lookup map. Six codes are also kept in named
 * constants for direct use, such as in Packet frames, where the code becomes the command byte.
 * Instances compare and hash by both code and description.
 */
package app.bootloader;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BootloaderStatusCode {
   /**
    * Keyed by boxed Byte, so lookups need a byte key: codeMap.get((byte) 5) yields the "not
    * recognized" entry, while an int key such as 5 finds nothing. Insertion order is kept, and a
    * later instance with the same code replaces the earlier entry.
    */
   public static final Map<Byte, BootloaderStatusCode> codeMap;
   public static final BootloaderStatusCode SUCCESS;
   public static final BootloaderStatusCode SEND_DATA;
   public static final BootloaderStatusCode ENTER_BOOTLOADER;
   public static final BootloaderStatusCode PROGRAM_ROW;
   public static final BootloaderStatusCode VERIFY_ROW;
   public static final BootloaderStatusCode EXIT_BOOTLOADER;
   public static final BootloaderStatusCode NO_STATUS;
   public final byte code;
   public final String description;

   public BootloaderStatusCode(byte code, String description) {
      this.code = code;
      this.description = description;
      // Because instances register themselves, constructing one anywhere, even outside the static
      // block, changes the shared map. It also means codeMap must exist before the first instance
      // is built.
      codeMap.put(code, this);
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof BootloaderStatusCode)) {
         return false;
      } else {
         BootloaderStatusCode statusCode = (BootloaderStatusCode)other;
         if (this.code != statusCode.code) {
            return false;
         } else {
            return Intrinsics.areEqual(this.description, statusCode.description);
         }
      }
   }

   public int hashCode() {
      // The byte widens with its sign, so a code above 127 would add a negative value. A null
      // description would throw here.
      return this.code * 31 + this.description.hashCode();
   }

   public String toString() {
      StringBuilder builder = new StringBuilder("BootloaderStatusCode(id=");
      builder.append(this.code);
      builder.append(", description=");
      return builder.append(this.description).append(')').toString();
   }

   static {
      // This must run first, because every constructor call below writes into this map and a null
      // map would fail with a NullPointerException.
      codeMap = new LinkedHashMap<>();
      SUCCESS = new BootloaderStatusCode((byte)0, "The command was successfully received and executed");
      new BootloaderStatusCode((byte)2, "The verification of flash failed");
      new BootloaderStatusCode((byte)3, "The amount of data available is outside the expected range");
      new BootloaderStatusCode((byte)4, "The data is not of the proper form");
      new BootloaderStatusCode((byte)5, "The command is not recognized");
      new BootloaderStatusCode((byte)6, "The expected device does not match the detected device.");
      new BootloaderStatusCode((byte)7, "The bootloader version detected is not supported.");
      new BootloaderStatusCode((byte)8, "Packet checksum does not match the expected value");
      new BootloaderStatusCode((byte)9, "Flash array is not valid");
      new BootloaderStatusCode((byte)10, "The flash row is not valid");
      new BootloaderStatusCode((byte)12, "The application is not valid and cannot be set as active");
      new BootloaderStatusCode((byte)13, "The application is currently marked as active");
      new BootloaderStatusCode((byte)15, "An unknown error occurred");
      new BootloaderStatusCode((byte)49, "Verify the checksum for the bootloadable project");
      new BootloaderStatusCode((byte)50, "Reports the programmable portions of flash");
      new BootloaderStatusCode((byte)51, "Gets the status info about the provided app status");
      new BootloaderStatusCode((byte)52, "Erase the specified flash row");
      new BootloaderStatusCode((byte)53, "Sync the bootloader and host application");
      new BootloaderStatusCode((byte)54, "Sets the active application");
      SEND_DATA = new BootloaderStatusCode((byte)55, "Queue up a block of data for programming");
      ENTER_BOOTLOADER = new BootloaderStatusCode((byte)56, "Enter the bootloader");
      PROGRAM_ROW = new BootloaderStatusCode((byte)57, "Program the specified row");
      VERIFY_ROW = new BootloaderStatusCode((byte)58, "Compute flash row checksum for verification");
      EXIT_BOOTLOADER = new BootloaderStatusCode((byte)59, "Exits the bootloader and resets the chip");
      new BootloaderStatusCode((byte)60, "Reports the metadata for a selected application");
      new BootloaderStatusCode((byte)69, "Verifies data in buffer with specified row in flash");
      NO_STATUS = new BootloaderStatusCode((byte)79, "No Status");
   }
}
