/*
 * Callback pair through which RequestManager reports each request's result on the main thread.
 */
package com.dradera.supervision.net.base;

public interface OnRequestListener {
    void onRequestError(BaseRequest request, BaseResponse response);

    void onRequestSuccessful(BaseRequest request, BaseResponse response);
}
