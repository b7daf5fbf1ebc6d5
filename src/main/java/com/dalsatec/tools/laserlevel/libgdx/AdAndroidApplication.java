/*
 * Android activity that hosts the libGDX app and owns its ad manager. After the activity's own
 * resume, pause and destroy handling, it passes each of these calls to the manager. It sets up ads
 * from the user's stored consent.
 */
package com.dalsatec.tools.laserlevel.libgdx;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.dalsatec.admanager.AdManager;
import com.dalsatec.admanager.AdManagerAdMob;

public class AdAndroidApplication extends AndroidApplication {
    private ConsentForm form = null;
    public AdManager mAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdManager = new AdManagerAdMob(this);
    }

    public void openPaidVersionLink() {}

    /**
     * Only PERSONALIZED and NON_PERSONALIZED lead to setUpAds. Any other status, such as UNKNOWN,
     * leaves the ads unconfigured.
     */
    public void setAdsOnConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(getApplicationContext());
        ConsentStatus consentStatus = consentInformation.getConsentStatus();
        if(consentStatus == ConsentStatus.PERSONALIZED) {
            setUpAds(true);
        } else if(consentStatus == ConsentStatus.NON_PERSONALIZED) {
            setUpAds(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdManager != null) {
            mAdManager.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdManager != null) {
            mAdManager.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdManager != null) {
            mAdManager.onDestroy();
        }
    }

    /**
     * Creates the manager if it is missing, then sets banner size, both ad unit ids and
     * personalisation in one pass.
     */
    public void setUpAds(boolean isAdPersonalized) {
        if(mAdManager == null) {
            mAdManager = new AdManagerAdMob(this);
        }

        mAdManager.setBannerAdSize(6);
        mAdManager.setBannerAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mAdManager.setInterstitialAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mAdManager.setPersonalizedAds(isAdPersonalized);
    }
}
