package com.belsavik.mobilebenefits.request;

import com.belsavik.mobilebenefits.webservice.datacontract.consumer.ConsumerLoginResult;

import java.io.IOException;

/**
 * The outcome of one request: the parsed reply and its content type, the service's result
 * (the error reply, or the reply itself when it is a ConsumerLoginResult) and the error.
 */
public class ServiceResult<T>
{
    public static final String STATUS_NETWORK_UNAVAILABLE = "NetworkUnavailable";

    public T data;
    public String contentType;
    public ConsumerLoginResult result;
    public Exception error;

    public boolean hasError()
    {
        return error != null;
    }

    /**
     * The service refused the credentials or the session.
     */
    public boolean isLoginError()
    {
        return result != null && ("InvalidCredentials".equals(result.status) || "SessionExpired".equals(result.status));
    }

    /**
     * Marks a request that could not reach the service.
     */
    public void markAsNetworkUnavailable()
    {
        error = new IOException("The network is unavailable.");
        result = new ConsumerLoginResult();
        result.status = STATUS_NETWORK_UNAVAILABLE;
    }
}
