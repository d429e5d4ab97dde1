package renretia.message.encoding;

/**
 * Encodes messages for a service.
 */
public interface MessageEncoder {
}
