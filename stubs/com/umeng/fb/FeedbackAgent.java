// Stand-in for Umeng's feedback SDK (FeedbackAgent): its conversation with Umeng's feedback server
// cannot be had here, so there is nothing to sync and no feedback screen to open.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    public void sync() {
    }

    public void removeWelcomeInfo() {
    }

    public void openFeedbackPush() {
    }

    public void closeAudioFeedback() {
    }

    public void startFeedbackActivity() {
    }
}
