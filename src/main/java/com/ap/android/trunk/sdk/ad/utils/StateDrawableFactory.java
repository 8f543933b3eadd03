/*
 * Builds a plain color background that changes with view state. StateListDrawable uses the first
 * entry whose states match, so the order of entries matters. Disabled views match the first entry,
 * and every unpressed focus and selection combination gets #CD594B. Pressed views fall through to
 * #9D594B, the same color as the disabled state.
 */
package com.ap.android.trunk.sdk.ad.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

public final class StateDrawableFactory {
    //创建带状态的背景图片 按下 和 正常
    public static StateListDrawable createStateDrawable() {
        StateListDrawable bg = new StateListDrawable();
        ColorDrawable pressedD = new ColorDrawable(Color.parseColor("#CD594B"));
        ColorDrawable disabledD = new ColorDrawable(Color.parseColor("#9D594B"));
        ColorDrawable enableD = new ColorDrawable(Color.parseColor("#9D594B"));
        // Listed first so a disabled view takes this color whatever its other states are.
        bg.addState(new int[]{-android.R.attr.state_enabled}, disabledD);
        bg.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed}, pressedD);
        bg.addState(new int[]{-android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed}, pressedD);
        bg.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed}, pressedD);
        bg.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed}, pressedD);
        // Reached only when pressed, since the four entries above cover every unpressed case.
        bg.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed}, enableD);
        bg.addState(new int[]{android.R.attr.state_pressed}, enableD);
        bg.addState(new int[]{}, pressedD);
        return bg;
    }
}
