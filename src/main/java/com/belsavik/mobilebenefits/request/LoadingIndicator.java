package com.belsavik.mobilebenefits.request;

/**
 * A handle on the loading view that is showing while a request runs.
 */
public interface LoadingIndicator
{
}
