// Stand-in for PLDroidPlayer (com.pili.pldroid.player, vendor jar, not served here):
// called once the source is prepared; preparedTime is the time prepareAsync took, in ms.
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
