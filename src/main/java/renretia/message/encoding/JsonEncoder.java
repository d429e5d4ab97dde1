package renretia.message.encoding;

/**
 * The JSON message encoding.
 */
public class JsonEncoder implements MessageEncoder {
}
