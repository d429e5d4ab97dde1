package renretia.fig;

import java.util.Map;

/**
 * One section of the configuration: its keys and values.
 */
public record Config(Map<String, Object> map) {
}
