// Stand-in for PLDroidPlayer (com.pili.pldroid.player, vendor jar, not served here):
// reports how much of a streamed source is buffered, in percent.
package com.pili.pldroid.player;

public interface PLOnBufferingUpdateListener {
    void onBufferingUpdate(int percent);
}
