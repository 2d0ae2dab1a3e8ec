package com.belsavik.mobilebenefits.util;

import android.content.Context;

import com.belsavik.mobilebenefits.service.auth.AuthHeaderBuilder;
import com.bumptech.glide.load.model.LazyHeaders;

/**
 * The headers of an image that Glide loads from the service. They are not part of Glide's cache
 * key, so an image is cached under its address alone, whichever session's token fetched it.
 */
public final class ImageCacheKeyFactory
{
    private ImageCacheKeyFactory()
    {
    }

    public static LazyHeaders.Builder create(Context context, String accessToken)
    {
        return new LazyHeaders.Builder().addHeader("Authorization", AuthHeaderBuilder.buildAuthorizationHeader(accessToken));
    }
}
