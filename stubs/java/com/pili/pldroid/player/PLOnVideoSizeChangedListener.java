// Stand-in for PLDroidPlayer (com.pili.pldroid.player, vendor jar, not served here):
// reports the decoded video size in pixels.
package com.pili.pldroid.player;

public interface PLOnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}
