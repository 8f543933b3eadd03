package com.aa.aaa.aaa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.ap.x.t.others.AppContextHolder;
import com.ap.x.t.others.support.PerceptionDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestSignerTest {

    /**
     * Without libxt the library is not loaded: class a still initialises, and signing gets the
     * tracker's IDs and stops only at the native call.
     */
    @Test
    public void signingReachesNativeCallWithoutLibrary() {
        AppContextHolder.context = RuntimeEnvironment.getApplication();
        assertFalse(PerceptionDetector.isPerceptionAvailable());
        try {
            RequestSigner.signRequest("api_1001");
            fail();
        } catch (UnsatisfiedLinkError expected) {
        }
    }
}
