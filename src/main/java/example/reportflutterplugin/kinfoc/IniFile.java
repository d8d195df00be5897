/*
 * Reads a whole ini file into a map of section name to key-value map in the constructor, then
 * answers every lookup from memory; getInt parses what getString returns.
 */
package example.reportflutterplugin.kinfoc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * An ini file ("[section]" lines, each followed by "key=value" lines), read once when made. A
 * missing file throws.
 */
public class IniFile {
    private final Map<String, Map<String, String>> sections = new HashMap<>();

    public IniFile(String path) throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(path));
        try {
            Map<String, String> section = null;
            String line;
            while ((line = in.readLine()) != null) {
                // Trimming first lets indented headers and keys match and keeps surrounding spaces
                // out of names and values.
                line = line.trim();
                int equals = line.indexOf('=');
                // The header check runs before the '=' check, so "[a=b]" opens a section; a
                // repeated section name replaces the earlier map.
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = new HashMap<>();
                    sections.put(line.substring(1, line.length() - 1).trim(), section);
                } else if (section != null && equals > 0) {
                    // Splits at the first '=', so "url=a=b" gives the value "a=b".
                    section.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
                }
            }
        } finally {
            in.close();
        }
    }

    public String getString(String section, String key, String defaultValue) {
        Map<String, String> values = sections.get(section);
        String value = values == null ? null : values.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * defaultValue when the key is missing or its value is not a number.
     */
    public int getInt(String section, String key, int defaultValue) {
        try {
            // A missing key reaches parseInt as "", which throws, so both cases end in the catch.
            return Integer.parseInt(getString(section, key, ""));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
