/*
 * Fills in the query endpoint and profile for FusionWebserviceRequestBuilder.build, which adds the
 * configured base URL.
 */
package renretia.search.fusion.api.query;

import renretia.fig.Fig;
import renretia.fusion.api.FusionWebserviceRequestBuilder;
import renretia.model.Parameters;

/**
 * Builds the URL of a query profile in the Fusion Query API: {base}/query/{query-profile}.
 */
public class QueryApiRequestBuilder extends FusionWebserviceRequestBuilder {

    public static final String QUERY_ENDPOINT = "query";
    public static final String QUERY_PROFILE = "query-profile";

    public QueryApiRequestBuilder(Fig fig) {
        super(fig);
    }

    @Override
    protected String getApi() {
        return QUERY_ENDPOINT;
    }

    @Override
    protected String getExtension(Parameters params) {
        // The slash here is the separator that build does not add; profile p1 gives /p1, so the
        // URL ends in /query/p1.
        return "/" + params.getParameterStringValue(QUERY_PROFILE);
    }
}
