package example.reportflutterplugin.reportinfoc;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class InfocUtils {

    public interface LineListener {

        void onLine(String line);

        void onComplete();
    }

    public static short parseShortOr(String s, int radix) {
        short out = Short.MAX_VALUE;
        try {
            out = Short.parseShort(s, radix);
            return out;
        } catch (Exception e) {

        }
        return out;
    }

    public static byte parseByte(String s, int radix) {
        return (byte) Integer.parseInt(s, radix);
    }

    public static int parseIntOr(String s, int radix) {
        int out = 0;
        try {
            out = Integer.parseInt(s, radix);
            return out;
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

    public static void readAssetLines(Context context, String filePath, LineListener l) throws IOException {
        BufferedReader bf = new BufferedReader(
                new InputStreamReader(
                        context.getAssets().open(filePath)));
        StringBuilder str = new StringBuilder();
        String line = bf.readLine();
        while (line != null) {
            if (null != l) {
                l.onLine(line);
            }
            str.append(line);
            line = bf.readLine();
        }
        if (null != l) {
            l.onComplete();
        }
        bf.close();
    }


    public static byte[] toByteArray(ByteBuffer bb) {
        byte[] src = bb.array();
        bb.limit(bb.position());
        ByteBuffer newBuffer = ByteBuffer.allocate(bb.position());
        newBuffer.order(ByteOrder.LITTLE_ENDIAN);
        newBuffer.put(src, 0, bb.position());
        return newBuffer.array();
    }
}
