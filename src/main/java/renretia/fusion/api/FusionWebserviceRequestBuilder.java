/*
 * Subclasses supply getApi and getExtension; build reads the Fig current at call time, so setFig
 * repoints later URLs without a new builder.
 */
package renretia.fusion.api;

import renretia.fig.Config;
import renretia.fig.Fig;
import renretia.model.Parameters;

/**
 * Builds the URL of a Fusion API: the base URL of the fusion section, then /, the API and its
 * extension.
 */
public abstract class FusionWebserviceRequestBuilder {

    public static final String FUSION_URL = "url";

    private Fig fig;

    public FusionWebserviceRequestBuilder(Fig fig) {
        this.fig = fig;
    }

    public void setFig(Fig fig) {
        this.fig = fig;
    }

    protected abstract String getApi();

    protected abstract String getExtension(Parameters params);

    /**
     * @throws IllegalArgumentException If the Fusion base URL is not configured
     */
    public String build(Parameters params) {
        Config fusion = fig.get("fusion");
        if (fusion == null || fusion.map().get(FUSION_URL) == null) {
            throw new IllegalArgumentException("Fusion URL config parameter missing");
        }
        return fusion.map().get(FUSION_URL) + "/" + getApi() + getExtension(params);
    }
}
