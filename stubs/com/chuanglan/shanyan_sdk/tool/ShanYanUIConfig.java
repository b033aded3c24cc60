/* Stand-in for the shanyan one-key sign-in SDK (auth page look; setter names kept as called) (not served); called members only: by default no carrier sign-in is available. */
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

public class ShanYanUIConfig {
    /** Every value set through the builder, by setter name. */
    final Map<String, Object> values = new HashMap<>();
    final List<View> customViews = new ArrayList<>();
    final List<ShanYanCustomInterface> customListeners = new ArrayList<>();

    /** The custom views added to the auth page. */
    public List<View> t() {
        return customViews;
    }

    public static class Builder {
        private final ShanYanUIConfig config = new ShanYanUIConfig();

        /**
         * Each setter only records its value under a key and draws no auth page, whereas the SDK
         * styles its one-key sign-in page with these settings.
         */
        private Builder put(String key, Object value) {
            config.values.put(key, value);
            return this;
        }

        public Builder m(int v) { return put("m", v); }
        public Builder d(String v) { return put("dS", v); }
        public Builder s(int v) { return put("s", v); }
        public Builder t(int v) { return put("t", v); }
        public Builder e(Drawable v) { return put("eD", v); }
        public Builder r(int v) { return put("r", v); }
        public Builder n(int v) { return put("n", v); }
        public Builder p(int v) { return put("p", v); }
        public Builder f(boolean v) { return put("fB", v); }
        public Builder d(Drawable v) { return put("dD", v); }
        public Builder l(int v) { return put("l", v); }
        public Builder h(int v) { return put("h", v); }
        public Builder k(int v) { return put("k", v); }
        public Builder x(int v) { return put("x", v); }
        public Builder z(int v) { return put("z", v); }
        public Builder A(int v) { return put("A", v); }
        public Builder c(String v) { return put("cS", v); }
        public Builder g(int v) { return put("g", v); }
        public Builder e(int v) { return put("eI", v); }
        public Builder c(Drawable v) { return put("cD", v); }
        public Builder d(int v) { return put("dI", v); }
        public Builder f(int v) { return put("fI", v); }
        public Builder a(int v) { return put("aI", v); }
        public Builder a(String name, String url) { return put("a2S", new String[]{name, url}); }
        public Builder c(String name, String url) { return put("c2S", new String[]{name, url}); }
        public Builder a(int base, int link) { return put("a2I", new int[]{base, link}); }
        public Builder a(String a, String b, String c, String d, String e) { return put("a5S", new String[]{a, b, c, d, e}); }
        public Builder D(int v) { return put("D", v); }
        public Builder E(int v) { return put("E", v); }
        public Builder c(boolean v) { return put("cB", v); }
        public Builder i(boolean v) { return put("iB", v); }
        public Builder a(int l, int t, int r, int b) { return put("a4I", new int[]{l, t, r, b}); }
        public Builder f(Drawable v) { return put("fD", v); }
        public Builder b(Drawable v) { return put("bD", v); }
        public Builder I(int v) { return put("I", v); }
        public Builder J(int v) { return put("J", v); }
        public Builder H(int v) { return put("H", v); }
        public Builder a(View loading) { return put("loading", loading); }

        public Builder a(View view, boolean finish, boolean type, ShanYanCustomInterface listener) {
            config.customViews.add(view);
            config.customListeners.add(listener);
            return this;
        }

        public ShanYanUIConfig a() {
            return config;
        }
    }
}
