/*
 * Map-backed holder of named values with string and boolean readers; it keeps one value per name,
 * and a later add replaces the earlier one.
 */
package renretia.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Named parameter values, such as the settings a URL is built from.
 */
public class Parameters {

    private final Map<String, Object> values = new HashMap<>();

    public void addParameterValue(String name, Object value) {
        values.put(name, value);
    }

    public boolean hasParameter(String name) {
        // True even when the stored value is null.
        return values.containsKey(name);
    }

    public String getParameterStringValue(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    /**
     * @return true for a boolean true or the string "true", otherwise false
     */
    public boolean getParameterBooleanValue(String name) {
        // parseBoolean ignores case, so "TRUE" is true too; an absent name gives null and so
        // false.
        return Boolean.parseBoolean(getParameterStringValue(name));
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }
}
