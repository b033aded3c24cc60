package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 一键登录配置的本地存储，按默认值的类型读取
 */
public class PrefsStore {
    private static final String NAME = "auth_config";

    public static Object get(Context context, String key, Object def) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        if (def instanceof Integer) return sp.getInt(key, (Integer) def);
        if (def instanceof Long) return sp.getLong(key, (Long) def);
        if (def instanceof Boolean) return sp.getBoolean(key, (Boolean) def);
        return sp.getString(key, def == null ? null : def.toString());
    }
}
