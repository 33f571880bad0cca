/*
 * Declares the refreshes and actions a host performs around the pro offer.
 */
package com.beldario.appid719.listeners;

public interface PremiumListener
{
    void refreshOptionsMenu();

    void setStep(int distance);

    void refreshAds();

    void closeProOffer();

    void reloadMarkers();

    void onStart();
}
