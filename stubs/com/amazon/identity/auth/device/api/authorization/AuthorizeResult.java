/* Stand-in for Login with Amazon (com.amazon.identity.auth.device, a download-only SDK that no registry serves): the members the app uses. No Amazon sign-in service can be had here, so authorize() answers with an error. */
package com.amazon.identity.auth.device.api.authorization;

public class AuthorizeResult {
    private final String accessToken;
    private final String clientId;
    private final String redirectURI;
    private final String user;

    public AuthorizeResult(String accessToken, String clientId, String redirectURI, String user) {
        this.accessToken = accessToken;
        this.clientId = clientId;
        this.redirectURI = redirectURI;
        this.user = user;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getClientId() {
        return clientId;
    }

    public String getRedirectURI() {
        return redirectURI;
    }

    public String getUser() {
        return user;
    }
}
