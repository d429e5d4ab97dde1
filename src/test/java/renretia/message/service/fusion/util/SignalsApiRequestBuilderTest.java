/*
 * Checks the optional Signals query string and the cases in which SignalsApiRequestBuilder refuses
 * to build.
 */
package renretia.message.service.fusion.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.Test;

import renretia.fig.Fig;
import renretia.model.Parameters;

class SignalsApiRequestBuilderTest {

    @Test
    void optionalQueryStringTakesPipelineAndFalseCommitAndAsync() {
        Parameters params = new Parameters();
        params.addParameterValue("signals-index-pipeline", "p1");
        // commit given as a Boolean and async given as a String both come out as false, with the
        // pipeline taken from signals-index-pipeline and placed first.
        params.addParameterValue("commit", false);
        params.addParameterValue("async", "false");
        assertEquals("?pipeline=p1&commit=false&async=false", SignalsApiOptionalQueryParametersBuilder.build(params));

        // Overwrites the pipeline; the expected string then leaves it out.
        params.addParameterValue("signals-index-pipeline", "");
        assertEquals("?commit=false&async=false", SignalsApiOptionalQueryParametersBuilder.build(params));
    }

    @Test
    void blankCollectionOrMissingFusionUrlIsRefused() {
        Parameters params = new Parameters();
        // A whitespace-only collection is refused even with a Fusion URL configured.
        params.addParameterValue("collection", " ");
        Fig fig = new Fig(Map.of("fusion", Map.of("url", "http://localhost:8764/api")));
        assertThrows(IllegalArgumentException.class, () -> new SignalsApiRequestBuilder(fig).build(params));

        params.addParameterValue("collection", "c1");
        // A valid collection with no fusion section is refused too.
        assertThrows(IllegalArgumentException.class, () -> new SignalsApiRequestBuilder(new Fig(Map.of())).build(params));
    }
}
