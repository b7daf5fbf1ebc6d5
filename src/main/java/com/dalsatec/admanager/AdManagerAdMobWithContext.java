/*
 * Wraps a banner view behind the AdManager interface: setters store the unit id, an integer-coded
 * size and an enabled flag in public fields, and init takes a container, builds the banner view
 * with that unit id, then calls loadAd. Since init reads adUnitId and setListener needs the view
 * init creates, setAdUnitId must precede init and setListener must follow it. Lifecycle events
 * reach empty resume, pause and destroy handlers.
 */
package com.dalsatec.admanager;

import android.content.Context;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import lifecycle.LifecycleHandler;

import manager.AdManager;
import manager.AdManagerListener;

import ads.BannerListener;
import ads.BannerSize;
import ads.BannerView;

public class AdManagerAdMobWithContext implements AdManager, LifecycleHandler {
    public BannerView adView;
    public String adUnitId;
    public ViewGroup container;
    public BannerSize adSize;
    public boolean enabled;

    public boolean isUsable(Context context) {
        throw null;
    }

    @Override
    public void init(ViewGroup vg, int order) {
        container = vg;
        // The unit id is copied into the view only here, so calling setAdUnitId after init changes
        // the field but not this view.
        adView = new BannerView(null);
        adView.setAdUnitId(adUnitId);
        loadAd();
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setAdUnitId(String adUnid) {
        adUnitId = adUnid;
    }

    @Override
    public void setAdSize(int adSize) {
        // Codes 0 through 8 map in order from BANNER to FLUID, e.g. 2 gives MEDIUM_RECTANGLE; any
        // other code hits default and keeps the previous size, null if none was set.
        switch (adSize) {
            case 0:
                this.adSize = BannerSize.BANNER;
                break;
            case 1:
                this.adSize = BannerSize.LARGE_BANNER;
                break;
            case 2:
                this.adSize = BannerSize.MEDIUM_RECTANGLE;
                break;
            case 3:
                this.adSize = BannerSize.FULL_BANNER;
                break;
            case 4:
                this.adSize = BannerSize.LEADERBOARD;
                break;
            case 5:
                this.adSize = BannerSize.WIDE_SKYSCRAPER;
                break;
            case 6:
                this.adSize = BannerSize.SMART_BANNER;
                break;
            case 7:
                this.adSize = BannerSize.ADAPTIVE_BANNER;
                break;
            case 8:
                this.adSize = BannerSize.FLUID;
                break;
            default:
        }
    }

    @Override
    public void setAdVersion(String adVersion) {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    @Override
    public void onResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    @Override
    public void onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Override
    public void onDestroy() {
    }

    @Override
    public void loadAd() {
        if (adView != null) {
            isUsable(null);
            throw null;
        }
    }

    @Override
    public void show() {
    }

    @Override
    public void setListener(AdManagerListener listener) {
        // Before init there is no view, so the listener is dropped and not kept for later.
        if (adView == null) return;
        // Only the loaded event reaches the caller's listener; opened and failed-to-load events
        // are ignored.
        adView.setListener(new BannerListener() {
            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {
                listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {

            }
        });

    }
}
