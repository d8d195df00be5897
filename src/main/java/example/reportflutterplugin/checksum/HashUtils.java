/*
 * Computes lowercase hex MD5 digests of a file's contents or of an input stream, reading 1024
 * bytes at a time. Both digest methods pass the final 16-byte digest to toHex. Any read error or
 * missing algorithm gives null instead of an exception.
 */
package example.reportflutterplugin.checksum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class HashUtils {

    public static String md5File(File f) {
        // Directories and missing paths are rejected first, so null means either the path is not a
        // regular file or hashing failed.
        if (!f.isFile()) {
            return null;
        }
        MessageDigest md5;

        FileInputStream inputStream = null;
        byte[] buff = new byte[1024];
        int len;
        try {
            md5 = MessageDigest.getInstance("MD5");
            inputStream = new FileInputStream(f);
            while ((len = inputStream.read(buff, 0, buff.length)) != -1) {
                md5.update(buff, 0, len);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return toHex(md5.digest());
    }

    public static String md5Stream(InputStream stream) {
        if (stream == null) {
            return null;
        }
        MessageDigest md5 = null;
        byte[] buff = new byte[1024];
        int len;
        try {
            md5 = MessageDigest.getInstance("MD5");
            while ((len = stream.read(buff, 0, buff.length)) != -1) {
                md5.update(buff, 0, len);
            }
            // On success the caller's stream is closed here, so the caller cannot read it again.
            stream.close();
        } catch (Exception e) {
            return null;
        }
        return toHex(md5.digest());
    }

    private static final String HEX_STRING = "0123456789abcdef";

    public static String toHex(byte[] input) {
        if (input == null)
            return null;
        StringBuilder sb = new StringBuilder(input.length * 2);
        for (int i = 0; i < input.length; i++) {
            // Masking before the unsigned shift keeps negative bytes in the range 0..15. Each byte
            // becomes two characters, high nibble first: 0x3A masks to 0x30 and shifts to 3,
            // giving '3', then 0x0A gives 'a', so the result is "3a".
            sb.append(HEX_STRING.charAt((input[i] & 0xf0) >>> 4));
            sb.append(HEX_STRING.charAt(input[i] & 0x0f));
        }
        return sb.toString();
    }
}
