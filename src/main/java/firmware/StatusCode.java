/*
 * Pairs each status with a one-byte code: 0 to 5 in declaration order, and -1, or 0xFF unsigned,
 * for WRITE_NOT_SUPPORTED.
 */
package firmware;

public enum StatusCode {
    UNKNOWN((byte) 0),
    SUCCESS((byte) 1),
    PERMISSION_DENIED((byte) 2),
    OUT_OF_SPACE((byte) 3),
    INVALID_INDEX((byte) 4),
    FILE_EXISTS((byte) 5),
    WRITE_NOT_SUPPORTED((byte) -1);
    
    public final byte code;

    private StatusCode(byte b) {
        this.code = b;
    }
}
