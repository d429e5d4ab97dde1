/*
 * Holds the configuration as nested maps read by Jackson and answers lookups by walking section
 * names; request builders read it each time they build.
 */
package renretia.fig;

import com.fasterxml.jackson.core.json.JsonReadFeature;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import renretia.fusion.api.FusionWebserviceRequestBuilder;
import renretia.util.ObjectMapperFactory;

/**
 * The program's configuration: nested sections of keys and values, loaded from a JSON file in
 * which // comments are allowed.
 */
public class Fig {

    private final Map<String, Object> settings;

    public Fig(Map<String, Object> settings) {
        this.settings = settings;
    }

    public static Fig load(File file) throws IOException {
        // readerFor makes a separate reader, so enabling comments leaves the shared ObjectMapper
        // unchanged.
        return new Fig(ObjectMapperFactory.get().readerFor(Map.class).with(JsonReadFeature.ALLOW_JAVA_COMMENTS).readValue(file));
    }

    /**
     * @return The section at the path of section names, or null when it is absent
     */
    @SuppressWarnings("unchecked")
    public Config get(String... path) {
        Object section = settings;
        for (String name : path) {
            // Example: get("message", "service", "fusion") steps through three maps; a missing
            // name or a non-map value on the way yields null.
            section = section instanceof Map ? ((Map<String, Object>) section).get(name) : null;
        }
        // With no names the whole settings map is returned, wrapped without copying.
        return section instanceof Map ? new Config((Map<String, Object>) section) : null;
    }

    /**
     * Hands this Fig's settings to the builder, which builds its URLs from them from now on.
     */
    public void configure(FusionWebserviceRequestBuilder builder) {
        builder.setFig(this);
    }
}
