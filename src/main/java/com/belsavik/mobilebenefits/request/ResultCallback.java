package com.belsavik.mobilebenefits.request;

/**
 * Called on the main thread with the outcome of a request, successful or not.
 */
public interface ResultCallback<T>
{
    void onCallback(ServiceResult<T> result);
}
