/*
 * Plain data holder that Jackson writes straight from its private fields; setters fill it and
 * there are no getters.
 */
package renretia.message.service.fusion;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Fusion signal as posted to the Signals API. A field that is never set is left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Signal {

    /**
     * NON_DEFAULT compares with a freshly built Signal, so a timestamp of 0, a null id or type,
     * and an empty params map are all omitted, whether set or not.
     */
    private String id;
    private String type;
    private long timestamp;
    private Map<String, Object> params = new LinkedHashMap<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void addParam(String key, Object value) {
        params.put(key, value);
    }
}
