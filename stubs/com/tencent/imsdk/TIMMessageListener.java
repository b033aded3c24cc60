// Stand-in for the Tencent IM SDK (com.tencent.imsdk): only what the app calls; works in memory.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    /** New messages of any conversation; answer true to stop later listeners. */
    boolean onNewMessages(List<TIMMessage> msgs);
}
