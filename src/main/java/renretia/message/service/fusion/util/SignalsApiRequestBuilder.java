/*
 * Builds request URLs for the signals API, where the path is the collection followed by the
 * optional query string. A missing or blank collection parameter stops URL building with an
 * IllegalArgumentException.
 */
package renretia.message.service.fusion.util;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.fig.Fig;
import renretia.fusion.api.FusionWebserviceRequestBuilder;
import renretia.model.Parameters;

public class SignalsApiRequestBuilder extends FusionWebserviceRequestBuilder {

    public static final String SIGNALS_ENDPOINT = "signals";

    private static Logger logger = LoggerFactory.getLogger(SignalsApiRequestBuilder.class);

    @Inject
    public SignalsApiRequestBuilder(Fig fig) {
        super(fig);
    }

    @Override
    protected String getApi() {
        return SIGNALS_ENDPOINT;
    }

    @Override
    protected String getExtension(Parameters params) {
        // The blank check trims the value, but the untrimmed value is what gets appended below.
        if(!params.hasParameter("collection") || params.getParameterStringValue("collection").trim().isEmpty()) {
            logger.error("The Fusion Signals configuration is missing a 'collection' parameter - unable to construct a valid URL to the Signals API");
            throw new IllegalArgumentException("Collection config parameter missing");
        }

        // For example, collection products with no other parameters gives
        // /products?commit=true&async=true.
        return new StringBuilder()
                .append("/")
                .append(params.getParameterStringValue("collection"))
                .append(SignalsApiOptionalQueryParametersBuilder.build(params))
                .toString();
    }
}
