// Stand-in for the Zhuge analytics SDK (com.zhuge.analysis.stat.ZhugeSDK): keeps the tracked events, timed
// events and the identified user in memory (nothing leaves the device) and logs them when logging is on.
package com.zhuge.analysis.stat;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ZhugeSDK {
    private static final ZhugeSDK INSTANCE = new ZhugeSDK();

    /** One tracked event: name, properties, duration in ms (0 when not timed). */
    public static final class Event {
        public final String name;
        public final JSONObject properties;
        public final long durationMs;

        Event(String name, JSONObject properties, long durationMs) {
            this.name = name;
            this.properties = properties;
            this.durationMs = durationMs;
        }
    }

    private final List<Event> events = new ArrayList<>();
    private final Map<String, Long> timers = new HashMap<>();
    private ZhugeParam param;
    private String userId;
    private int logLevel = Log.WARN;
    private boolean log;

    private ZhugeSDK() {
    }

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public void openLog() {
        log = true;
    }

    public void openDebug() {
        log = true;
    }

    public synchronized void initWithParam(Context context, ZhugeParam param) {
        this.param = param;
    }

    public synchronized void identify(Context context, String userId, HashMap<String, Object> properties) {
        // The properties are dropped here; Zhuge's identify uploads them as user attributes.
        this.userId = userId;
    }

    public synchronized void track(Context context, String event, JSONObject properties) {
        add(new Event(event, properties, 0));
    }

    public synchronized void startTrack(String event) {
        timers.put(event, System.currentTimeMillis());
    }

    public synchronized void endTrack(String event, JSONObject properties) {
        Long start = timers.remove(event);
        if (start == null) return;
        add(new Event(event, properties, System.currentTimeMillis() - start));
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized String getUserId() {
        return userId;
    }

    private void add(Event event) {
        events.add(event);
        if (log && logLevel <= Log.INFO) {
            Log.i("ZhugeSDK", event.name + " " + event.properties + (event.durationMs > 0 ? " " + event.durationMs + "ms" : ""));
        }
    }
}
