package com.wh.tlbfb.qv.ui.base.listener

import com.wh.tlbfb.qv.data.AudioStatus

/**
 * 监听音频播放进度 和 播放状态的Listener
 *
 */
interface AudioProgressListener {

    /**
     * 音频的播放进度
     *
     * @param current 当前播放位置
     * @param total 音频总长度
     */
    fun onProgress(current: Long, total: Long)

    /**
     * 音频播放状态改变
     *
     * @param status 播放状态
     */
    fun onAudioStatusChanged(status: AudioStatus)
}
