/*
 * Sends each non-null DataObject to a Fusion Signals endpoint as a JSON HTTP POST, pausing sending
 * for a while after any failure. Configuration under "message/service/fusion" is turned into the
 * endpoint URL by one of two request builders, both at construction and whenever a
 * FigReloadedEvent arrives. send consults isEnabled, then postMessage encodes the message,
 * authorises the request for a user and treats only a 204 reply as success. The mutable fields
 * enabled, nextActivationTime and signalsEndpoint are shared between send, isEnabled and
 * configure.
 */
package renretia.message.service.fusion;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.conf.event.FigReloadedEvent;
import renretia.fig.Config;
import renretia.fig.Fig;
import renretia.fusion.api.auth.AuthorisationRouter;
import renretia.message.MessageProducer;
import renretia.message.service.fusion.util.QueryProfileSignalsApiRequestBuilder;
import renretia.message.service.fusion.util.SignalsApiRequestBuilder;
import renretia.model.DataObject;
import renretia.model.Parameters;

@Singleton
public class FusionSignalsMessageProducer implements MessageProducer<DataObject> {

    private static final int DEFAULT_BACKOFF_INTERVAL_SECONDS = 10;
    private static Logger logger = LoggerFactory.getLogger(FusionSignalsMessageProducer.class);

    /**
     * The user_id key as a string object
     */
    public static final String USER_ID = "user_id";
    private static final String CREATOR = "creator";
    private boolean enabled = true;
    /**
     * Only read while enabled is false, and send always sets it before clearing enabled, so this
     * start value never decides anything on its own.
     */
    private long nextActivationTime = Long.MIN_VALUE;
    private String signalsEndpoint;
    private int backoffInterval = DEFAULT_BACKOFF_INTERVAL_SECONDS;

    private SignalsApiRequestBuilder signalUrlBuilder;

    private QueryProfileSignalsApiRequestBuilder queryProfileSignalsUrlBuilder;

    private AuthorisationRouter authorisationRouter;

    @Inject
    public FusionSignalsMessageProducer(Fig fig, AuthorisationRouter authorisationRouter,
                                        SignalsApiRequestBuilder signalUrlBuilder, QueryProfileSignalsApiRequestBuilder queryProfileSignalsUrlBuilder) {
        this.authorisationRouter = authorisationRouter;
        this.signalUrlBuilder = signalUrlBuilder;
        this.queryProfileSignalsUrlBuilder = queryProfileSignalsUrlBuilder;
        configure(fig);
    }

    private void configure(Fig fig) {
        // Both builders are configured from Fig before either builds a URL, so they see the
        // current hierarchy on every reload too.
        fig.configure(signalUrlBuilder);
        fig.configure(queryProfileSignalsUrlBuilder);
        Config config = fig.get("message", "service", "fusion");
        // With no fusion config, signalsEndpoint keeps whatever value it already had: null at
        // construction, or the previous URL after a reload.
        if (config != null) {
            Parameters parameters = new Parameters();
            // Copies every config entry into Parameters, the input type the builders and
            // getSignalsUrl expect.
            config.map().forEach((k, v) -> parameters.addParameterValue(k, v));
            try {
                signalsEndpoint = getSignalsUrl(parameters);
            } catch (IllegalArgumentException ex) {
                logger.error("Signals config missing or incomplete");
                // A null endpoint stops isEnabled from re-enabling sending once a backoff expires,
                // so a bad config keeps signals off until a reload fixes it.
                signalsEndpoint = null;
            }
            logger.trace("Configured Fusion Signals API endpoint: {}", signalsEndpoint);
        }
    }

    @Override
    public void send(DataObject msg) {
        // Null messages are dropped without logging or touching the backoff state.
        if (msg != null) {
            if (isEnabled()) {
                boolean posted = postMessage(msg);
                if (!posted) {

                    logger.warn("Error when sending Signal to Fusion - disabling Signals for {}s", backoffInterval);
                    enabled = false;
                    // For example, with the default interval of 10 the channel stays closed until
                    // now + 10000 ms.
                    nextActivationTime = System.currentTimeMillis() + (backoffInterval * 1000);
                }
            } else {
                if (logger.isTraceEnabled()) {
                    logger.trace("Message channel is temporarily disabled due to recent error - Signal will not be sent");
                }
            }
        }
    }

    /**
     * @param backoffInterval The duration in seconds to disable event sending for when an error is encountered
     */
    public void setBackoffInterval(int backoffInterval) {
        // Only affects later failures, because nextActivationTime is fixed at the moment a failure
        // happens.
        this.backoffInterval = backoffInterval;
    }

    private boolean isEnabled() {
        // Leaves enabled unchanged while the backoff window is still open; after it closes,
        // sending resumes only if an endpoint exists.
        if (!enabled && System.currentTimeMillis() >= nextActivationTime) {
            // If Signals endpoint was not initialised previously, it will likely be null
            enabled = signalsEndpoint != null;
        }
        return enabled;
    }

    private boolean postMessage(DataObject msg) {
        boolean success = false;

        // A fresh client is built per message and closed by try-with-resources when the post
        // finishes or fails.
        try (CloseableHttpClient httpclient = HttpClientBuilder.create().build()) {
            // Parsing the string as a URL first routes a malformed endpoint into the
            // MalformedURLException handler, which makes send start a backoff.
            URL fusionURL = new URL(signalsEndpoint);
            HttpPost httpPost = new HttpPost(fusionURL.toString());

            FusionSignalEncoder encoder = new FusionSignalEncoder();
            String payload = encoder.encode(msg);

            logger.trace("Posting signal {} to {}", payload, signalsEndpoint);

            httpPost.setEntity(new StringEntity(payload, ContentType.APPLICATION_JSON));

            HttpClientContext httpContext = new HttpClientContext();

            // user_id is preferred and creator is the fallback; if both are empty, null is passed
            // to the authorisation router.
            String userId = null;
            if (!msg.getAsString(USER_ID).isEmpty()) {
                // try and get a user id
                userId = msg.getAsString(USER_ID);
            } else if (!msg.getAsString(CREATOR).isEmpty()) {
                // fall back to get a creator id
                userId = msg.getAsString(CREATOR);
            }
            logger.trace("Posting signal for userId {}", userId);
            // Authorisation must happen before execute, since it works on the request and the
            // context that are then sent.
            authorisationRouter.authoriseRequest(httpPost, httpContext, userId);
            // Execute and get the response.
            HttpResponse response = httpclient.execute(httpPost, httpContext);
            // Only 204 No Content counts as success; any other status, 200 included, returns false
            // and starts a backoff in send.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_NO_CONTENT) {
                logger.warn("Signal received {} status code from Fusion with reason phrase: {}", response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
            } else {
                logger.trace("Successfully posted a signal to {}", signalsEndpoint);
                success = true;
            }
        } catch (MalformedURLException ex) {
            // Each caught exception is logged and leaves success false; other runtime exceptions
            // are not caught here and reach send's caller.
            logger.error("The URL {} is malformed", signalsEndpoint, ex);
        } catch (JsonProcessingException ex) {
            logger.error("Unable to construct JSON", ex);
        } catch (AuthenticationException ex) {
            logger.error("Unable to authenticate against Fusion", ex);
        } catch (IOException ex) {
            logger.error("Unable to send signal to Fusion", ex);
        }
        return success;
    }

    /**
     * This method attempts to build the signal URL based on config. If the fusion URL is not found
     * or it has not been configured, it will throw an {@link IllegalArgumentException}
     *
     * @param params The signal configuration
     * @return The signal URL
     * @throws IllegalArgumentException If signal URL configuration is missing
     */
    private String getSignalsUrl(Parameters params) throws IllegalArgumentException {
        // Null or empty parameters, or both builders being null, fall through to the exception
        // thrown below.
        if (params != null && !params.isEmpty()) {
            // When a "query-profile" key is present the query-profile builder wins; otherwise the
            // plain signals builder is used.
            if (queryProfileSignalsUrlBuilder != null && params.hasParameter("query-profile")) {
                return queryProfileSignalsUrlBuilder.build(params);
            } else if (signalUrlBuilder != null) {
                return signalUrlBuilder.build(params);
            }
        }
        logger.error("The Fusion Signals configuration is not provided - unable to construct a valid URL to the Signals API");
        throw new IllegalArgumentException("Missing Signals config - Unable to build Signals URL");
    }


    @Subscribe
    public void configurationChanged(FigReloadedEvent event) {
        logger.debug("Fig hierarchy reloaded - resetting Fusion message producer settings");
        // Only the endpoint and builders are rebuilt; any backoff in progress and the backoff
        // interval carry over unchanged.
        configure(event.getFig());
    }

}
