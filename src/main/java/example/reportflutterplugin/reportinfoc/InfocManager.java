/*
 * Builds one binary report record from a table name and two key=value query strings, using table
 * layouts loaded once from the asset infoc_tables.txt. A shared singleton holds the context, an
 * init flag and the name-to-TableDefinition map. init must run with a context, directly or through
 * setContext and a later buildRecord, before any record can be built. buildRecord writes a zeroed
 * RecordHeader, then the common table's fields, then the requested table's fields. It then
 * computes a CRC32 over everything after the header and overwrites the header in place before
 * trimming the buffer to its written length.
 */
package example.reportflutterplugin.reportinfoc;

import android.content.Context;

import androidx.collection.ArrayMap;

import example.reportflutterplugin.ReportFlutterPlugin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.CRC32;

public class InfocManager {

    /**
     * Set only after loadTables has run, so a second init call with another context does nothing.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private Context context;

    /**
     * Keyed by the name from each definition line; a later line with the same name replaces the
     * earlier one.
     */
    private ArrayMap<String, TableDefinition> tableDefinitions = new ArrayMap<>();

    public static InfocManager getInstance() {
        return InstanceHolder.instance;
    }

    private InfocManager() {
    }

    /**
     * The instance is created on the first getInstance call, and class loading guarantees it is
     * constructed once.
     */
    private static class InstanceHolder {
        private static final InfocManager instance = new InfocManager();
    }

    /**
     * Only stores the context so buildRecord can initialize lazily; tables are not loaded here.
     */
    public void setContext(Context c) {
        this.context = c;
    }

    /**
     * With a null context loadTables returns at once but the flag is still set, leaving an empty
     * map, so buildRecord then reports every table as undefined.
     */
    public void init(Context context) {
        if (initialized.get()) {
            return;
        }
        this.context = context;
        loadTables();
        initialized.set(true);
    }

    /**
     * Both strings must be non-null and have the form key=value&key=value, and every field of each
     * table must appear as a key or writeRecord throws. Returns null when the common table named
     * by the app config has no definition.
     */
    public byte[] buildRecord(String tableName, String logStr, String commTableParam) {
        if (!initialized.get() && null != context) {
            init(context);
        }
        if (!initialized.get()) {
            throw new RuntimeException("Infoc lib has not been initialized");
        }

        if (!tableDefinitions.containsKey(tableName)) {
            throw new RuntimeException("No table definition for " + tableName);
        }

        RecordHeader header = new RecordHeader();
        // 1024 bytes is only a starting size; field writers may return a larger copy, which is why
        // bb is reassigned after each write.
        ByteBuffer bb = ByteBuffer.allocate(1024);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // Reserves 13 zero bytes for the header so the real values can overwrite them once the
        // length and checksum are known.
        bb = header.write(bb);

        TableDefinition commTableDefinition = tableDefinitions.get(ReportFlutterPlugin.Companion.getAppConfig().getInfocPublicTable());
        ArrayMap<String, String> commTableValuesMap = parseParams(commTableParam);
        if (null == commTableDefinition) return null;
        bb = commTableDefinition.writeRecord(bb, commTableValuesMap);

        TableDefinition tableDefinition = tableDefinitions.get(tableName);
        ArrayMap<String, String> valuesMap = parseParams(logStr);
        bb = tableDefinition.writeRecord(bb, valuesMap);


        CRC32 crc32 = new CRC32();
        // The checksum covers bytes 13 up to the current position, so the two table records but
        // not the header; e.g. position 113 gives 100 checksummed bytes.
        crc32.update(bb.array(), 13, bb.position() - 13);
        long checksum = crc32.getValue();

        // The length counts the header too, since position is measured from byte 0.
        header.length = (short) bb.position();
        header.version = ReportFlutterPlugin.Companion.getAppConfig().getInfocVer();
        // The product id is narrowed to 16 bits before being stored in the int field.
        header.sessionId = (short) ReportFlutterPlugin.Companion.getAppConfig().getInfocProductId();
        // Two table records follow the header: the common one and the requested one.
        header.count = 2;
        header.checksum = (int) checksum;

        // Absolute puts leave the position at the end of the data, so toByteArray still sees the
        // full length.
        bb = header.writeAbsolute(bb);

        return InfocUtils.toByteArray(bb);
    }

    /**
     * Splits on '&' and then on '='. A key with no '=' maps to "", a later duplicate key replaces
     * the earlier value, and text after a second '=' is dropped. Example: "a=1&b&a=2" gives
     * {a:"2", b:""}, and "x=1=2" gives {x:"1"}.
     */
    private ArrayMap<String, String> parseParams(String paramStr) {
        ArrayMap<String, String> result = new ArrayMap<>();
        String[] valueArray = paramStr.split("&");
        if (null != valueArray && valueArray.length > 0) {
            for (String value : valueArray) {
                if (value == null) continue;
                String[] keyValue = value.split("=");
                if (keyValue != null && keyValue.length > 0) {
                    try {
                        result.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                    } catch (Exception e) {

                    }
                }
            }
        }
        return result;
    }

    private void loadTables() {
        if (context == null) {
            return;
        }
        try {
            // Each line is parsed into a TableDefinition, and a line that fails to parse is
            // skipped silently. An unreadable asset is only logged, keeping whatever tables were
            // read before the failure.
            InfocUtils.readAssetLines(context, "infoc_tables.txt", new InfocUtils.LineListener() {
                @Override
                public void onLine(String line) {
                    if (line == null) return;
                    try {
                        TableDefinition table = new TableDefinition(line);
                        tableDefinitions.put(table.getName(), table);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onComplete() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
