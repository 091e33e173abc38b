/*
 * Callbacks for readiness, for a load failure with an error and banner code, and for onMoveInGame.
 */
package com.galtevel.banner.listener;

public interface AdFullListener {
    public void onReadyToShow();

    public void onFailedToLoadAd(int error, String bannerCode);

    public void onMoveInGame(String bannerCode);
}
