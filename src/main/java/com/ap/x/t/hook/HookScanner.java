/*
 * Gathers the keys of the member caches of XposedHelpers, when that class loads through the system
 * class loader, and reports those that start with a signatureTargets prefix. The singleton's
 * constructor fills hookNames once, so later changes to those caches are never seen.
 * getHookSignatures then rewrites each match into a dotted API name. If the class fails to load or
 * a cache fails to be read, hookNames stays empty or partial, and the result shrinks with it.
 */
package com.ap.x.t.hook;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class HookScanner {

    private static HookScanner instance = null;

    /**
     * Filled by scanCache during construction; keys are stored as-is, with the suffixes that
     * getHookSignatures later strips.
     */
    public Set<String> hookNames = new HashSet<String>();

    /**
     * Matched with startsWith, so entries without parentheses, such as the Build fields and the
     * package prefix, match any key that begins with them.
     */
    private String[] signatureTargets = {
            "android.os.Build#SERIAL",
            "android.os.Build#PRODUCT",
            "android.os.Build#DEVICE",
            "android.os.Build#FINGERPRINT",
            "android.os.Build#MODEL",
            "android.os.Build#BOARD",
            "android.os.Build#BRAND",
            "android.os.Build#BOOTLOADER",
            "android.os.Build#HARDWARE",

            "android.os.SystemProperties#get(java.lang.String,java.lang.String)",
            "android.os.SystemProperties#get(java.lang.String)",
            "java.lang.System#getProperty(java.lang.String)",
            "android.telephony.TelephonyManager#getDeviceId()",
            "android.telephony.TelephonyManager#getSubscriberId()",
            "android.net.wifi.WifiInfo#getMacAddress()",
            "android.os.Debug#isDebuggerConnected()",
            "android.app.ActivityManager#isUserAMonkey()",
            "com.ss."
    };

    private HookScanner() {

        try {

            ClassLoader loader = ClassLoader.getSystemClassLoader();
            Class<?> clazz = loader.loadClass("de.robv.android.xposed.XposedHelpers");

            // If loading or instantiating throws, the empty catch leaves hookNames empty.
            Object objXPOSED = clazz.newInstance();

            if (objXPOSED != null) {
                scanCache(objXPOSED, "fieldCache");
                scanCache(objXPOSED, "methodCache");
                scanCache(objXPOSED, "constructorCache");
            }
        } catch (Throwable ex) {
        }
    }

    public static HookScanner getInstance() {
        // The check and the creation run under the class lock, so at most one instance is built
        // and the cache scan runs once.
        synchronized (HookScanner.class) {
            if (instance == null) {
                instance = new HookScanner();
            }
        }
        return instance;
    }

    /**
     * Reads the named field as a HashMap and adds each non-empty key, skipping those whose
     * lowercased form starts with one of six library prefixes. A missing field, a null value or a
     * value of another type throws, is printed, and adds nothing.
     */
    private void scanCache(final Object obj, final String fieldName) {
        try {
            // 1. get field
            Field fieldCache = obj.getClass().getDeclaredField(fieldName);
            // 2. make it accessible
            fieldCache.setAccessible(true);
            // 3. read its keys
            HashMap<String, Object> map = (HashMap<String, Object>) fieldCache.get(obj);
            Set<String> keys = map.keySet();
            if (keys != null && !keys.isEmpty()) {
                for (String key : keys) {
                    if (key == null)
                        continue;
                    if (key.length() <= 0)
                        continue;

                    if (key.toLowerCase().startsWith("android.support"))
                        continue;

                    if (key.toLowerCase().startsWith("javax."))
                        continue;

                    if (key.toLowerCase().startsWith("android.webkit"))
                        continue;

                    if (key.toLowerCase().startsWith("java.util"))
                        continue;

                    if (key.toLowerCase().startsWith("android.widget"))
                        continue;

                    if (key.toLowerCase().startsWith("sun."))
                        continue;

                    hookNames.add(key);
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Each name is tested against every prefix. Example:
     * android.os.Debug#isDebuggerConnected()#exact loses #exact, then # becomes ., giving
     * android.os.Debug.isDebuggerConnected().
     */
    public final ArrayList<String> getHookSignatures() {
        ArrayList<String> findapis = new ArrayList<String>();
        for (String name : hookNames) {
            for (String target : signatureTargets) {
                if (true == name.startsWith(target)) {
                    String api = name;
                    api = api.replace(")#exact", ")");
                    api = api.replace(")#bestmatch", ")");
                    api = api.replace("#", ".");
                    if (api.length() > 0) {
                        findapis.add(api);
                    }
                }
            }
        }
        return findapis;
    }

}
