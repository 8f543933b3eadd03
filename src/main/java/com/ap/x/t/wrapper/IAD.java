/*
 * Common release method that the ad wrappers implement.
 */
package com.ap.x.t.wrapper;

import android.support.annotation.Keep;

public interface IAD {
    @Keep
    void destroy();
}
