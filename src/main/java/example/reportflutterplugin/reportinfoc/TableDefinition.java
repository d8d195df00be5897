/*
 * Holds one table layout parsed from a text line and writes a record for it. The line is
 * space-separated: the first token is name:id and each later token is fieldName:type, in record
 * order. writeRecord emits the 2-byte table id and a zeroed block of flag bytes for all bit
 * fields. It then writes every field's value and finally fills in the flag bytes.
 */
package example.reportflutterplugin.reportinfoc;

import androidx.collection.ArrayMap;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class TableDefinition {
    private String name;
    private int tableId;
    private List<ReportField> fields = new ArrayList<>();

    public TableDefinition(String line) {
        parse(line);
    }

    /**
     * A token without ':' or a non-numeric id throws and rejects the whole line; a double space
     * yields an empty token, which also throws.
     */
    private void parse(String line) {
        String[] parts = line.split(" ");
        int k = 0;
        for (String item : parts) {
            String[] tmp = item.split(":");
            if (k == 0) {
                name = tmp[0];
                tableId = Integer.parseInt(tmp[1]);
            } else {
                ReportField field = new ReportField(tmp[0], tmp[1]);
                fields.add(field);
            }
            k++;
        }
    }

    public String getName() {
        return name;
    }

    private int countBitFields() {
        int count = 0;
        for (ReportField f : fields) {
            if (f.getType().equals("bit")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Every field needs a key in valuesMap; otherwise a RuntimeException is thrown partway
     * through, after bytes have already been written to bb.
     */
    public ByteBuffer writeRecord(ByteBuffer bb, ArrayMap<String, String> valuesMap) {
        int count = fields.size();
        bb = bb.putShort((short) tableId);

        int bitPosition = bb.position();
        long bits = 0;
        int bit = 0;

        // One flag byte per eight bit fields, rounded up: 10 bit fields need 2 bytes.
        int bitByteCount = (countBitFields() + 7) / 8;
        for (int i = 0; i < bitByteCount; i++) {
            bb.put((byte) 0);
        }

        int i = 0;
        for (ReportField field : fields) {
            String fieldName = field.getName();
            if (!valuesMap.containsKey(fieldName)) {
                throw new RuntimeException("No field match " + fieldName);
            }
            String v = valuesMap.get(field.getName());
            bb = field.writeValue(bb, v);
            if (field.getType().equals("bit")) {
                // Only the exact text "1" sets a flag, and the flag index counts bit fields alone,
                // in definition order.
                if (v.equals("1")) {
                    bits += (1L << bit);
                }
                bit++;
            }
            i++;
        }

        for (int b = 0; b < bitByteCount; b++) {
            // Flags are stored low byte first: with bits 0 and 9 set, bits is 0x201 and the bytes
            // become 0x01, 0x02.
            bb.put(bitPosition + b, (byte) (bits >> (8 * b)));
        }

        if (i < count) {
            throw new RuntimeException("Did not fill all fields for " + name);
        }
        return bb;
    }
}
