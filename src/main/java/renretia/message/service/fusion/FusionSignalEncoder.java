/*
 * Turns a DataObject into the JSON body of a Fusion signal request. toSignal copies the object's
 * entries into one Signal, and encode wraps that Signal in a single-element list and serializes it
 * with the Jackson mapper from ObjectMapperFactory, so a successful result is a JSON array holding
 * one object. A null input and a serialization failure both yield an empty string rather than an
 * exception.
 */
package renretia.message.service.fusion;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.DataObject;
import renretia.util.ObjectMapperFactory;

public class FusionSignalEncoder {

    private static Logger logger = LoggerFactory.getLogger(FusionSignalEncoder.class);

    private static final String FIELD_TYPE = "type";
    private static final String FIELD_TIMESTAMP = "timestamp";

    private static final String FIELD_ID = "id";

    private ObjectMapper objectMapper;

    public FusionSignalEncoder() {
        this.objectMapper = ObjectMapperFactory.get();
    }

    /**
     * The failure is only logged, so an empty string is the caller's only sign that nothing was
     * encoded.
     */
    public String encode(DataObject msg) {

        String json = "";

        if(msg != null) {
            try {
                Signal fusionSignal = toSignal(msg);
                List<Signal> fusionSignals = new ArrayList<>();

                // The list wrapper makes the output an array such as [{...}] instead of a bare
                // object.
                fusionSignals.add(fusionSignal);

                json = objectMapper.writeValueAsString(fusionSignals);
            } catch(JsonProcessingException e) {
                logger.error("Json processing failed for object: {}", msg.getClass().getName(), e);
            }
        }

        return json;
    }

    /**
     *
     * Creates a new Fusion Signal JSON bean based on the RenreTia DataObject and configures the fields accordingly
     *
     * @param msg A RenreTia DataObject
     * @return A new Fusion Signal
     */
    private Signal toSignal(DataObject msg) {
        // The reserved keys type, id and timestamp fill the Signal's own fields only when the
        // value has the expected Java type; a reserved key with any other type, for example a
        // timestamp held as an Integer, is dropped rather than added as a param.
        Signal signal = new Signal();

        msg.forEach((key, value) -> {

            // Entries with a null key or a null value are skipped entirely.
            if(key != null && value != null) {
                if(key.equals(FIELD_TYPE)) {
                    if(value instanceof String) {
                        signal.setType((String)value);
                    }
                } else if(key.equals(FIELD_TIMESTAMP)) {
                    if(value instanceof Long) {
                        signal.setTimestamp((long)value);
                    }
                } else if(key.equals(FIELD_ID)) {
                    if(value instanceof String) {
                        signal.setId((String)value);
                    }
                } else { // otherwise, just set the param
                    // Every other entry is passed through unchanged under its own key.
                    signal.addParam(key, value);
                }
            }

        });

        return signal;
    }

}
