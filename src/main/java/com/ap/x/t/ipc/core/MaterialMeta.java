/*
 * Holds one ad material, which parse fills from the server's JSON and toJson writes back under the
 * same keys. parse reads every field with opt getters: an absent key gives a null string, a zero
 * number, false, or -1 for endcardAtSec. The icon, logo, social, video and template objects stay
 * null when their key is missing. Private helpers rebuild the image entries and the filter-word
 * tree, skipping entries that are not objects and recursing into children. isValid is the check
 * that a parsed material can be shown.
 */
package com.ap.x.t.ipc.core;

import android.text.TextUtils;

import com.ap.x.t.ipc.MediaItem;
import com.ap.x.t.ipc.NodeInfo;
import com.ap.x.t.ipc.core.model.VideoInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad as the server sends it: its ids and type, texts, images, video, landing page, social
 * counts, style of the video page and dislike reasons. parse and toJson use the same keys, so a
 * material survives a round trip (the video page saves it that way).
 */
public final class MaterialMeta {
    public String adId;
    /**
     * 5: a video ad.
     */
    public int adType;
    public int styleType;
    public int layoutType;
    /**
     * The second the endcard bounce shows at; -1 none, -200 the placement's setting.
     */
    public int endcardAtSec = -1;
    public int interactionType;
    public String slotId;
    /**
     * The ad's extra JSON text (holds "unit_id"), sent back with the reward request.
     */
    public String unitIdText;
    public String title;
    public String description;
    public String buttonText;
    public String landingUrl;
    public String deeplinkUrl;
    /**
     * The app a download ad (interaction type 4) installs.
     */
    public String packageName;
    public boolean localResource;
    public MediaItem icon;
    public MediaItem logo;
    /**
     * This starts as an empty list and parse only appends to it, so isValid and toJson can iterate
     * it directly.
     */
    public List<MediaItem> images = new ArrayList<>();
    public SocialInfo socialInfo;
    public VideoInfo videoInfo;
    public Template template;
    /**
     * parse replaces this with a fresh list, which is empty when the key is missing.
     */
    public List<NodeInfo> filterWords = new ArrayList<>();

    public static final class SocialInfo {
        public int likeCount;
        public int commentCount;
        public String name;
    }

    /**
     * The cover image of a video ad and its image-cache key.
     */
    public static final class Template {
        public String imageUrl;
        public String cacheKey;
    }

    /**
     * A material needs an id and something to show: an image or a video.
     */
    public boolean isValid() {
        // Example: adId "a1" with no images and a videoInfo whose URL is null is invalid. The same
        // material with one image is valid whatever the video holds.
        return !TextUtils.isEmpty(adId) && (!images.isEmpty()
                || (videoInfo != null && !TextUtils.isEmpty(videoInfo.videoUrl)));
    }

    /**
     * Null for a null object.
     */
    public static MaterialMeta parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        MaterialMeta meta = new MaterialMeta();
        // Passing the null fallback means an absent key gives null, so TextUtils.isEmpty checks
        // treat it as missing.
        meta.adId = json.optString("ad_id", null);
        // A missing or non-numeric value gives 0.
        meta.adType = json.optInt("ad_type");
        meta.styleType = json.optInt("style_type");
        meta.layoutType = json.optInt("layout_type");
        // An absent key gives -1, the same "none" value as the field's default.
        meta.endcardAtSec = json.optInt("endcard_at_sec", -1);
        meta.interactionType = json.optInt("interaction_type");
        meta.slotId = json.optString("slot_id", null);
        // The JSON key "ext" is stored in unitIdText, and toJson writes it back under "ext".
        meta.unitIdText = json.optString("ext", null);
        meta.title = json.optString("title", null);
        meta.description = json.optString("description", null);
        meta.buttonText = json.optString("button_text", null);
        meta.landingUrl = json.optString("landing_url", null);
        meta.deeplinkUrl = json.optString("deeplink_url", null);
        meta.packageName = json.optString("package_name", null);
        meta.localResource = json.optBoolean("local_resource");
        meta.icon = media(json.optJSONObject("icon"));
        meta.logo = media(json.optJSONObject("logo"));
        JSONArray images = json.optJSONArray("images");
        // A missing array leaves the list empty. Entries that are not objects are skipped, so
        // [{"url":"a"}, 5, {"url":"b"}] gives two items and list positions can differ from JSON
        // indexes.
        for (int i = 0; images != null && i < images.length(); i++) {
            MediaItem item = media(images.optJSONObject(i));
            if (item != null) {
                meta.images.add(item);
            }
        }
        JSONObject social = json.optJSONObject("social");
        if (social != null) {
            meta.socialInfo = new SocialInfo();
            meta.socialInfo.likeCount = social.optInt("like_count");
            meta.socialInfo.commentCount = social.optInt("comment_count");
            meta.socialInfo.name = social.optString("name", null);
        }
        JSONObject video = json.optJSONObject("video");
        if (video != null) {
            VideoInfo info = new VideoInfo();
            info.videoUrl = video.optString("url", null);
            info.width = video.optInt("width");
            info.height = video.optInt("height");
            // A missing duration gives 0.
            info.duration = video.optDouble("duration", 0);
            info.fileSize = video.optLong("file_size");
            info.endcardUrl = video.optString("endcard_url", null);
            info.resourceUrl = video.optString("resource_url", null);
            meta.videoInfo = info;
        }
        JSONObject template = json.optJSONObject("template");
        if (template != null) {
            meta.template = new Template();
            meta.template.imageUrl = template.optString("image_url", null);
            meta.template.cacheKey = template.optString("cache_key", null);
        }
        // This always assigns a list, empty when "filter_words" is absent, so filterWords is never
        // null after parse.
        meta.filterWords = nodes(json.optJSONArray("filter_words"));
        return meta;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // org.json's put with a null value removes the key, so null strings, the icon and the logo
        // are left out, and parse reads them back as null.
        json.put("ad_id", adId).put("ad_type", adType).put("style_type", styleType).put("layout_type", layoutType)
                .put("endcard_at_sec", endcardAtSec).put("interaction_type", interactionType).put("slot_id", slotId)
                .put("ext", unitIdText).put("title", title).put("description", description)
                .put("button_text", buttonText).put("landing_url", landingUrl).put("deeplink_url", deeplinkUrl)
                .put("package_name", packageName).put("local_resource", localResource).put("icon", media(icon)).put("logo", media(logo));
        JSONArray array = new JSONArray();
        for (MediaItem item : images) {
            array.put(media(item));
        }
        // The images array is always written, even when empty.
        json.put("images", array);
        // The social, video and template objects are written only when present, which matches
        // parse leaving them null when their key is absent.
        if (socialInfo != null) {
            json.put("social", new JSONObject().put("like_count", socialInfo.likeCount)
                    .put("comment_count", socialInfo.commentCount).put("name", socialInfo.name));
        }
        if (videoInfo != null) {
            json.put("video", new JSONObject().put("url", videoInfo.videoUrl).put("width", videoInfo.width)
                    .put("height", videoInfo.height).put("duration", videoInfo.duration)
                    .put("file_size", videoInfo.fileSize).put("endcard_url", videoInfo.endcardUrl)
                    .put("resource_url", videoInfo.resourceUrl));
        }
        if (template != null) {
            json.put("template", new JSONObject().put("image_url", template.imageUrl).put("cache_key", template.cacheKey));
        }
        json.put("filter_words", nodes(filterWords));
        return json;
    }

    private static MediaItem media(JSONObject json) {
        // A missing width or height gives 0, matching MediaItem's "unknown" value.
        return json == null ? null : new MediaItem(json.optString("url", null), json.optInt("width"), json.optInt("height"));
    }

    private static JSONObject media(MediaItem item) throws JSONException {
        return item == null ? null : new JSONObject().put("url", item.url).put("width", item.width).put("height", item.height);
    }

    private static List<NodeInfo> nodes(JSONArray array) {
        List<NodeInfo> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                NodeInfo node = new NodeInfo();
                // Unlike the other fields, optString here has no null fallback, so a missing value
                // becomes an empty string.
                node.value = json.optString("value");
                // A missing children array gives an empty list, so hasChildren is false for a
                // leaf.
                node.children = nodes(json.optJSONArray("children"));
                list.add(node);
            }
        }
        return list;
    }

    private static JSONArray nodes(List<NodeInfo> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (NodeInfo node : list) {
            // Each node's children array is written, empty for a leaf, in the shape that the
            // parsing helper reads back.
            array.put(new JSONObject().put("value", node.value).put("children", nodes(node.children)));
        }
        return array;
    }
}
