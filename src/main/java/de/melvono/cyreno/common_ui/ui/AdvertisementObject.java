/*
 * Wraps an ad view from the Garvevo SDK so that a screen can configure it once and then start or
 * stop it. The constructor picks the banner or interstitial setup from the runtime type of the
 * passed view. It builds a GarvevoAdConfiguration from the shared fields below and attaches a
 * callback. load() and stop() only forward to that view. Both callbacks make the view visible only
 * when an ad succeeds, so the hosting layout can keep it hidden until then.
 */
package de.melvono.cyreno.common_ui.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.mediation.admob.AdmobConfiguration;
import com.garvevo.mobilesdk.view.GarvevoBannerView;
import com.garvevo.mobilesdk.view.GarvevoBannerViewCallback;
import com.garvevo.mobilesdk.view.GarvevoInterstitialView;
import com.garvevo.mobilesdk.view.GarvevoInterstitialViewCallback;
import com.garvevo.mobilesdk.view.BaseGarvevoContainer;
import com.google.ads.AdSize;

import de.melvono.cyreno.common_ui.R;

/**
 * Configures an Garvevo banner or interstitial view in the constructor. The view must be one of
 * these two types; otherwise garvevoView stays null and load() and stop() throw
 * NullPointerException.
 */
public class AdvertisementObject {

    /**
     * These fixed values are used by both ad types; only the alias differs between the banner and
     * the interstitial.
     */
    private String appName = "Sample Android App";
    private String aliasBanner = "cou_Android_app_ROS_ma-top-5";
    private String aliasInterstitial = "cou_Android_app_Start_pre-top-5";
    private String domain = "m.banner.t-online.de";
    private int networkId = 784;
    private int subnetworkId = 1;
    private int refreshInterval = 40;

    // View and Context
    private BaseGarvevoContainer garvevoView;
    private Context mContext;

    /**
     * enableAdmobAdvertisements is read only in the banner branch, so interstitials never get an
     * AdMob configuration. A view of any other type leaves garvevoView unset.
     */
    public AdvertisementObject(Context context, View view, boolean enableAdmobAdvertisements) {
        mContext = context;

        // Banner branch: uses aliasBanner and can add AdMob mediation.
        if (view instanceof GarvevoBannerView) {
            this.garvevoView = (GarvevoBannerView) view;

            // Setup Garvevo-Configuration
            GarvevoAdConfiguration garvevoAdConfiguration = new GarvevoAdConfiguration(appName);
            garvevoAdConfiguration.setDomain(domain);
            garvevoAdConfiguration.setAlias(aliasBanner);
            garvevoAdConfiguration.setNetworkId(networkId);
            garvevoAdConfiguration.setSubnetworkId(subnetworkId);
            garvevoAdConfiguration.setRefreshInterval(refreshInterval);

            // Set Configuration in the Adview
            garvevoView.setAdConfiguration(garvevoAdConfiguration);

            // Set callback
            ((GarvevoBannerView) garvevoView).setViewCallback(new CFGarvevoBannerViewCallback(garvevoView, mContext));

            // Configure Admob
            if (enableAdmobAdvertisements) {
                // AdMob gets the standard BANNER size and the unit id from the admob_unit_id
                // string resource. It is added to the same configuration object that was already
                // set on the view.
                AdmobConfiguration admobConfiguration = new AdmobConfiguration();
                admobConfiguration.setAdSize(AdSize.BANNER);
                admobConfiguration.setAdUnitId(mContext.getResources().getString(R.string.admob_unit_id));
                garvevoAdConfiguration.setAdmobConfiguration(admobConfiguration);
            }
        } else if (view instanceof GarvevoInterstitialView) {
            // Interstitial branch: the same values except aliasInterstitial, and no AdMob
            // configuration.
            this.garvevoView = (GarvevoInterstitialView) view;
            GarvevoAdConfiguration garvevoAdConfiguration;
            garvevoAdConfiguration = new GarvevoAdConfiguration(appName);
            garvevoAdConfiguration.setDomain(domain);
            garvevoAdConfiguration.setAlias(aliasInterstitial);
            garvevoAdConfiguration.setNetworkId(networkId);
            garvevoAdConfiguration.setSubnetworkId(subnetworkId);
            garvevoAdConfiguration.setRefreshInterval(refreshInterval);

            garvevoView.setAdConfiguration(garvevoAdConfiguration);
            ((GarvevoInterstitialView) garvevoView).setViewCallback(new CFGarvevoInterstitialViewCallback(garvevoView,
                    mContext));

        }

    }

    /**
     * Starts loading on the configured view. The constructor must have recognised the view type
     * first.
     */
    public void load() {
        garvevoView.load();
    }

    /**
     * Forwards stop to the same view, with the same precondition as load().
     */
    public void stop() {
        garvevoView.stop();
    }

    /**
     * Interstitial callback. Only success does anything, making the ad view visible. Default,
     * failure, dismiss, leave and mediation events leave the view unchanged.
     */
    private class CFGarvevoInterstitialViewCallback implements GarvevoInterstitialViewCallback {

        private GarvevoInterstitialView adView;
        private Context mContext;

        public CFGarvevoInterstitialViewCallback(View view, Context context) {
            adView = (GarvevoInterstitialView) view;
            mContext = context;
        }

        @Override
        public void onAdDefault() {
        }

        @Override
        public void onAdFailure() {
        }

        @Override
        public void onAdSuccess() {
            adView.setVisibility(View.VISIBLE);

        }

        @Override
        public void onAdDismiss() {
        }

        @Override
        public void onAdLeave() {
        }

        @Override
        public void onCustomMediation() {

        }

    }

    /**
     * Banner counterpart with the same behaviour. Only onAdSuccess changes anything, so a banner
     * that never receives an ad keeps whatever visibility the layout gave it.
     */
    private class CFGarvevoBannerViewCallback implements GarvevoBannerViewCallback {
        private GarvevoBannerView adView;
        private Context mContext;

        public CFGarvevoBannerViewCallback(View view, Context context) {
            adView = (GarvevoBannerView) view;
            mContext = context;
        }

        @Override
        public void onAdDefault() {

        }

        @Override
        public void onAdFailure() {

        }

        @Override
        public void onAdLeave() {

        }

        @Override
        public void onAdSuccess() {
            adView.setVisibility(View.VISIBLE);

        }

        @Override
        public void onCustomMediation() {

        }

        @Override
        public void onAdResize(ViewGroup.LayoutParams layoutParams) {

        }

        @Override
        public void onAdSuspend() {

        }

        @Override
        public void onAdResume() {

        }

    }

}
