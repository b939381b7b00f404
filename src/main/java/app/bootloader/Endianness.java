/*
 * Selects the byte order readUInt16 uses to combine two bytes into one value.
 */
package app.bootloader;

public enum Endianness {
   BIG,
   LITTLE;
}
