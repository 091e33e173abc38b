/*
 * Callbacks reporting a promotion request's parsed result or its failure status.
 */
package com.galtevel.banner.network;

public interface PromotionListener {
    public void onSuccess(ApiResult result, int requestType);
    public void onFailure(int result, String errorMsg, int requestType);
}
