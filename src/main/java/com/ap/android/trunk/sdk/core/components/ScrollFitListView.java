/*
 * A ListView whose measured height grows to fit its whole content instead of the height the parent
 * offers. Width is measured as the parent requests.
 */
package com.ap.android.trunk.sdk.core.components;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

@Keep
public class ScrollFitListView extends ListView {
    public ScrollFitListView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollFitListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollFitListView(final Context context) {
        super(context);
    }

    /**
     * Replaces the parent's height limit with AT_MOST a very large size. Integer.MAX_VALUE >> 2
     * (536870911) is used because MeasureSpec stores the mode in the top two bits, which leaves 30
     * bits for the size.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Measure with the largest possible height so the list shows all its items
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
