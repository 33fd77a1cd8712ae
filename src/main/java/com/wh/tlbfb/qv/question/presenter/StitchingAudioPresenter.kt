/*
 * Joins the audio clips listed in an AudioData into one mp3 under the question directory and
 * reports success, or an error toast, to the view. The output name comes from the first group's
 * showText via getStitchingAudio, and if that file already exists nothing is rebuilt. Otherwise
 * each existing clip file is opened once per repeat, in group then item order, chained into one
 * SequenceInputStream and written through a temporary file that is then renamed into place.
 */
package com.wh.tlbfb.qv.question.presenter

import androidx.appcompat.app.AppCompatActivity
import com.gardavio.eng100.base.ui.BasePresenter
import com.gardavio.eng100.base.utils.AppUtils
import com.gardavio.eng100.base.utils.AudioUtils
import com.wh.tlbfb.qv.data.AudioData
import com.wh.tlbfb.qv.question.view.StitchingAudioView
import com.wh.tlbfb.qv.util.toObserable
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.SequenceInputStream
import java.util.Vector
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl

/**
 * 音频处理
 */
class StitchingAudioPresenter(context : AppCompatActivity) : BasePresenter<StitchingAudioView>(context) {

    fun stitchingAudio(audioData : AudioData?, bookCode : String?,qPCode : String?){
        toObserable({
            val bookDirPath = AppUtils.getQPath(bookCode,qPCode)
            val bookPath = AppUtils.getUserDir(bookCode)
            val allAudioList = audioData?.audioGroupList
            // Throws when audioData or its group list is null or the list is empty.
            val firstData = allAudioList!![0]
            val desPathFileName = getStitchingAudio(bookDirPath,firstData?.showText)
            val desPathFile = File(desPathFileName)
            if (!desPathFile.exists()){
                val sm = "${desPathFile.path}文件不存在"
                val audios: Vector<FileInputStream> = Vector<FileInputStream>()
                try {
                allAudioList?.forEach { groupData ->
                    val title = groupData.showText
                    val type = groupData.type
                    val audioList =  groupData.audioList
                    audioList?.forEach { audioItem ->
                        val url = audioItem.url
                        val text = audioItem.text
                        val repeatNum = audioItem.repeatNum
                        val filePath = bookPath+url
                        val fileLog = File(filePath)
                        // Missing clip files are skipped, so the joined file may hold fewer parts
                        // than listed without the call failing.
                        if (!fileLog.exists()) {
                            val fileFalseInfo = "${fileLog.path}文件不存在"
                        } else {
                            // repeatNum is force-unwrapped only for files that exist; each repeat
                            // opens a separate stream, so the clip appears that many times in a
                            // row.
                            repeat(repeatNum!!){
                                val mp3 = FileInputStream(bookPath + url)

                                // 将解析出来的每一首歌先添加到 Vector 中
                                audios.add(mp3)
                            }
                        }
                    }
                }
                } catch (e: Throwable) {
                    // Streams opened before a failure are closed before rethrowing, since nothing
                    // else holds them yet.
                    audios.forEach { it.close() }
                    throw e
                }
                // 创建序列流，使用 Vector 中的所有对象进行初始化
                val sequenceStream = SequenceInputStream(audios.elements())
                // With no clips found no file is written, yet the call still reports true.
                if (audios.isNotEmpty()) {
                    // Joined under a temporary name and renamed when complete, so a run that stops
                    // midway leaves no file that a later call would reuse.
                    val tempFile = File("$desPathFileName.tmp")
                    try {
                        // Clears any temp file left from an earlier run before writing.
                        tempFile.delete()
                        AudioUtils.appendToFile(sequenceStream,tempFile.path)
                        if (!tempFile.renameTo(desPathFile)) {
                            throw IOException("${desPathFile.path}重命名失败")
                        }
                    } catch (e: Throwable) {
                        tempFile.delete()
                        throw e
                    }
                }

            }
            return@toObserable true
        }, object : ObserverImpl<Boolean>(){
                override fun onError(e: Throwable) {
                    super.onError(e)
                    view?.showToast("音频处理失败！")
                }

                override fun onNext(t: Boolean) {
                    super.onNext(t)
                    view?.stitchingAudioSuccess(t)
                }
            })
    }

    /**
     * Kotlin templates print null as "null", so a missing part still yields a path; e.g. "/q" and
     * "Part1" give "/q/Part1.mp3".
     */
    public fun getStitchingAudio(qPath : String?,audioName : String?) : String{
        return "$qPath/$audioName.mp3"
    }
}
