/*
 * Static helpers for the record writer: lenient number parsing with fallback values, line-by-line
 * reading of an app asset through a callback, and copying a ByteBuffer's written bytes into an
 * exactly sized array.
 */
package example.reportflutterplugin.reportinfoc;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class InfocUtils {

    /**
     * Receives each line in file order, then a single onComplete after the last line.
     */
    public interface LineListener {

        void onLine(String line);

        void onComplete();
    }

    /**
     * Returns Short.MAX_VALUE instead of throwing; e.g. "40000" and "abc" both give 32767.
     */
    public static short parseShortOr(String s, int radix) {
        short out = Short.MAX_VALUE;
        try {
            return Short.parseShort(s, radix);
        } catch (Exception e) {

        }
        return out;
    }

    /**
     * Unlike the other parsers this throws on bad input. Values outside a byte keep only the low 8
     * bits, so "200" gives -56 and "ff" in radix 16 gives -1.
     */
    public static byte parseByte(String s, int radix) {
        return (byte) Integer.parseInt(s, radix);
    }

    /**
     * Falls back to a long parse so large values saturate: "3000000000" gives Integer.MAX_VALUE.
     * Text that parses as neither, including "", gives 0.
     */
    public static int parseIntOr(String s, int radix) {
        int out = 0;
        try {
            return Integer.parseInt(s, radix);
        } catch (Exception e) {

        }
        try {
            long l = Long.parseLong(s, radix);
            if (l >= Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            } else {
                return (int) l;
            }
        } catch (Exception e) {

        }
        return out;
    }

    /**
     * A missing asset makes open throw IOException to the caller. A null listener just reads the
     * file through.
     */
    public static void readAssetLines(Context context, String filePath, LineListener listener) throws IOException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(
                        context.getAssets().open(filePath)));
        String line = reader.readLine();
        while (line != null) {
            if (null != listener) {
                listener.onLine(line);
            }
            line = reader.readLine();
        }
        if (null != listener) {
            listener.onComplete();
        }
        reader.close();
    }


    /**
     * Returns exactly the bytes from 0 to the current position, so position 57 gives a 57-byte
     * array. It also sets the source buffer's limit to that position.
     */
    public static byte[] toByteArray(ByteBuffer bb) {
        byte[] src = bb.array();
        bb.limit(bb.position());
        ByteBuffer newBuffer = ByteBuffer.allocate(bb.position());
        newBuffer.order(ByteOrder.LITTLE_ENDIAN);
        newBuffer.put(src, 0, bb.position());
        return newBuffer.array();
    }
}
