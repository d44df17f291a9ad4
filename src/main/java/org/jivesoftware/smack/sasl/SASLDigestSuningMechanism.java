package org.jivesoftware.smack.sasl;

import com.mivaro.imengine.util.PanAccountConfig;
import com.novell.sasl.client.XSuningSaslClient;

import java.io.IOException;

import lombok.SneakyThrows;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.Base64;

/**
 * Implementation of the SASL X-SUNING-TOKEN mechanism.
 * 该机制用username，password，token进行认证
 *
 */
public class SASLDigestSuningMechanism extends SASLMechanism {
    private final String TAG = SASLDigestSuningMechanism.class.getSimpleName();

    public SASLDigestSuningMechanism(SASLAuthentication saslAuthentication) {
        super(saslAuthentication);
    }

    /** The JDK has no SaslClient for this mechanism: the project's own client is used. */
    @Override
    public void authenticate(String username, String host, String password) throws IOException, XMPPException {
        this.authenticationId = username;
        this.password = password;
        this.hostname = host;
        sc = new XSuningSaslClient(username, this);
        authenticate();
    }

    /** The session token of the member auth (its "token" field), base64 encoded. */
    private String getSessionToken() {
        return PanAccountConfig.getToken();
    }

    // Client --> Server
    @Override
    @SneakyThrows
    protected void authenticate() {

        // initial response: "<authenticationId> <password> mobile <decoded session token>"
        String response = null;
        try {
            // Without an initial response, response stays null and the mechanism is still sent
            // with it.
            if (sc.hasInitialResponse()) {

                byte[] challenge_token = new byte[0];
                String token = getSessionToken();
                // A null token leaves the bytes empty, so the response ends in "mobile " with a
                // trailing space.
                if(null != token){
                    challenge_token = Base64.decode(token);
                }

                // apply the token authentication
                StringBuilder responseBuilder = new StringBuilder();
                responseBuilder.append(authenticationId);
                responseBuilder.append(' ');
                responseBuilder.append(password);
                responseBuilder.append(' ');
                responseBuilder.append("mobile ");
                responseBuilder.append(new String(challenge_token));


                // DONT_BREAK_LINES keeps the encoding on one line; getBytes and new String both
                // use the platform default charset.
                response = Base64.encodeBytes(responseBuilder
                        .toString().getBytes(), Base64.DONT_BREAK_LINES);
            }
        }
  catch (Exception e) {
            // @SneakyThrows lets this checked exception escape without a throws clause.
            throw new XMPPException("SASL authentication failed", e);
        }

        // Send the authentication to the server
        getSASLAuthentication().send(new AuthMechanism(getName(), response));
    }

    @Override
    protected String getName() {
        return "X-SUNING-TOKEN";
    }
}
