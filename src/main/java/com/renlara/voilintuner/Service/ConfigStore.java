/*
 * Stores the single microphone sensitivity setting in a private SharedPreferences file named
 * config. getSettings() returns a fresh map with "mic" as a string, 5 when nothing was saved;
 * saveMic() writes the int synchronously with commit().
 */
package com.renlara.voilintuner.Service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class ConfigStore {
    Context context;
    SharedPreferences preferences;

    public ConfigStore(Context context) {
        this.context = context;
        this.preferences = this.context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public Map getSettings() {
        Map data = new HashMap();
        // Default is 5
        int mic = this.preferences.getInt("mic", 5);
        data.put("mic", String.valueOf(mic));
        return data;
    }

    // 设置保存
    public void saveMic(Integer value) {
        SharedPreferences.Editor preferencesEditor = this.preferences.edit();
        preferencesEditor.putInt("mic", value);
        preferencesEditor.commit();
    }
}
