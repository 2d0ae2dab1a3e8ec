package com.belsavik.mobilebenefits.service.auth;

/**
 * The value of the Authorization header that carries the session's access token.
 */
public final class AuthHeaderBuilder
{
    private AuthHeaderBuilder()
    {
    }

    public static String buildAuthorizationHeader(String accessToken)
    {
        return "Bearer " + accessToken;
    }
}
