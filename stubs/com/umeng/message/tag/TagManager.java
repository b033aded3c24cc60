// Stand-in for the Umeng push SDK (com.umeng.message / com.umeng.commonsdk): only what the app calls; in memory.
package com.umeng.message.tag;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class TagManager {
    public interface TCallBack {
        void onMessage(boolean isSuccess, Object result);
    }

    private final Set<String> tags = new LinkedHashSet<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public void addTags(final TCallBack cb, String... add) {
        tags.addAll(Arrays.asList(add));
        answer(cb);
    }

    public void deleteTags(final TCallBack cb, String... del) {
        tags.removeAll(Arrays.asList(del));
        answer(cb);
    }

    public Set<String> getTags() {
        return tags;
    }

    private void answer(final TCallBack cb) {
        final String now = tags.toString();
        main.post(new Runnable() {
            @Override
            public void run() {
                // Always reports success, with the tag set as text; the Umeng callback can also
                // report failure.
                if (cb != null) cb.onMessage(true, now);
            }
        });
    }
}
