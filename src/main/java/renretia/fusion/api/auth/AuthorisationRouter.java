/*
 * Looks up the fusion section of the Fig injected at construction on each call and, when a user is
 * set, adds one Authorization header to the request.
 */
package renretia.fusion.api.auth;

import com.google.inject.Inject;

import org.apache.http.HttpRequest;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.protocol.HttpContext;

import renretia.fig.Config;
import renretia.fig.Fig;

/**
 * Authorises requests to Fusion with the user and password of the fusion section as HTTP Basic
 * credentials.
 */
public class AuthorisationRouter {

    private final Fig fig;

    @Inject
    public AuthorisationRouter(Fig fig) {
        this.fig = fig;
    }

    /**
     * With no user configured, the request goes as it is.
     */
    public void authoriseRequest(HttpRequest request, HttpContext context, String userId) throws AuthenticationException {
        Config fusion = fig.get("fusion");
        if (fusion != null && fusion.map().get("user") != null) {
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(
                    fusion.map().get("user").toString(), String.valueOf(fusion.map().get("password")));
            // BasicScheme.authenticate returns an Authorization header of Basic plus the Base64 of
            // user:password; each call adds another header rather than replacing one.
            request.addHeader(new BasicScheme().authenticate(credentials, request, context));
        }
    }
}
