/*
 * Builds a JSON risk report about the running process. It starts from the JSON text returned by
 * a.e(), or an empty object if that fails, then adds 0 or 1 flags named xposed, cydia and frida, a
 * vapp value and an api list. Two of the flags each need two checks to agree: a library name in
 * this process's memory map and a marker class on the current call stack. The api list comes from
 * HookScanner when java.vm.version starts with 2; otherwise it comes from testing whether selected
 * framework methods are declared native.
 */
package com.ap.x.t.hook;

import android.content.ContentResolver;
import android.content.Context;

import com.ap.x.t.ipc.util.AdUtils;
import com.ap.x.t.others.app.AdPreferences;
import com.ap.x.t.others.app.AppInfoProvider;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnvironmentDetector {

    private static String TAG = EnvironmentDetector.class.getSimpleName();

    private static String XPOSED_JAR = "XposedBridge.jar";

    private static String XPOSED_BRIDGE_CLASS = "de.robv.android.xposed.XposedBridge";

    private static String SUBSTRATE_PACKAGE = "com.saurik.substrate";

    private static String SUBSTRATE_MS_CLASS = "com.saurik.substrate.MS$2";

    /**
     * True only if some frame of the current call stack has the class name XPOSED_BRIDGE_CLASS.
     */
    private static boolean hasXposedStack() {

        try {
            // use exception to get stack info
            throw new Exception("");
        } catch (Exception e) {

            for (final StackTraceElement ste : e.getStackTrace()) {
                if (ste.getClassName().equals(XPOSED_BRIDGE_CLASS)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static boolean isXposedPresent() {
        // The map search runs first and short-circuits, so the stack is walked only when the jar
        // named by XPOSED_JAR is mapped.
        if (hasLibraryLoaded(XPOSED_JAR) && hasXposedStack()) {
            return true;
        }
        return false;
    }

    /**
     * Collects the last space-separated field of each maps line ending in .so or .jar into a set,
     * then matches by substring, so a name matches any path that contains it. Any read or other
     * error returns false.
     */
    private static boolean hasLibraryLoaded(final String libraryName) {
        try {
            // read the process memory map
            final HashSet<String> libraries = new HashSet<String>();
            final String mapName = "/proc/" + android.os.Process.myPid() + "/maps";
            final BufferedReader reader = new BufferedReader(new FileReader(mapName));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.endsWith(".so") ||
                        line.endsWith(".jar")) {
                    // For a line with no space, lastIndexOf gives -1 and the whole line is kept.
                    int n = line.lastIndexOf(" ");
                    libraries.add(line.substring(n + 1));
                }
            }
            reader.close();

            for (final String library : libraries) {
                if (library.contains(libraryName)) {
                    return true;
                }
            }

            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    @SuppressWarnings("rawtypes")
    private static boolean isNativeMethod(final String className, final String methodName, Class... cls) {
        try {
            final Class clazz = Class.forName(className);
            final Method method = clazz.getDeclaredMethod(methodName, cls);
            final int mod = method.getModifiers();
            if (Modifier.isNative(mod)) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True for a SUBSTRATE_MS_CLASS frame or a second ZygoteInit frame on the current stack; a
     * single ZygoteInit frame does not count.
     */
    private static boolean hasSubstrateStack() {

        try {

            // use exception to get stack info
            throw new Exception("");
        } catch (Exception e) {

            int zygoteCount = 0;
            for (final StackTraceElement ste : e.getStackTrace()) {
                // a second ZygoteInit frame counts as a hook
                if (ste.getClassName().equals("com.android.internal.os.ZygoteInit")) {
                    if (++zygoteCount == 2) {
                        return true;
                    }
                }
                if (ste.getClassName().equals(SUBSTRATE_MS_CLASS)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isSubstratePresent() {
        // Same two-part rule as isXposedPresent, with SUBSTRATE_PACKAGE as the text searched for
        // in the memory map.
        return hasLibraryLoaded(SUBSTRATE_PACKAGE) && hasSubstrateStack();
    }

    public static boolean isFridaPresent() {

        return com.aa.aaa.aaa.a.f();
    }

    /**
     * Never returns null: if the initial text fails to parse, json becomes an empty object, and a
     * failure while adding fields keeps every field added before it.
     */
    public static JSONObject collectRiskInfo(Context context) {
        JSONObject json = null;
        try {
            String risk = com.aa.aaa.aaa.a.e();
            json = new JSONObject(risk);
            // pkg is overwritten only when the initial JSON already has that key; a JSONException
            // here is ignored so the rest of the report still builds.
            if (json.has("pkg")) {
                try {
                    json.put("pkg", AdPreferences.load(context, AppInfoProvider.get(context)).packageName);
                } catch (JSONException e) {
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            json = null;
        }


        try {
            if (json == null) json = new JSONObject();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            if (isXposedPresent())
                json.put("xposed", 1);
            else
                json.put("xposed", 0);

            if (isSubstratePresent())
                json.put("cydia", 1);
            else
                json.put("cydia", 0);

            if (isFridaPresent()) {
                json.put("frida", 1);
            } else {
                json.put("frida", 0);
            }

            // The first argument is the files-directory path with this app's package name replaced
            // by AdUtils' package name; the second is that name.
            json.put("vapp", com.aa.aaa.aaa.a.v(context.getFilesDir().getAbsolutePath().replace(context.getPackageName(), AdUtils.getInstance().packageName), AdUtils.getInstance().packageName));

            boolean isart = false;
            // A version starting with 2 is taken as ART, for example 2.1.0, while Dalvik reports
            // 1.x such as 1.6.0.
            String value = System.getProperty("java.vm.version");
            if (value != null && value.startsWith("2")) {
                isart = true;
            }

            if (isart) {

                // Under ART the api list is the set of hooked member names that HookScanner found.
                HookScanner scanner = HookScanner.getInstance();
                json.put("api", new JSONArray(scanner.getHookSignatures()));

            } else {
                // On the other runtime, each listed framework method whose declaration carries the
                // native modifier is reported by name.
                List<String> findapis = new LinkedList<String>();
                if (isNativeMethod("android.telephony.TelephonyManager", "getDeviceId")) {
                    findapis.add("android.telephony.TelephonyManager.getDeviceId()");
                }
                if (isNativeMethod("android.telephony.TelephonyManager", "getLine1Number")) {
                    findapis.add("android.telephony.TelephonyManager.getLine1Number()");
                }
                if (isNativeMethod("android.telephony.TelephonyManager", "getSubscriberId")) {
                    findapis.add("android.telephony.TelephonyManager.getSubscriberId()");
                }
                if (isNativeMethod("android.app.ActivityManager", "isUserAMonkey")) {
                    findapis.add("android.app.ActivityManager.isUserAMonkey()");
                }
                // Settings$Secure.getString and System.getProperty are overloaded, so the
                // parameter types pick one overload.
                if (isNativeMethod("android.provider.Settings$Secure", "getString", ContentResolver.class, String.class)) {
                    findapis.add("android.provider.Settings$Secure.getString()");
                }
                if (isNativeMethod("android.net.wifi.WifiInfo", "getMacAddress")) {
                    findapis.add("android.net.wifi.WifiInfo.getMacAddress()");
                }
                if (isNativeMethod("java.lang.System", "getProperty", String.class)) {
                    findapis.add("java.lang.System.getProperty()");
                }
                if (isNativeMethod("android.os.Debug", "isDebuggerConnected")) {
                    findapis.add("android.os.Debug.isDebuggerConnected()");
                }
                json.put("api", new JSONArray(findapis));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }


}
