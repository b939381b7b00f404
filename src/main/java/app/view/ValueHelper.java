/*
 * Gathers byte and text helpers around an int type that only a() and toString() read. As a
 * TemporalQuery it converts any argument with LocalDateTime.from, whatever the type. Other methods
 * build okio ByteStrings from Base64, hex, UTF-8 text or an array slice, map a Java TLS name to
 * TlsVersion, and delete text around a cursor so that emoji spans are removed whole.
 */
package app.view;

import android.text.Editable;
import android.text.Selection;
import android.view.inputmethod.InputConnection;

import androidx.emoji2.text.EmojiSpan;

import com.launchdarkly.sdk.LDUser;

import org.threeten.bp.temporal.TemporalQuery;

import okio.ByteString;

import java.util.Arrays;

import org.threeten.bp.temporal.TemporalAccessor;

import app.bootloader.Row;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.TlsVersion;

import kotlin.collections.ArraysKt;

import com.launchdarkly.sdk.UserAttribute;

public class ValueHelper implements TemporalQuery {
     public int type;
     /**
      * Keeps 4–7 and 12–28 and folds any other value into 3, so the branches for 8, 9 and 11 can
      * only be reached through the single-argument constructor.
      */
     public ValueHelper(kotlin.jvm.internal.DefaultConstructorMarker marker, int type) {
        switch (type) {
            case 28:
                this.type=28;
                break;
            case 27:
                this.type=27;
                break;
            case 26:
                this.type=26;
                break;
            case 25:
                this.type=25;
                break;
            case 24:
                this.type=24;
                break;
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

    public ValueHelper(int type) {
        this.type = type;
    }
	
    /**
     * Types 8 and 9 cast obj to LDUser; every other type returns obj unchanged.
     */
    public Object a(Object obj) {
  
	switch (this.type) {
       case 8:
            return ((LDUser) obj).getAttribute(UserAttribute.IP);
       case 9:
            return ((LDUser) obj).getAttribute(UserAttribute.FIRST_NAME);
        default:
          return obj;
     }
    }

    @Override
    public Object queryFrom(TemporalAccessor obj) {
        return org.threeten.bp.LocalDateTime.from(obj);
    }
    
    
    /**
     * Bit 0x40 is added only when bit 0x2 is set: 3 becomes 67, while 4 stays 4.
     */
    public int addFlag(int flagValue) {
				return (flagValue & 2) != 0 ? flagValue | 0x40 : flagValue;
			}
    @Override
            public String toString() {
        switch (this.type) {
            case 11:
                return new String("IdentityFunction");
            default: 
                return super.toString();
        }

    }
    /**
     * Clamps ceiling to at least 1, then takes the highest power of two not above three times it:
     * 5 gives 15, so 8, and 0 gives 2. Above 715827882 the product overflows, and a negative
     * product yields Integer.MIN_VALUE.
     */
    public int tableSize(int ceiling) {
		int s = ceiling < 1 ? 1 : ceiling;
		return Integer.highestOneBit(s * 3);
	}
    /**
     * Returns one more than the leading zero count: 8 has 28 leading zeros and gives 29, 0 gives
     * 33, and any negative value gives 1.
     */
    public int bitLength(int sample) {
		return 1 + Integer.numberOfLeadingZeros(sample) ;
	}
    public Row parseRow(String input_content) {
        return Row.Companion.parseRow(input_content);
    }
     /**
      * Accepts both the standard and the URL-safe alphabets and skips whitespace. Any other
      * character, including an inner '=', or one lone leftover character makes it return null
      * instead of throwing.
      */
     public ByteString decodeBase64(String input) {
        Intrinsics.checkNotNullParameter(input, "$this$decodeBase64");
        byte[] decoded = null;
        Intrinsics.checkNotNullParameter(input, "$this$decodeBase64ToArray");
        int length = input.length();
        // Drop trailing padding and whitespace
        while (length > 0) {
            int last = input.charAt(length - 1);
            if (!(last == 61 || last == 10 || last == 13 || last == 32 || last == 9)) {
                break;
            }
            length--;
        }
        // Each kept character carries 6 bits, so length * 6 / 8 bytes bound the output; the
        // product is taken in long so it cannot overflow. Trimmed "TWE=" has length 3, which gives
        // 18 bits and a 2-byte buffer.
        long bitCount = ((long) length) * 6;
        byte[] out = new byte[((int) (bitCount / 8))];
        int pos = 0;
        int word = 0;
        int charCount = 0;
        int outPos = 0;
        while (true) {
            if (pos >= length) {
                // Flush the bits left over from an incomplete 4-character group
                int tail = charCount % 4;
                // Six leftover bits cannot form a byte, so decoding fails with decoded still null.
                if (tail == 1) {
                    break;
                } else if (tail == 2) {
                    // Shifting left by 12 puts the 12 bits at bits 12–23, and bits 16–23 form the
                    // one whole byte.
                    out[outPos] = (byte) ((word << 12) >> 16);
                    outPos++;
                } else if (tail == 3) {
                    // Shifting 18 bits left by 6 fills 24 bits, and the top two bytes are kept.
                    // For "TWE" the word is 19·4096 + 22·64 + 4 = 79236, which yields 77 and 97,
                    // that is "Ma".
                    int shifted = word << 6;
                    int next = outPos + 1;
                    out[outPos] = (byte) (shifted >> 16);
                    out[next] = (byte) (shifted >> 8);
                    outPos = next + 1;
                }
                // Skipped inner whitespace leaves unwritten bytes at the end, and this trims them
                // off.
                if (outPos != out.length) {
                    byte[] copyOf = Arrays.copyOf(out, outPos);
                    Intrinsics.checkNotNullExpressionValue(copyOf, "java.util.Arrays.copyOf(this, newSize)");
                    out = copyOf;
                }
                decoded = out;
                break;
            } else {
                int value = input.charAt(pos);
                // A–Z map to 0–25, a–z to 26–51 and 0–9 to 52–61; '+' or '-' map to 62, and '/' or
                // '_' map to 63. Only the low 24 bits of word ever reach the output.
                if (65 <= value && 90 >= value) {
                  value -= 65;
                } else if (97 <= value && 122 >= value) {
                             value -= 71;
                } else if (48 <= value && 57 >= value) {
                    value += 4;
                } else if (value == 43 || value == 45) {
                  value = 62;
                } else if (value == 47 || value == 95) {
                  value = 63;
                } else if (value == 10 || value == 13 || value == 32 || value == 9) {
                    pos++;
                    continue;
                } else {
                    break;
                }
                word = (word << 6) | value;
                charCount++;
                if (charCount % 4 == 0) {
                    int second = outPos + 1;
                    out[outPos] = (byte) (word >> 16);
                    int third = second + 1;
                    out[second] = (byte) (word >> 8);
                    out[third] = (byte) word;
                    outPos = third + 1;
                }
                pos++;
            }
        }
        if (decoded != null) {
            return new ByteString(decoded);
        } else {
            return null;
        }
    }
    /**
     * Besides the UTF-8 bytes, the source string is stored on the ByteString through setUtf8$okio.
     */
    public ByteString encodeUtf8(String string) {
        Intrinsics.checkNotNullParameter(string, "$this$encodeUtf8");
        byte[] bytes = string.getBytes(kotlin.text.Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "(this as java.lang.String).getBytes(charset)");
        ByteString byteString = new ByteString(bytes);
        byteString.setUtf8$okio(string);
        return byteString;
    }

    public ByteString decodeHex(String str) {
        boolean evenLength = true;
        // Odd lengths throw, and an empty string gives an empty ByteString.
        if (str.length() % 2 != 0) {
            evenLength = false;
        }
        if (evenLength) {
            int length = str.length() / 2;
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                // The high digit comes first: "1f" gives 1·16 + 15 = 31. A non-hex character makes
                // digitToInt throw IllegalArgumentException.
                bytes[i] = (byte) ((kotlin.text.CharsKt.digitToInt(str.charAt(i * 2), 16) << 4) + kotlin.text.CharsKt.digitToInt(str.charAt((i * 2) + 1), 16));
            }
            return new ByteString(bytes);
        }
        throw new IllegalArgumentException(("Unexpected hex string: " + str).toString());
    }

    public TlsVersion parseTlsVersion(String str) {
        Intrinsics.checkNotNullParameter(str, "javaName");
        // The hash only picks a branch and equals confirms it, so only SSLv3, TLSv1, TLSv1.1,
        // TLSv1.2 and TLSv1.3, in that exact case, avoid the exception.
        int hashCode = str.hashCode();
        if (hashCode != 79201641) {
            if (hashCode != 79923350) {
                switch (hashCode) {
                    case -503070503:
                        if (str.equals("TLSv1.1")) {
                            return TlsVersion.TLS_1_1;
                        }
                        break;
                    case -503070502:
                        if (str.equals("TLSv1.2")) {
                            return TlsVersion.TLS_1_2;
                        }
                        break;
                    case -503070501:
                        if (str.equals("TLSv1.3")) {
                            return TlsVersion.TLS_1_3;
                        }
                        break;
                }
            } else if (str.equals("TLSv1")) {
                return TlsVersion.TLS_1_0;
            }
        } else if (str.equals("SSLv3")) {
            return TlsVersion.SSL_3_0;
        }
        throw new IllegalArgumentException("Unexpected TLS version: " + str);
    }
    
    public org.koin.core.qualifier.StringQualifier getDefault() {
        return org.koin.core.registry.ScopeRegistry.Companion.getRootScopeQualifier();
    }
    /**
     * Deletes start units before and end units after a collapsed cursor, but only when the range
     * touches an EmojiSpan. Otherwise, and also on a null edit, negative counts, no cursor or a
     * selection, it returns false and leaves the text alone.
     */
    public boolean deleteSurrogateSafe(InputConnection otherConn, Editable edit, int start, int end, boolean inCodePointUnit) {
        if (edit == null || start < 0 || end < 0) {
            return false;
        }
        int selectionStart = Selection.getSelectionStart(edit);
        int selectionEnd = Selection.getSelectionEnd(edit);
        if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
            return false;
        }
        int deleteStart;
        int deleteEnd;
        if (inCodePointUnit) {
            // Step back over whole code points; a broken surrogate pair makes the index invalid
            int remaining = Math.max(start, 0);
            int length = edit.length();
            deleteStart = -1;
            if (selectionStart >= 0 && length >= selectionStart && remaining >= 0) {
                int index = selectionStart;
                boolean waitingForHigh = false;
                while (true) {
                    if (remaining == 0) {
                        deleteStart = index;
                        break;
                    }
                    index--;
                    if (index < 0) {
                        if (!waitingForHigh) {
                            deleteStart = 0;
                        }
                        break;
                    }
                    char charAt = edit.charAt(index);
                    if (waitingForHigh) {
                        if (!Character.isHighSurrogate(charAt)) {
                            break;
                        }
                        remaining--;
                        waitingForHigh = false;
                    } else if (!Character.isSurrogate(charAt)) {
                        remaining--;
                    } else if (Character.isHighSurrogate(charAt)) {
                        break;
                    } else {
                        waitingForHigh = true;
                    }
                }
            }
            // Step forward over whole code points the same way
            int remainingAfter = Math.max(end, 0);
            int length2 = edit.length();
            deleteEnd = -1;
            if (selectionEnd >= 0 && length2 >= selectionEnd && remainingAfter >= 0) {
                int index = selectionEnd;
                boolean waitingForLow = false;
                while (true) {
                    if (remainingAfter == 0) {
                        deleteEnd = index;
                        break;
                    }
                    if (index >= length2) {
                        if (!waitingForLow) {
                            deleteEnd = length2;
                        }
                        break;
                    }
                    char charAt2 = edit.charAt(index);
                    if (waitingForLow) {
                        if (!Character.isLowSurrogate(charAt2)) {
                            break;
                        }
                        remainingAfter--;
                        index++;
                        waitingForLow = false;
                    } else if (!Character.isSurrogate(charAt2)) {
                        remainingAfter--;
                        index++;
                    } else if (Character.isLowSurrogate(charAt2)) {
                        break;
                    } else {
                        index++;
                        waitingForLow = true;
                    }
                }
            }
            if (deleteStart == -1 || deleteEnd == -1) {
                return false;
            }
        } else {
            // These are plain char counts, clamped to the text, and they may split a surrogate
            // pair.
            deleteStart = Math.max(selectionStart - start, 0);
            deleteEnd = Math.min(selectionEnd + end, edit.length());
        }
        // The range grows to cover every EmojiSpan it touches, so no span is cut in half.
        EmojiSpan[] spans = edit.getSpans(deleteStart, deleteEnd, EmojiSpan.class);
        if (spans != null && spans.length > 0) {
            for (EmojiSpan span : spans) {
                deleteStart = Math.min(edit.getSpanStart(span), deleteStart);
                deleteEnd = Math.max(edit.getSpanEnd(span), deleteEnd);
            }
            // The widened range is clamped again and then deleted inside a batch edit on
            // otherConn.
            int max4 = Math.max(deleteStart, 0);
            int min2 = Math.min(deleteEnd, edit.length());
            otherConn.beginBatchEdit();
            edit.delete(max4, min2);
            otherConn.endBatchEdit();
            return true;
        }
        return false;
    }
    
	 /**
	  * Bit 1 of defaults forces offset to 0 and bit 2 forces byteCount to bytes.length.
	  * checkFromIndexSize throws IndexOutOfBoundsException when the range leaves the array, as
	  * with bit 2 and a nonzero offset. Defaults 3 on 10 bytes copies all 10 into a new array.
	  */
	 public static ByteString toByteString(ValueHelper helper, byte[] bytes, int offset, int byteCount, int defaults) {
        if ((defaults & 1) != 0) {
            offset = 0;
        }
        if ((defaults & 2) != 0) {
            byteCount = bytes.length;
        }
        java.util.Objects.checkFromIndexSize(offset, byteCount, bytes.length);
        byte[] copy = ArraysKt.copyOfRange(bytes, offset, byteCount + offset);
        return new ByteString(copy);
    }
}
