// Stand-in for PLDroidPlayer (com.pili.pldroid.player, vendor jar, not served here):
// called when a seekTo has finished.
package com.pili.pldroid.player;

public interface PLOnSeekCompleteListener {
    void onSeekComplete();
}
