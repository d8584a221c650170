/*
 * Stand-in for the crash-reporting SDK's purchase event: it keeps its custom attributes.
 */
package com.crashlytics.android.answers;

import java.util.HashMap;
import java.util.Map;

public class PurchaseEvent {
    private final Map<String, Object> customAttributes = new HashMap<>();

    public PurchaseEvent putCustomAttribute(String key, Number value) {
        customAttributes.put(key, value);
        return this;
    }

    Map<String, Object> getCustomAttributes() {
        return customAttributes;
    }
}
