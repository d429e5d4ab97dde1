/*
 * A LinkedHashMap, so Jackson keeps the key order of each input line; getAsString treats a null
 * value like an absent key.
 */
package renretia.model;

import java.util.LinkedHashMap;

/**
 * A message: its keys and their values.
 */
public class DataObject extends LinkedHashMap<String, Object> {

    /**
     * @return The value as a string, or an empty string when the key is absent
     */
    public String getAsString(String key) {
        Object value = get(key);
        return value == null ? "" : value.toString();
    }
}
