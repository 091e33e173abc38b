/*
 * Two callbacks: a load failure with no details, and onMoveInGame with a banner code.
 */
package com.galtevel.banner.listener;

public interface AdSlideListener {
    public void onFailedToLoadAd();

    public void onMoveInGame(String bannerCode);
}
