/* Stand-in for Login with Amazon (com.amazon.identity.auth.device, a download-only SDK that no registry serves): the members the app uses. No Amazon sign-in service can be had here, so authorize() answers with an error. */
package com.amazon.identity.auth.device.api.authorization;

public class AuthCancellation {
    private final String description;

    public AuthCancellation(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "AuthCancellation: " + description;
    }
}
