/*
 * Describes an image download: the given URL is used whole as the full URL, so base, path and
 * query pairs are ignored, and the wanted size travels as int request arguments.
 */
package com.sina.pas.http.api;

import android.text.TextUtils;

import java.security.InvalidParameterException;

public class ImageRequestApi extends BaseApi<Object> {

    public ImageRequestApi(String url, int imageWidth, int imageHeight) {
        super(Object.class);

        if(TextUtils.isEmpty(url)) {
            throw new InvalidParameterException("Url is invalid!");
        } else if(imageWidth < 0 || imageHeight < 0) {
            throw new InvalidParameterException("Image width or height is invalid!");
        } else {
            setRequestType(RequestType.IMAGE_OBJECT);
            setFullUrl(url);
            addRequestArgumentInt(BaseApi.RequestArgument.IMAGE_WIDTH, imageWidth);
            addRequestArgumentInt(BaseApi.RequestArgument.IMAGE_HEIGHT, imageHeight);
        }
    }
}
