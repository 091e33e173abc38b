/*
 * Callbacks for readiness, for a load failure with only an error code, and for onMoveInGame.
 */
package com.galtevel.banner.listener;

public interface AdMultiListener {
    public void onReadyToShow();

    public void onFailedToLoadAd(int error);

    public void onMoveInGame(String bannerCode);
}
