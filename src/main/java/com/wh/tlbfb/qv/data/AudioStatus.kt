/*
 * Lists three playback states; the constants are lowercase, so their names read play, pause and
 * stop.
 */
package com.wh.tlbfb.qv.data

enum class AudioStatus {
    play,
    pause,
    stop
}
