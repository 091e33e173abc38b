/*
 * Four close callbacks, each given a banner code: one pair for full banners and one for multi
 * banners, each pair split into a User case and a Nothing case.
 */
package com.galtevel.banner.listener;

public interface BannerClosedListener {
    public void closeFullBannerUser(String bannerCode);

    public void closeFullBannerNothing(String bannerCode);

    public void closeMultiBannerUser(String bannerCode);

    public void closeMultiBannerNothing(String bannerCode);
}
