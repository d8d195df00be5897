/*
 * Encodes one typed column value from its string form onto a ByteBuffer, choosing the encoding by
 * the type string. The write helpers grow the buffer through ensureCapacity and return a possibly
 * new buffer that callers must keep using. Bit fields produce no bytes here; TableDefinition packs
 * them separately.
 */
package example.reportflutterplugin.reportinfoc;

import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.util.Locale;

public class ReportField {
    private String name;
    private String type;

    public ReportField(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Empty values default to 0 for numeric types and to a zero length prefix for string and
     * binary. Bad int and short text falls back to a value, while int64 and byte throw
     * NumberFormatException. An unrecognized type writes nothing.
     */
    public ByteBuffer writeValue(ByteBuffer bb, String valueStr) {
        if (this.type.equals("int")) {
            int v = 0;
            if (TextUtils.isEmpty(valueStr)) valueStr = "";
            v = InfocUtils.parseIntOr(valueStr, 10);
            return this.writeInt(bb, v);
        }
        if (this.type.equals("int64")) {
            long v = 0L;
            if (TextUtils.isEmpty(valueStr)) valueStr = "0";
            v = Long.parseLong(valueStr);
            return this.writeLong(bb, v);
        }
        if (this.type.equals("byte")) {
            byte v = 0;
            if (TextUtils.isEmpty(valueStr)) valueStr = "0";
            v = InfocUtils.parseByte(valueStr, 10);
            return this.writeByte(bb, v);
        }
        // Bit values are collected by TableDefinition.writeRecord, so nothing is written inline.
        if (this.type.equals("bit")) {

        } else if (this.type.equals("short")) {
            short v = 0;
            if (TextUtils.isEmpty(valueStr)) valueStr = "0";
            v = InfocUtils.parseShortOr(valueStr, 10);
            return this.writeShort(bb, v);
        } else if (type.equals("string")) {
            if (TextUtils.isEmpty(valueStr)) {
                return this.writeShort(bb, (short) 0);
            }
            // Bytes come from the platform default charset, so the length prefix counts encoded
            // bytes, not characters.
            byte[] content = valueStr.getBytes();
            int len = content.length;
            // Each byte is XORed with 0x88, and XORing again with 0x88 restores it.
            for (int i = 0; i < len; i++) {
                content[i] ^= 0x88;
            }
            // Layout is a 2-byte length then the bytes; e.g. "ab" writes length 2 followed by two
            // transformed bytes.
            ByteBuffer tmp = this.writeShort(bb, (short) content.length);
            return this.writeBytes(tmp, content);
        } else if (type.equals("binary")) {
            if (TextUtils.isEmpty(valueStr)) {
                return this.writeShort(bb, (short) 0);
            }
            byte[] content = valueStr.getBytes();
            //two by one
            content = parseHexBytes(content);
            ByteBuffer tmp = this.writeShort(bb, (short) content.length);
            return this.writeBytes(tmp, content);
        }
        return bb;
    }

    /**
     * An odd trailing character is ignored because len is half the length rounded down. A pair
     * that is not valid hex is logged and leaves 0 in its slot.
     */
    private static byte[] parseHexBytes(byte[] b) {
        int len = b.length / 2;
        byte[] ret = new byte[len];
        byte b1, b2;
        for (int i = 0; i < len; i++) {
            int index = i * 2;
            b1 = b[index];
            b2 = b[index + 1];
            String hex = String.format(Locale.US, "%c%c", b1, b2);
            try {
                ret[i] = InfocUtils.parseByte(hex, 16);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Treats the argument as a byte count against the room left in the buffer. When that room is
     * too small, it allocates max(3 × capacity, position + needed) bytes, e.g. capacity 1024 at
     * position 1020 needing 32 becomes 3072. It then copies the written bytes with the same byte
     * order and leaves the new buffer positioned right after them, so writing continues where it
     * left off.
     */
    private static ByteBuffer ensureCapacity(ByteBuffer buffer, int moreBits) {
        if (buffer.capacity() < buffer.position() + moreBits) {
            int newCapacity = Math.max(buffer.capacity() + buffer.capacity() * 2, buffer.position() + moreBits);
            ByteBuffer newBuffer = ByteBuffer.allocate(newCapacity);
            newBuffer.order(buffer.order());
            // copy only the bytes written so far
            buffer.flip();
            newBuffer.put(buffer);
            return newBuffer;
        }
        return buffer;
    }

    public ByteBuffer writeByte(ByteBuffer buffer, byte b) {
        buffer = ensureCapacity(buffer, 8);
        buffer.put(b);
        return buffer;
    }

    public ByteBuffer writeInt(ByteBuffer buffer, int i) {
        buffer = ensureCapacity(buffer, 32);
        buffer.putInt(i);
        return buffer;
    }

    public ByteBuffer writeShort(ByteBuffer buffer, short s) {
        buffer = ensureCapacity(buffer, 16);
        buffer.putShort(s);
        return buffer;
    }

    public ByteBuffer writeLong(ByteBuffer buffer, long value) {
        buffer = ensureCapacity(buffer, 64);
        buffer.putLong(value);
        return buffer;
    }

    public ByteBuffer writeBytes(ByteBuffer bb, byte[] value) {
        ByteBuffer buffer = ensureCapacity(bb, value.length);
        buffer.put(value);
        return buffer;
    }
}
