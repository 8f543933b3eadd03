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
  static boolean isBinaryFlag(int paramInt)
  {
    // This is true only for 0 and 1.
    if ((paramInt == 0) || (paramInt == 1)) {
      return true;
    }
    return false;
  }
  
  /**
   * There is no null check, unlike isLandingPageAd, so the caller must pass a non-null ad.
   */
  static boolean isAppInstallAd(DownloadAd paramDownloadAd)
  {
    if ((paramDownloadAd.isAd()) && ((paramDownloadAd instanceof AppClickAd)) && (paramDownloadAd.getAdType() == 1)) {
      return true;
    }
    return false;
  }
  
  static boolean isLandingPageAd(DownloadAd paramDownloadAd)
  {
    if ((paramDownloadAd != null) && (paramDownloadAd.getAdType() == 2)) {
      return true;
    }
    return false;
  }
  
  static void sendClickEvent(String paramString, long paramLong, @NonNull DownloadAd paramDownloadAd, @NonNull AdConfig paramAdConfig)
  {
    JSONObject localJSONObject1 = null;
    try
    {
      if (paramDownloadAd.getExtra() == null)
      {
        localJSONObject1 = new JSONObject();
        localJSONObject1.putOpt("click_type", paramLong);
      }
      else
      {
        // Parse a copy of the ad's ext JSON so adding click_type does not change the ad's own
        // object. If parsing fails, the event is still sent, with a null extJson.
        localJSONObject1 = new JSONObject(paramDownloadAd.getExtra().toString());
        localJSONObject1.putOpt("click_type", paramLong);
      }
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
    StatEvent.Builder localBuilder = new StatEvent.Builder();
    // The click tag takes precedence over the default tag when it is set
    localBuilder.tag = TextUtils.isEmpty(paramAdConfig.getClickTag()) ? paramAdConfig.getTag() : paramAdConfig.getClickTag();
    localBuilder.label = paramString;
    localBuilder.isAd = paramDownloadAd.isAd();
    localBuilder.adId = paramDownloadAd.getId();
    localBuilder.logExtra = paramDownloadAd.getLogExtra();
    localBuilder.extValue = paramDownloadAd.getExtraValue();
    localBuilder.extJson = localJSONObject1;
    localBuilder.extraObject = paramAdConfig.getExtraObject();
    localBuilder.clickTrackUrls = paramDownloadAd.getClickTrackUrls();
    localBuilder.dataType = 1;
    StatEvent localStatEvent = localBuilder.build();
    // The config decides the delivery path. The events built in sendEventInternal always go
    // through send().
    if (paramAdConfig.isSendDirectly())
    {
      EventManager.getEventSender().sendDirectly(localStatEvent);
      return;
    }
    EventManager.getEventSender().send(localStatEvent);
  }
  
  static void sendLogEvent(String paramString1, String paramString2, String paramString3, JSONObject paramJSONObject)
  {
    // Only this path sets a category. It carries no ad fields and uses data type 0.
    sendEventInternal(paramString1, paramString2, paramString3, false, 0L, null, 0L, paramJSONObject, 0, null);
  }
  
  public static void sendAdLogEvent(String paramString1, String paramString2, boolean paramBoolean, long paramLong1, String paramString3, long paramLong2, JSONObject paramJSONObject, int paramInt)
  {
    sendEventInternal(null, paramString1, paramString2, paramBoolean, paramLong1, paramString3, paramLong2, paramJSONObject, paramInt, null);
  }
  
  static void sendAdEventWithAd(String paramString1, String paramString2, Object paramObject, DownloadAd paramDownloadAd)
  {
    // The ad's ext JSON is passed as is, not copied, and the data type is 1.
    sendEventInternal(null, paramString1, paramString2, paramDownloadAd.isAd(), paramDownloadAd.getId(), paramDownloadAd.getLogExtra(), paramDownloadAd.getExtraValue(), paramDownloadAd.getExtra(), 1, paramObject);
  }
  
  private static void sendEventInternal(String paramString1, String paramString2, String paramString3, boolean paramBoolean, long paramLong1, String paramString4, long paramLong2, JSONObject paramJSONObject, int paramInt, Object paramObject)
  {
    EventSender localEventSender = EventManager.getEventSender();
    StatEvent.Builder localBuilder = new StatEvent.Builder();
    localBuilder.category = paramString1;
    localBuilder.tag = paramString2;
    localBuilder.label = paramString3;
    localBuilder.isAd = paramBoolean;
    localBuilder.adId = paramLong1;
    localBuilder.logExtra = paramString4;
    localBuilder.extValue = paramLong2;
    localBuilder.extJson = paramJSONObject;
    localBuilder.dataType = paramInt;
    localBuilder.extraObject = paramObject;
    StatEvent localStatEvent = localBuilder.build();
    localEventSender.send(localStatEvent);
  }
  
  static void sendWapStat(DownloadAd paramDownloadAd, AdConfig paramAdConfig)
  {
    try
    {
      JSONObject localJSONObject1 = new JSONObject();
      localJSONObject1.putOpt("url", paramDownloadAd.getUrl()).putOpt("ad_id", paramDownloadAd.getId()).putOpt("ext_value", paramDownloadAd.getExtraValue());
      JSONObject localJSONObject2 = paramDownloadAd.getExtra();
      if (localJSONObject2 != null)
      {
        // Copy the ad's own extra fields into the stat payload
        Iterator localIterator = localJSONObject2.keys();
        while (localIterator.hasNext())
        {
          String str = (String)localIterator.next();
          // Keys from the ad's ext JSON overwrite url, ad_id or ext_value when they have the same
          // name.
          localJSONObject1.put(str, localJSONObject2.get(str));
        }
      }
      // In download mode 0, two events are sent: one labelled with the config tag and one labelled
      // "browser". Every other mode, or a null config, sends only the "browser" event.
      if ((paramAdConfig != null) && (paramAdConfig.getDownloadMode() == 0)) {
        sendLogEvent("wap_stat", "app_download", paramAdConfig.getTag(), localJSONObject1);
      }
      sendLogEvent("wap_stat", "app_download", "browser", localJSONObject1);
      return;
    }
    catch (Exception localException)
    {
      // Any failure before the first send, including a null ad, drops both events.
      localException.printStackTrace();
      return;
    }
  }
  
  static String buildExtraJson(String paramString1, long paramLong, String paramString2, boolean paramBoolean)
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("extra", paramString1);
      localJSONObject.put("ext_value", paramLong);
      // The position is always 0 here.
      localJSONObject.put("position", 0);
      localJSONObject.put("log_extra", paramString2);
      localJSONObject.put("is_enable_backdialog", paramBoolean);
      return localJSONObject.toString();
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
    // Reached only after a JSONException, so the result holds only the fields put before the
    // failure.
    return localJSONObject.toString();
  }
  
  public static long getExtraValue(DownloadInfo paramDownloadInfo)
  {
    try
    {
      String str = paramDownloadInfo.extra;
      boolean bool = TextUtils.isEmpty(str);
      // A null or empty extra yields 0.
      if (bool) {
        return 0L;
      }
      JSONObject localJSONObject = new JSONObject(str);
      long l = JsonUtils.optLong(localJSONObject, "extra");
      return l;
    }
    catch (Exception localException)
    {
      // A parse failure or a null DownloadInfo also yields 0, so callers cannot tell a missing
      // value from a real 0.
      localException.printStackTrace();
    }
    return 0L;
  }
}
