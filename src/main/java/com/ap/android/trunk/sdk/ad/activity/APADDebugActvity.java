/*
 * Shows an on-device debug screen for the ad configuration. When the loaded config is not empty,
 * it fills header views with the available SDK names, the request API, the global and per-type
 * switches and the mediation ids; otherwise it shows only the no-config view. Slot entries from
 * the config are parsed into SlotData trees, with one sub-slot per mediation platform, and sorted
 * into five per-type lists. Each list backs a ScrollFitListView through a BaseAdapter whose rows
 * open APADDebugRunActivity with the chosen slot. Views must be bound after setContentView, and
 * the lists must be filled before adapters and title counts are built from them.
 */
package com.ap.android.trunk.sdk.ad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.platform.AdPlatform;
import com.ap.android.trunk.sdk.ad.utils.AdConfig;
import com.ap.android.trunk.sdk.ad.utils.StateDrawableFactory;
import com.ap.android.trunk.sdk.core.base.ad.AdManager;
import com.ap.android.trunk.sdk.core.components.ScrollFitListView;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class APADDebugActvity extends Activity {
    private static final String TAG = "APADDebugActvity";
    /**
     * Set in onCreate before any adapter exists; every adapter's getView inflates its row layouts
     * with it.
     */
    private LayoutInflater inflater;
    /**
     * Exactly one of these two containers is made visible, depending on whether the loaded config
     * is empty.
     */
    private View contentLayout, noConfigView;
    // 顶部信息
    private TextView thirdSdkView, adApiView, adSwitchView, appIdView;
    // 开屏
    private TextView splashTitleView, splashAdSwitchView, splashTimeoutView, splashShowTimeView;
    // 插屏
    private TextView interstitialTitleView, interstitialSwitchView;
    // 横幅
    private TextView bannerTitleView, bannerSwitchView;
    // 原生
    private TextView nativeTitleView, nativeSwitchView;
    // 激励视频
    private TextView videoTitleView, videoSwitchView;

    /**
     * Each list view is backed, through createAdapter, by the per-type slot list of the same ad
     * type below.
     */
    private ScrollFitListView splashListView, interstitialListView, bannerListView, nativeListView, videoListView;

    /**
     * Filled by loadSlotData according to each slot's ad_type; the adapters keep references to
     * these same lists, and the titles show their sizes.
     */
    private List<SlotData> splashSlots = new ArrayList<>();
    private List<SlotData> interstitialSlots = new ArrayList<>();
    private List<SlotData> bannerSlots = new ArrayList<>();
    private List<SlotData> nativeSlots = new ArrayList<>();
    private List<SlotData> incentivizedSlots = new ArrayList<>();

    /**
     * Holds one configured ad slot, or, when nested in subSlots, one mediation platform entry with
     * its placement id and weight. It is Serializable so that the whole tree can travel as the
     * data extra to APADDebugRunActivity.
     */
    public static class SlotData implements Serializable {
        String adType;
        String slotId;
        String sdkName;
        int weight;
        /**
         * Empty for sub-slot entries; for a top-level slot it holds one entry per platform parsed
         * from ad_mediation.
         */
        List<SlotData> subSlots = new ArrayList<>();

        private void addSubSlot(SlotData slot) {
            subSlots.add(slot);
        }

        /**
         * Gives each sub-slot a separator line followed by name, weight and placement id lines.
         * For example, one sub-slot named abc with weight 5 and id p1 yields the separator, then
         * "abc：", "weight: 5" and "placementid: p1" on separate lines.
         */
        private String buildDetailText() {
            StringBuilder sb = new StringBuilder();
            for (SlotData slot : subSlots) {
                sb.append("__________________\n");
                sb.append(slot.sdkName + "：\nweight: " + slot.weight + "\nplacementid: " + slot.slotId + "\n");
            }
            // Drops the newline after the last placement id; with no sub-slots the builder is
            // empty and nothing is deleted.
            if (sb.toString().length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        }

        private void setAdType(String adType) {
            this.adType = adType;
        }

        private void setSlotId(String slotId) {
            this.slotId = slotId;
        }

        private void setSdkName(String sdkName) {
            this.sdkName = sdkName;
        }

        private void setWeight(int weight) {
            this.weight = weight;
        }

        private String getSlotId() {
            return slotId;
        }

        private String getSdkName() {
            return sdkName;
        }

        private int getWeight() {
            return weight;
        }

        private String getAdType() {
            return adType;
        }

        private List<SlotData> getSubSlots() {
            return subSlots;
        }
    }

    /**
     * Binds the views, then either fills the debug screen from the config or shows only the
     * no-config view.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(IdentifierGetter.getLayoutIdentifier(this, "appic_ad_debug"));
        inflater = getLayoutInflater();
        // Must follow setContentView, because the lookups search the inflated layout; every later
        // setText and setAdapter call depends on these fields.
        bindViews();

        // The static AdConfig getters below are reached only after this load call has returned a
        // non-empty result.
        if (AdConfig.load(this).isNotEmpty()) {
            noConfigView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

            // 顶部信息
            thirdSdkView.setText(getSdkNames());
            adApiView.setText(CoreUtils.getAPI(this, AdConfig.getNativeRequestApi()));
            // 开启 and 关闭 are the on and off labels used for every switch text on this screen.
            adSwitchView.setText(AdConfig.isAdEnabled() ? "开启" : "关闭");
            appIdView.setText(formatConfigIds());

            // 开屏配置
            splashAdSwitchView.setText((AdConfig.isAdConfigEnabled("ad_splash") ? "开启" : "关闭"));
            splashTimeoutView.setText(AdConfig.getSplashWaitTime() + "");
            splashShowTimeView.setText(AdConfig.getSplashShowTime() + "");
            interstitialSwitchView.setText(AdConfig.isAdConfigEnabled("ad_interstitial") ? "开启" : "关闭");
            bannerSwitchView.setText(AdConfig.isAdConfigEnabled("ad_banner") ? "开启" : "关闭");
            videoSwitchView.setText(AdConfig.isAdConfigEnabled("ad_incentivized") ? "开启" : "关闭");
            // Native ads have no switch key, so a fixed note is shown here instead of an on/off
            // label.
            nativeSwitchView.setText("原生广告类型无独立开关配置");

            // The slot lists must be filled before the adapters are created and before the title
            // counts are read from them.
            loadSlotData();
            splashListView.setAdapter(createAdapter(splashSlots));
            interstitialListView.setAdapter(createAdapter(interstitialSlots));
            bannerListView.setAdapter(createAdapter(bannerSlots));
            nativeListView.setAdapter(createAdapter(nativeSlots));
            videoListView.setAdapter(createAdapter(incentivizedSlots));
            // update each titles
            splashTitleView.setText(String.format(splashTitleView.getText().toString(), splashSlots.size() + ""));
            interstitialTitleView.setText(String.format(interstitialTitleView.getText().toString(),
                    interstitialSlots.size() + ""));
            bannerTitleView.setText(String.format(bannerTitleView.getText().toString(), bannerSlots.size() + ""));
            nativeTitleView.setText(String.format(nativeTitleView.getText().toString(), nativeSlots.size() + ""));
            videoTitleView.setText(String.format(videoTitleView.getText().toString(), incentivizedSlots.size() + ""));
        } else {
            noConfigView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lists each available SDK once, one per line, keyed by the platform name up to its first
     * underscore. For platforms abc_x and abc_y, only abc is checked, and it is appended once if
     * AdManager reports it available.
     */
    private String getSdkNames() {
        StringBuilder sdkNames = new StringBuilder();
        Set<String> processedPlatforms = new HashSet<>();
        for (String platform : AdPlatform.getPlatforms()) {
            String baseName = platform;
            // A name made only of underscores splits into an empty array, so indexing throws and
            // the full name is kept as the base name.
            try {
                baseName = platform.split("_")[0];
            } catch (Exception ignore) {
            }
            if (!processedPlatforms.contains(baseName)) {
                processedPlatforms.add(baseName);
                if (AdManager.getInstance().getAdSDK(baseName).isSDKAvaliable(this)) {
                    sdkNames.append(baseName + "\n");
                }
            }
        }
        // 删除最后一个换行符
        if (sdkNames.length() > 1) {
            sdkNames.deleteCharAt(sdkNames.length() - 1);
        }
        return sdkNames.toString();
    }

    /**
     * Builds one line per mediation config entry whose value is a String, Integer or Long, naming
     * it by the key with "_id" removed. For key abc_id with value 123, the line is "abc:" followed
     * by three tabs and 123; lines are newline-separated.
     */
    private static String formatConfigIds() {
        StringBuilder sb = new StringBuilder();
        Map<String, Object> map = AdConfig.getMediationConfig();
        // a config without ad_mediation_config has no ids to show
        if (map == null) {
            return "";
        }
        Set<String> keys = map.keySet();
        // A set, so keys that reduce to the same name produce a single line; HashSet iteration
        // leaves the line order unspecified.
        Set<String> platforms = new HashSet<>();
        for (String k : keys) {
            Object v = map.get(k);
            if (v != null && (v instanceof String || v instanceof Integer || v instanceof Long)) {
                platforms.add(k.replace("_id", ""));
            }
        }
        for (String p : platforms) {
            sb.append(p + ":\t\t\t" + map.get(p + "_id") + "\n");
        }
        // delete the last '\n'
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Turns each ad_slots entry into a SlotData with one sub-slot per mediation platform and
     * appends it to the list for its ad_type.
     */
    @SuppressWarnings("unchecked")
    private void loadSlotData() {
        Map<String, Object> adSlots = AdConfig.getAdSlots();
        LogUtils.i(TAG, "adSlots: " + adSlots);
        // a config without ad_slots lists no slot
        if (adSlots == null) {
            return;
        }
        SlotData slotData;
        Map<String, Object> adConfig;
        // Each key of ad_slots is the slot id, and its value must be a map holding ad_type and
        // ad_mediation. Otherwise the cast or a null dereference throws, and the outer catch skips
        // this slot with a warning.
        for (String slotId : adSlots.keySet()) {
            try {
                slotData = new SlotData();
                adConfig = (Map<String, Object>) adSlots.get(slotId);
                slotData.slotId = slotId;
                slotData.adType = adConfig.get("ad_type").toString();
                Map<String, Object> adMediation = (Map<String, Object>) adConfig.get("ad_mediation");
                SlotData mediationSlot;
                Set<String> keys = adMediation.keySet();
                Set<String> adPlatforms = new HashSet<>();
                for (String key : keys) {
                    // A platform is named by its key with "_placementid" and "_weight" removed, so
                    // abc_placementid and abc_weight both give abc, which the set keeps once.
                    if (key.contains("_placementid") || key.contains("_weight")) {
                        adPlatforms.add(key.replace("_placementid", "").replace("_weight", ""));
                    }
                }
                for (String adPlatform : adPlatforms) {
                    Log.i(TAG, "loadSlotData: " + adPlatform);
                    mediationSlot = new SlotData();
                    // If either key for a platform is missing, toString on null throws; a
                    // non-numeric weight makes parseInt throw. Either way only this platform is
                    // dropped, and the slot itself is still kept.
                    try {
                        mediationSlot.adType = slotData.adType;
                        mediationSlot.sdkName = adPlatform;
                        mediationSlot.slotId = adMediation.get(adPlatform + "_placementid").toString();
                        mediationSlot.weight = Integer.parseInt(adMediation.get(adPlatform + "_weight").toString());
                        slotData.addSubSlot(mediationSlot);
                    } catch (Exception e) {
                        LogUtils.w(TAG, e.toString());
                    }
                }
                // A type other than these five matches no case, so the parsed slot is not added to
                // any list and is not shown.
                switch (slotData.adType) {
                    case "splash":
                        splashSlots.add(slotData);
                        break;
                    case "interstitial":
                        interstitialSlots.add(slotData);
                        break;
                    case "banner":
                        bannerSlots.add(slotData);
                        break;
                    case "native":
                        nativeSlots.add(slotData);
                        break;
                    case "incentivized":
                        incentivizedSlots.add(slotData);
                        break;
                }
            } catch (Exception e) {
                LogUtils.w(TAG, e.toString());
            }
        }
    }

    /**
     * Wraps a slot list in an adapter whose rows show the slot id and its sub-slot details, plus a
     * button that opens the run screen for that slot.
     */
    private BaseAdapter createAdapter(final List<SlotData> slots) {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return slots.size();
            }

            @Override
            public Object getItem(int position) {
                return slots.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when the list supplies one; otherwise it inflates the
                // item layout without attaching it, as AdapterView requires.
                convertView = convertView != null ? convertView : inflater.inflate(IdentifierGetter.getLayoutIdentifier(APADDebugActvity.this,
                        "appic_ad_debug_item"), parent, false);
                // Takes the holder from the row tag if one is present, otherwise looks up the
                // row's views anew.
                ViewHolder holder = (ViewHolder) convertView.getTag();
                holder = holder != null ? holder : new ViewHolder(convertView);

                final SlotData slotData = (SlotData) getItem(position);
                holder.slotIdView.setText(slotData.slotId);
                holder.weightView.setText(slotData.buildDetailText());

                // The listener is replaced on each bind, so a recycled row opens the slot now
                // shown at its position.
                holder.testButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(APADDebugActvity.this, APADDebugRunActivity.class);
                        // The whole SlotData, sub-slots included, is serialized into the data
                        // extra read by the run screen.
                        intent.putExtra("data", slotData);
                        startActivity(intent);
                    }
                });
                holder.testButton.setBackgroundDrawable(StateDrawableFactory.createStateDrawable());
                return convertView;
            }
        };
    }

    /**
     * Repeats onCreate's fill sequence against a fresh AdConfig.load call, handing the adapter and
     * title step to updateSlotViews.
     */
    private void refreshContent() {
        if (AdConfig.load(this).isNotEmpty()) {
            noConfigView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

            // 顶部信息
            thirdSdkView.setText(getSdkNames());
            adApiView.setText(CoreUtils.getAPI(this, AdConfig.getNativeRequestApi()));
            adSwitchView.setText(AdConfig.isAdEnabled() ? "开启" : "关闭");
            appIdView.setText(formatConfigIds());

            // 开屏配置
            splashAdSwitchView.setText((AdConfig.isAdConfigEnabled("ad_splash") ? "开启" : "关闭"));
            splashTimeoutView.setText(AdConfig.getSplashWaitTime() + "");
            splashShowTimeView.setText(AdConfig.getSplashShowTime() + "");
            interstitialSwitchView.setText(AdConfig.isAdConfigEnabled("ad_interstitial") ? "开启" : "关闭");
            bannerSwitchView.setText(AdConfig.isAdConfigEnabled("ad_banner") ? "开启" : "关闭");
            videoSwitchView.setText(AdConfig.isAdConfigEnabled("ad_incentivized") ? "开启" : "关闭");
            nativeSwitchView.setText("原生广告类型无独立开关配置");

            loadSlotData();
            updateSlotViews();
        } else {
            noConfigView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh adapter for each type list and writes each list's size into its title, using
     * the title's own text as the format pattern.
     */
    private void updateSlotViews() {
        splashListView.setAdapter(createAdapter(splashSlots));
        interstitialListView.setAdapter(createAdapter(interstitialSlots));
        bannerListView.setAdapter(createAdapter(bannerSlots));
        nativeListView.setAdapter(createAdapter(nativeSlots));
        videoListView.setAdapter(createAdapter(incentivizedSlots));
        // update each titles
        splashTitleView.setText(String.format(splashTitleView.getText().toString(), splashSlots.size() + ""));
        interstitialTitleView.setText(String.format(interstitialTitleView.getText().toString(),
                interstitialSlots.size() + ""));
        bannerTitleView.setText(String.format(bannerTitleView.getText().toString(), bannerSlots.size() + ""));
        nativeTitleView.setText(String.format(nativeTitleView.getText().toString(), nativeSlots.size() + ""));
        videoTitleView.setText(String.format(videoTitleView.getText().toString(), incentivizedSlots.size() + ""));
    }

    /**
     * Fills the same views as refreshContent without checking for an empty config and without
     * toggling the content and no-config views.
     */
    private void bindDebugInfo() {
        // 顶部信息
        thirdSdkView.setText(getSdkNames());
        adApiView.setText(CoreUtils.getAPI(this, AdConfig.getNativeRequestApi()));
        adSwitchView.setText(AdConfig.isAdEnabled() ? "开启" : "关闭");
        appIdView.setText(formatConfigIds());

        // 开屏配置
        splashAdSwitchView.setText(AdConfig.isAdConfigEnabled("ad_splash") ? "开启" : "关闭");
        splashTimeoutView.setText(AdConfig.getSplashWaitTime() + "");
        splashShowTimeView.setText(AdConfig.getSplashShowTime() + "");
        interstitialSwitchView.setText(AdConfig.isAdConfigEnabled("ad_interstitial") ? "开启" : "关闭");
        bannerSwitchView.setText(AdConfig.isAdConfigEnabled("ad_banner") ? "开启" : "关闭");
        videoSwitchView.setText(AdConfig.isAdConfigEnabled("ad_incentivized") ? "开启" : "关闭");
        nativeSwitchView.setText("原生广告类型无独立开关配置");

        loadSlotData();
        updateSlotViews();
    }

    /**
     * Caches the three views of one row so getView can set them; their ids are resolved by name at
     * run time through IdentifierGetter.
     */
    final class ViewHolder {
        TextView slotIdView;
        TextView weightView;
        Button testButton;

        public ViewHolder(View view) {
            slotIdView = (TextView) view.findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "slotIDView"));
            weightView = (TextView) view.findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "thirdSlotIDWeightView"));
            testButton = (Button) view.findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "testBtn"));
        }
    }

    /**
     * Resolves every screen view by resource name through IdentifierGetter; findViewById searches
     * the content view, so this works only after setContentView.
     */
    private void bindViews() {
        thirdSdkView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "thirdSdkView"));
        adApiView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "adAPIView"));
        adSwitchView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "adSwitchView"));
        appIdView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "appIDView"));

        splashTitleView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "splashTitleView"));
        interstitialTitleView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "interstitialTitleView"));
        bannerTitleView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "bannerTitleView"));
        nativeTitleView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "nativeTitleView"));

        splashAdSwitchView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "splashAdSwitchView"));
        splashTimeoutView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "splashTimeoutView"));
        splashShowTimeView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "splashShowTimeView"));
        splashShowTimeView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "splashShowTimeView"));
        splashListView = (ScrollFitListView) findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "splashListView"));

        interstitialSwitchView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "interstitialSwitchView"));
        interstitialListView = (ScrollFitListView) findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "interstitialListView"));

        bannerSwitchView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "bannerSwitchView"));
        bannerListView = (ScrollFitListView) findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "bannerListView"));

        videoSwitchView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "videoSwitchView"));
        videoListView = (ScrollFitListView) findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "videoListView"));

        videoTitleView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "videoTitleView"));
        contentLayout = findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "contentLayoutID"));
        noConfigView = findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "noConfigViewID"));

        // 原生广告
        nativeSwitchView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "nativeSwitchView"));
        nativeListView = (ScrollFitListView) findViewById(IdentifierGetter.getIDIdentifier(APADDebugActvity.this, "nativeListView"));
    }
}
