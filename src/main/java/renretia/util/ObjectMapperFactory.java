/*
 * One ObjectMapper, created at class load and shared by all callers, so none should reconfigure
 * it.
 */
package renretia.util;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Holds the program's shared Jackson ObjectMapper.
 */
public class ObjectMapperFactory {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public static ObjectMapper get() {
        return OBJECT_MAPPER;
    }
}
