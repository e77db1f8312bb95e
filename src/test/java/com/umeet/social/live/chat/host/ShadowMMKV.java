/*
 * Answers MMKV's native calls from two static maps so that the store works in the test JVM.
 * getMMKVWithID gives each store id a numeric handle. The encode and decode methods read and write
 * the map that this handle selects. allKeys and clearAll take no handle, so they read it from the
 * wrapped object's nativeHandle field. Data outlives any one MMKV instance until reset empties
 * both maps.
 */
package com.umeet.social.live.chat.host;

import android.content.Context;
import com.tencent.mmkv.MMKV;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part: MMKV's storage engine is a native library built for Android devices only, so under
 * Robolectric its native calls are answered here from an in-memory map per store id. MMKV's own
 * Java code (the SharedPreferences face the app uses) runs as it is.
 */
@Implements(MMKV.class)
public class ShadowMMKV {
    private static final Map<String, Long> handles = new HashMap<>();
    private static final Map<Long, Map<String, Object>> stores = new HashMap<>();

    @RealObject private MMKV real;

    @Resetter
    public static void reset() {
        handles.clear();
        stores.clear();
    }

    @Implementation
    protected static String initialize(Context context) {
        String dir = context.getFilesDir().getAbsolutePath() + "/mmkv";
        // The path goes into MMKV's static rootDir by reflection and is returned; nothing is
        // created on disk.
        ReflectionHelpers.setStaticField(MMKV.class, "rootDir", dir);
        return dir;
    }

    @Implementation
    protected static long getMMKVWithID(String id, int mode, String cryptKey, String rootPath) {
        Long handle = handles.get(id);
        if (handle == null) {
            // Handles are counted from 1 in the order ids first appear. The first id gets 1 and a
            // second id gets 2. Asking for the first id again returns 1 and its existing map, so
            // zero is never handed out.
            handle = (long) handles.size() + 1;
            handles.put(id, handle);
            stores.put(handle, new HashMap<>());
        }
        return handle;
    }

    @Implementation
    protected static boolean checkProcessMode(long handle) {
        // Every handle passes this check.
        return true;
    }

    private static Map<String, Object> store(long handle) {
        // A handle that getMMKVWithID never issued gives null here, and the callers then fail on
        // it.
        return stores.get(handle);
    }

    private static boolean put(long handle, String key, Object value) {
        store(handle).put(key, value);
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(long handle, String key, T defaultValue) {
        Object value = store(handle).get(key);
        // An absent key gives the caller's default. A present value is cast unchecked, so reading
        // it as another type fails in the caller; decodeLong is the exception.
        return value == null ? defaultValue : (T) value;
    }

    @Implementation protected boolean encodeBool(long h, String k, boolean v) { return put(h, k, v); }
    @Implementation protected boolean decodeBool(long h, String k, boolean d) { return get(h, k, d); }
    @Implementation protected boolean encodeInt(long h, String k, int v) { return put(h, k, v); }
    @Implementation protected int decodeInt(long h, String k, int d) { return get(h, k, d); }
    @Implementation protected boolean encodeLong(long h, String k, long v) { return put(h, k, v); }
    // MMKV keeps numbers untyped: a long read of a key written as an int gives the int's value.
    @Implementation protected long decodeLong(long h, String k, long d) {
        Object v = store(h).get(k);
        // For example, encodeInt(h, "n", 5) followed by decodeLong(h, "n", 0) gives 5, while a
        // String stored under "n" gives the default 0.
        return v instanceof Number ? ((Number) v).longValue() : d;
    }
    @Implementation protected boolean encodeFloat(long h, String k, float v) { return put(h, k, v); }
    @Implementation protected float decodeFloat(long h, String k, float d) { return get(h, k, d); }
    @Implementation protected boolean encodeString(long h, String k, String v) {
        // Writing null removes the key, so a later decodeString returns the caller's default
        // rather than null.
        if (v == null) { store(h).remove(k); return true; }
        return put(h, k, v);
    }
    @Implementation protected String decodeString(long h, String k, String d) { return get(h, k, d); }
    @Implementation protected boolean containsKey(long h, String k) { return store(h).containsKey(k); }
    @Implementation protected void removeValueForKey(long h, String k) { store(h).remove(k); }
    @Implementation protected long count(long h) { return store(h).size(); }

    @Implementation
    protected String[] allKeys() {
        // The handle comes from the wrapped instance because this method receives none.
        return store(handle()).keySet().toArray(new String[0]);
    }

    @Implementation
    protected void clearAll() {
        store(handle()).clear();
    }

    private long handle() {
        return ReflectionHelpers.getField(real, "nativeHandle");
    }
}
