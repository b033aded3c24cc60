// Stand-in for the NewbieGuide library (com.app.hubert.guide.listener): told when the guide shows and goes.
package com.app.hubert.guide.listener;

import com.app.hubert.guide.core.Controller;

public interface OnGuideChangedListener {
    void onShowed(Controller controller);

    void onRemoved(Controller controller);
}
