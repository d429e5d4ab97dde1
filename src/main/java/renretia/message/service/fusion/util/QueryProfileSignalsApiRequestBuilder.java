/*
 * Builds signal request URLs beneath the query API path. It takes the parent
 * QueryApiRequestBuilder's extension, appends /signals and then the optional query string. For
 * example, a parent extension E with no options gives E/signals?commit=true&async=true.
 */
package renretia.message.service.fusion.util;

import com.google.inject.Inject;

import renretia.fig.Fig;
import renretia.model.Parameters;
import renretia.search.fusion.api.query.QueryApiRequestBuilder;

public class QueryProfileSignalsApiRequestBuilder extends QueryApiRequestBuilder {
    public static final String SIGNALS_ENDPOINT = "signals";

    @Inject
    public QueryProfileSignalsApiRequestBuilder(Fig fig) {
        super(fig);
    }

    @Override
    protected String getExtension(Parameters params) throws IllegalArgumentException {
        return new StringBuilder()
                .append(super.getExtension(params))
                .append("/")
                .append(SIGNALS_ENDPOINT)
                .append(SignalsApiOptionalQueryParametersBuilder.build(params))
                .toString();
    }
}
