// Stand-in for Unity Ads' metadata (ad services are not rebuilt): commit logs what was set.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetaData {
    private final Map<String, Object> entries = new LinkedHashMap<>();

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        entries.put(key, value);
    }

    /**
     * Only logs, while Unity Ads' commit stores the values.
     */
    public void commit() {
        Log.d("MetaData", "commit " + entries);
    }
}
