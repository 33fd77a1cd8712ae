// Stand-in for PLDroidPlayer (com.pili.pldroid.player, vendor jar, not served here):
// called when playback reaches the end of the source.
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
