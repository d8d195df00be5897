/*
 * Fixed 13-byte record header holding a 2-byte length, 1-byte version, 4-byte session id, 2-byte
 * count and 4-byte checksum. write appends it at the current position to reserve space.
 * writeAbsolute later overwrites offsets 0, 2, 3, 7 and 9 without moving the position, in the
 * buffer's own byte order.
 */
package example.reportflutterplugin.reportinfoc;

import java.nio.ByteBuffer;

public class RecordHeader {
    public short length;
    public byte version;
    public int sessionId;
    public short count;
    public int checksum;

    public RecordHeader() {
        length = 0;
        version = 0;
        sessionId = 0;
        count = 0;
        checksum = 0;
    }

    public ByteBuffer write(ByteBuffer bb) {
        bb.putShort(length);
        bb.put(version);
        bb.putInt(sessionId);
        bb.putShort(count);
        bb.putInt(checksum);
        return bb;
    }

    /**
     * These offsets match write only when write ran at position 0 of the same buffer.
     */
    public ByteBuffer writeAbsolute(ByteBuffer bb) {
        bb.putShort(0, length);
        bb.put(2, version);
        bb.putInt(3, sessionId);
        bb.putShort(7, count);
        bb.putInt(9, checksum);
        return bb;
    }
}
