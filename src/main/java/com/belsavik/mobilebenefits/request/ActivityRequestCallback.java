package com.belsavik.mobilebenefits.request;

import java.lang.ref.WeakReference;

/**
 * A callback bound to an activity or fragment. It holds the target weakly, so a pending request
 * keeps no screen alive, and hands it back with the outcome; once the target is gone the outcome
 * is dropped.
 */
public abstract class ActivityRequestCallback<T, A> implements ResultCallback<T>
{
    private final WeakReference<A> target;

    public ActivityRequestCallback(A target)
    {
        this.target = new WeakReference<>(target);
    }

    public abstract void handleGetDataIsSuccessful(ServiceResult<T> result, A target);

    public abstract void handleGetDataIsUnsuccessful(ServiceResult<T> result, A target);

    @Override
    public void onCallback(ServiceResult<T> result)
    {
        A currentTarget = target.get();
        if (currentTarget == null)
            return;

        if (result.hasError())
            handleGetDataIsUnsuccessful(result, currentTarget);
        else
            handleGetDataIsSuccessful(result, currentTarget);
    }
}
