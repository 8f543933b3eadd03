/*
 * Builds analytics events for download ads and passes them to the shared EventSender from
 * EventManager; it also writes and reads the JSON extra strings stored with downloads. Click
 * events can go out through sendDirectly, while the other senders all pass through
 * sendEventInternal, which always uses send. Ads are classified by their ad type value, which is 1
 * for app install checks and 2 for landing pages.
 */
package com.ap.x.t.android.downloadlib.control;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ap.x.t.android.ad.download.model.AppClickAd;
import com.ap.x.t.android.api.download.model.AdConfig;
import com.ap.x.t.android.api.download.model.DownloadAd;
import com.ap.x.t.android.downloadapi.core.config.EventSender;
import com.ap.x.t.android.downloadapi.core.event.StatEvent;
import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.downloadlib.callback.JsonUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdStatUtils
{
  /**
   * Only 0 and 1 pass, so 2 or -1 return false.
   */
  static boolean isBinaryFlag(int value)
  {
    if ((value == 0) || (value == 1)) {
      return true;
    }
    return false;
  }
  
  /**
   * The ad must be non-null, because isAd is called before any other check.
   */
  static boolean isAppInstallAd(DownloadAd ad)
  {
    if ((ad.isAd()) && ((ad instanceof AppClickAd)) && (ad.getAdType() == 1)) {
      return true;
    }
    return false;
  }
  
  /**
   * Unlike isAppInstallAd, a null ad returns false.
   */
  static boolean isLandingPageAd(DownloadAd ad)
  {
    if ((ad != null) && (ad.getAdType() == 2)) {
      return true;
    }
    return false;
  }
  
  static void sendClickEvent(String label, long clickType, @NonNull DownloadAd ad, @NonNull AdConfig config)
  {
    JSONObject extJson = null;
    try
    {
      // A new JSONObject is parsed from the ad's extra, so adding click_type does not change the
      // ad's own object.
      if (ad.getExtra() == null)
      {
        extJson = new JSONObject();
        extJson.putOpt("click_type", clickType);
      }
      else
      {
        extJson = new JSONObject(ad.getExtra().toString());
        extJson.putOpt("click_type", clickType);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    StatEvent.Builder builder = new StatEvent.Builder();
    // The click tag takes precedence over the default tag when it is set
    builder.tag = TextUtils.isEmpty(config.getClickTag()) ? config.getTag() : config.getClickTag();
    builder.label = label;
    builder.isAd = ad.isAd();
    builder.adId = ad.getId();
    builder.logExtra = ad.getLogExtra();
    builder.extValue = ad.getExtraValue();
    builder.extJson = extJson;
    builder.extraObject = config.getExtraObject();
    builder.clickTrackUrls = ad.getClickTrackUrls();
    builder.dataType = 1;
    StatEvent event = builder.build();
    // The method returns after sendDirectly, so the event is never also passed to send.
    if (config.isSendDirectly())
    {
      EventManager.getEventSender().sendDirectly(event);
      return;
    }
    EventManager.getEventSender().send(event);
  }
  
  /**
   * Carries only a category and no ad fields, with dataType 0 and adId 0.
   */
  static void sendLogEvent(String category, String tag, String label, JSONObject extJson)
  {
    sendEventInternal(category, tag, label, false, 0L, null, 0L, extJson, 0, null);
  }
  
  public static void sendAdLogEvent(String tag, String label, boolean isAd, long adId, String logExtra, long extValue, JSONObject extJson, int dataType)
  {
    sendEventInternal(null, tag, label, isAd, adId, logExtra, extValue, extJson, dataType, null);
  }
  
  static void sendAdEventWithAd(String tag, String label, Object extraObject, DownloadAd ad)
  {
    sendEventInternal(null, tag, label, ad.isAd(), ad.getId(), ad.getLogExtra(), ad.getExtraValue(), ad.getExtra(), 1, extraObject);
  }
  
  /**
   * Fields not assigned here, such as clickTrackUrls, keep the builder's defaults.
   */
  private static void sendEventInternal(String category, String tag, String label, boolean isAd, long adId, String logExtra, long extValue, JSONObject extJson, int dataType, Object extraObject)
  {
    EventSender sender = EventManager.getEventSender();
    StatEvent.Builder builder = new StatEvent.Builder();
    builder.category = category;
    builder.tag = tag;
    builder.label = label;
    builder.isAd = isAd;
    builder.adId = adId;
    builder.logExtra = logExtra;
    builder.extValue = extValue;
    builder.extJson = extJson;
    builder.dataType = dataType;
    builder.extraObject = extraObject;
    sender.send(builder.build());
  }
  
  static void sendWapStat(DownloadAd ad, AdConfig config)
  {
    try
    {
      JSONObject json = new JSONObject();
      json.putOpt("url", ad.getUrl()).putOpt("ad_id", ad.getId()).putOpt("ext_value", ad.getExtraValue());
      JSONObject extJson = ad.getExtra();
      if (extJson != null)
      {
        // Copy the ad's own extra fields into the stat payload
        Iterator<String> keys = extJson.keys();
        while (keys.hasNext())
        {
          String key = keys.next();
          // A key in the ad's extra that matches url, ad_id or ext_value replaces the value set
          // above.
          json.put(key, extJson.get(key));
        }
      }
      // In download mode 0 the same payload is logged twice, once labeled with the config tag and
      // once with "browser"; in any other mode, or with a null config, only the "browser" event is
      // sent.
      if ((config != null) && (config.getDownloadMode() == 0)) {
        sendLogEvent("wap_stat", "app_download", config.getTag(), json);
      }
      sendLogEvent("wap_stat", "app_download", "browser", json);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return;
    }
  }
  
  /**
   * Position is always written as 0. If a put fails, the fields added before the failure are still
   * returned.
   */
  static String buildExtraJson(String extra, long extValue, String logExtra, boolean enableBackDialog)
  {
    JSONObject json = new JSONObject();
    try
    {
      json.put("extra", extra);
      json.put("ext_value", extValue);
      json.put("position", 0);
      json.put("log_extra", logExtra);
      json.put("is_enable_backdialog", enableBackDialog);
      return json.toString();
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return json.toString();
  }
  
  /**
   * Returns 0 when the stored extra is null or empty, or when it cannot be parsed. Otherwise it
   * reads the "extra" key of that JSON through JsonUtils.optLong.
   */
  public static long getExtraValue(DownloadInfo info)
  {
    try
    {
      String extra = info.extra;
      if (TextUtils.isEmpty(extra)) {
        return 0L;
      }
      JSONObject json = new JSONObject(extra);
      return JsonUtils.optLong(json, "extra");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return 0L;
  }
}
