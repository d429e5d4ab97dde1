/*
 * Checks one DataObject becoming a one-element JSON array holding a signal.
 */
package renretia.message.service.fusion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import renretia.model.DataObject;

class FusionSignalEncoderTest {

    private final FusionSignalEncoder encoder = new FusionSignalEncoder();

    @Test
    void encodesOneSignalTakingTypeIdAndTimestampOnlyWithTheirTypes() {
        DataObject msg = new DataObject();
        msg.put("type", "click");
        msg.put("id", "s1");
        msg.put("timestamp", 1765000000000L);
        msg.put("query", "shoes");
        msg.put("page", null);
        msg.put("count", 3);
        // Keys are expected in the order id, type, timestamp, although type was put first; the
        // other keys land in params in insertion order, and the null page is left out.
        assertEquals("[{\"id\":\"s1\",\"type\":\"click\",\"timestamp\":1765000000000,\"params\":{\"query\":\"shoes\",\"count\":3}}]",
                encoder.encode(msg));

        DataObject wrongTypes = new DataObject();
        wrongTypes.put("type", 1);
        wrongTypes.put("id", 2);
        wrongTypes.put("timestamp", "yesterday");
        // An integer type and id and a string timestamp are expected to be dropped, not moved into
        // params.
        assertEquals("[{}]", encoder.encode(wrongTypes));

        assertEquals("", encoder.encode(null));
    }
}
