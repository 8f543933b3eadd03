/*
 * Builds a feed layout around a video feed core. The core's video view fills a FrameLayout, and a
 * bold "@title", a two-line description and an action button are stacked over its bottom edge. The
 * title, description and button are registered as click views and the whole layout as the exposure
 * view. Click and show events are forwarded to the VideoFeedListener.
 */
package com.ap.x.t.wrapper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ap.x.t.ADManager;
import com.ap.x.t.ipc.AdContext;
import com.ap.x.t.ipc.VideoFeedCore;

import java.util.ArrayList;
import java.util.List;

@Keep
public class VideoFeedAD {
    private VideoFeedCore ad;
    private ADManager.VideoFeedListener listener;

    public VideoFeedAD(VideoFeedCore ad, ADManager.VideoFeedListener listener) {
        this.ad = ad;
        this.listener = listener;
    }

    /**
     * Adds 0.5 so the later int cast rounds instead of truncating: 75dp at density 1.5 gives 112.5
     * + 0.5 = 113px.
     */
    private float dip2Px(Context ctx, float dp) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    @Keep
    public View getExposureView(Context context, final ViewGroup container) {
        //自定义视频信息流模板变量
        int marginleft = (int) dip2Px(context, 10);
        // The bottom margins stack the overlays: the button sits 10dp above the bottom, the
        // description 75dp and the title 110dp, all inset 10dp left and right.
        int ptitleMarginBottom = (int) dip2Px(context, 110);
        int pdescMarginBottom = (int) dip2Px(context, 75);
        int btnMarginBottom = (int) dip2Px(context, 10);
        //视频区域
        FrameLayout layout = new FrameLayout(context);
        // The core's video view is added first, so the text and button added after it draw on top.
        layout.addView(ad.getVideoView());
        //@标题
        TextView ptitle = new TextView(context);
        ptitle.setText("@" + ad.getTitle());
        ptitle.setTextSize(17);
        ptitle.setShadowLayer(8, 0, 0, Color.parseColor("#ff000000"));
        ptitle.setTextColor(Color.parseColor("#ffffff"));
        ptitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        FrameLayout.LayoutParams ptitlelp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ptitlelp.gravity = Gravity.END | Gravity.BOTTOM;
        ptitlelp.leftMargin = marginleft;
        ptitlelp.rightMargin = marginleft;
        ptitlelp.bottomMargin = ptitleMarginBottom;
        layout.addView(ptitle, ptitlelp);
        //描述
        TextView pdesc = new TextView(context);
        pdesc.setText(ad.getDescription());
        pdesc.setTextColor(Color.parseColor("#ffffff"));
        pdesc.setShadowLayer(5, 0, 0, Color.parseColor("#ff000000"));
        // The description is limited to two lines and cut with an ellipsis at the end.
        pdesc.setMaxLines(2);
        pdesc.setEllipsize(TextUtils.TruncateAt.END);
        FrameLayout.LayoutParams layoutdesc = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutdesc.gravity = Gravity.START | Gravity.BOTTOM;
        layoutdesc.leftMargin = marginleft;
        layoutdesc.rightMargin = marginleft;
        layoutdesc.bottomMargin = pdescMarginBottom;
        layout.addView(pdesc, layoutdesc);
        //按钮
        Button btn = new Button(context);
        ViewGroup.LayoutParams btnlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btn.setLayoutParams(btnlp);
        btn.setBackgroundColor(Color.parseColor("#DB5E32"));
        btn.setTextColor(Color.parseColor("#FFFFFF"));
        btn.setText(ad.getButtonText() + " >");
        FrameLayout.LayoutParams layoutbtn = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutbtn.gravity = Gravity.START | Gravity.BOTTOM;
        layoutbtn.leftMargin = marginleft;
        layoutbtn.rightMargin = marginleft;
        layoutbtn.bottomMargin = btnMarginBottom;
        layout.addView(btn, layoutbtn);
        //监测@标题、描述和按钮区域
        List<View> clickViews = new ArrayList<>();
        clickViews.add(ptitle);
        clickViews.add(pdesc);
        clickViews.add(btn);
        //监测整个视频区域
        List<View> exposureViews = new ArrayList<>();
        exposureViews.add(layout);
        // container goes only to the core registration, and the built layout is returned for the
        // caller to place; both kinds of click map to onClicked.
        ad.registerFeedViews(container, exposureViews, clickViews, new AdContext.AdActionCallback() {

            @Override
            public void onAdClicked() {
                listener.onClicked();
            }

            @Override
            public void onAdCreativeClicked() {
                listener.onClicked();
            }

            @Override
            public void onAdShow() {
                listener.onShowed();
            }
        });
        return layout;
    }
}
