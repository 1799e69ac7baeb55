/*
 * Carries one script-to-native request: the method name, a parameter map, and a callback that
 * receives the answer. Typed getters return the default when a key is missing or holds the wrong
 * type. All done overloads end in the callback, and nothing stops done from being called many
 * times, which event listeners and ad wrappers rely on.
 */
package com.evdero.lines;

import java.util.HashMap;

public class JSCall {
    public interface Callback {
        void Callback(HashMap<String, Object> result);
    }

    public final String method;
    private final HashMap<String, Object> params;
    private final Callback callback;

    public JSCall(String method, HashMap<String, Object> params, Callback callback) {
        this.method = method;
        this.params = params;
        this.callback = callback;
    }

    public String getString(String key, String defaultValue) {
        Object value = params.get(key);
        // Any non-null value becomes text via toString, so a number 5 gives "5".
        return value == null ? defaultValue : value.toString();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = params.get(key);
        // Only a real Boolean counts; the string "true" returns the default.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        Object value = params.get(key);
        // Any Number is narrowed, so 2.9 gives 2.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        Object value = params.get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public float getFloat(String key, float defaultValue) {
        Object value = params.get(key);
        return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
    }

    public void done() {
        done(new HashMap<String, Object>());
    }

    public void done(HashMap<String, Object> result) {
        callback.Callback(result);
    }

    public void done(Object... keysAndValues) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        // Pairs are read left to right, and a trailing key with no value is dropped, e.g. ("a", 1,
        // "b") gives {a=1}. Keys must be Strings or the cast throws, and a repeated key keeps its
        // later value.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            result.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        done(result);
    }

    @Override
    public String toString() {
        return "JSCall " + method + " " + params;
    }
}
