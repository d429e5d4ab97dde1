/*
 * Builds the query string that both signals request builders append, using three optional request
 * parameters.
 */
package renretia.message.service.fusion.util;

import renretia.model.Parameters;

public class SignalsApiOptionalQueryParametersBuilder {

    public static final String SIGNALS_INDEX_PIPELINE = "signals-index-pipeline";
    public static final String SIGNALS_COMMIT = "commit";
    public static final String SIGNALS_INDEX_ASYNC = "async";

    public static String build(Parameters params) {
        // An absent pipeline stays null, and both commit and async default to true when absent.
        String signalsIndexPipeline = params.hasParameter(SIGNALS_INDEX_PIPELINE) ? params.getParameterStringValue(SIGNALS_INDEX_PIPELINE) : null;
        boolean signalCommit = params.hasParameter(SIGNALS_COMMIT) ? params.getParameterBooleanValue(SIGNALS_COMMIT) : true;
        boolean signalsIndexAsync = params.hasParameter(SIGNALS_INDEX_ASYNC) ? params.getParameterBooleanValue(SIGNALS_INDEX_ASYNC) : true;

        StringBuilder url = new StringBuilder();
        url.append("?");

        // The pipeline pair and its trailing & are added only for a non-empty value, so commit
        // always follows the ? or the &.
        if(signalsIndexPipeline != null && !signalsIndexPipeline.isEmpty()) {
            url.append("pipeline=");
            url.append(signalsIndexPipeline);
            url.append("&");
        }
        url.append("commit=");
        url.append(signalCommit);

        url.append("&");
        url.append("async=");
        url.append(signalsIndexAsync);

        // For example, pipeline p1 with commit false gives ?pipeline=p1&commit=false&async=true,
        // and no parameters at all give ?commit=true&async=true.
        return url.toString();
    }

}
