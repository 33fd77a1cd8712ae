/*
 * Builds one MP3 for a question by joining the users' audio clips end to end, and reports to a
 * ProgressView. mergeAudioFiles names the output after the first group's showText and skips all
 * work when that file already exists. Otherwise it opens one FileInputStream per clip per repeat,
 * chains them in a SequenceInputStream, and hands that to appendStream, which copies it into the
 * merged file and closes both streams. The result or failure reaches the view through the
 * ObserverImpl.
 */
package com.wh.quiz.question.presenter

import androidx.appcompat.app.AppCompatActivity
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.gardavio.eng100.base.utils.AppUtils
import com.gardavio.eng100.base.utils.LevelLogger
import com.wh.tlbfb.qv.data.AudioData
import com.wh.tlbfb.qv.question.view.ProgressView
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.SequenceInputStream
import java.util.Vector
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.wh.tlbfb.qv.util.toObserable

class AudioMergePresenter(context: AppCompatActivity) :
    ActivityPresenter<ProgressView>(context) {

    fun mergeAudioFiles(data: AudioData?, bookCode: String?, qPCode: String?) {
        toObserable({
            val questionDir = AppUtils.getQPath(bookCode, qPCode)
            val userDir = AppUtils.getUserDir(bookCode)
            val toList = data?.audioGroupList

            // Requires audioGroupList to be non-null with at least one group, since only the first
            // group's showText names the merged file.
            val group = data?.audioGroupList!![0]
            val firstShowText = group?.showText
            val mergedPath = buildMp3Path(questionDir, firstShowText)
            val file = File(mergedPath)
            // An existing merged file is reused as is, so clips changed later are not merged again
            // until that file is removed.
            if (!file.exists()) {
                LevelLogger.error(file.path + "文件不存在")
                val audioList = Vector<FileInputStream>()
                try {
                toList?.forEach { audioGroup ->
                    val showText = audioGroup.showText
                    val type = audioGroup.type
                    val groupAudioList = audioGroup.audioList
                    groupAudioList?.forEach { audio ->
                        val url = audio.url
                        val text = audio.text
                        val repeatNum = audio.repeatNum
                        val path = userDir + url
                        val audioFile = File(path)
                        if (audioFile.exists()) {
                            // The range 1..repeatNum opens one stream per repeat, so repeatNum 3
                            // plays the clip three times in a row; 0 gives an empty range and
                            // skips it, and null throws.
                            for (i in 1..repeatNum!!) {//重复N次
                                audioList.add(FileInputStream(userDir + url))
                            }
                        } else {
                            LevelLogger.error(audioFile.path + "文件不存在")
                        }
                    }
                }
                } catch (e: Exception) {
                    // Streams opened before the failure are closed here; once collection succeeds,
                    // appendStream owns them and closes them.
                    audioList.forEach { it.close() }
                    throw e
                }
                // Vector.elements() gives the enumeration SequenceInputStream reads, in the order
                // the clips were added.
                appendStream(SequenceInputStream(audioList.elements()), mergedPath)
            }


            return@toObserable true
        }, object : ObserverImpl<Boolean>() {
            override fun onNext(t: Boolean) {
                super.onNext(t)
                view?.setLoading(t)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("音频处理失败！")
            }
        })
    }

    /**
     * Append mode is used, but the caller only gets here when the file did not exist, so the
     * output holds only this merge.
     */
    private fun appendStream(ss: SequenceInputStream, path: String) {
        val readFile = File(path)
        val bos = try {
            BufferedOutputStream(FileOutputStream(readFile, true))
        } catch (e: Exception) {
            ss.close()
            throw e
        }
        val buffer = ByteArray(4096)
        try {
            while (true) {
                val len = ss.read(buffer)
                if (len == -1) break
                bos.write(buffer, 0, len)
                bos.flush()
            }
        } catch (e: Exception) {
            // Deleted first: closing bos throws again when its buffered data cannot be written.
            readFile.delete()
            ss.close()
            bos.close()
            throw e
        }
        ss.close()
        bos.close()
    }

    /*
    * 得到MP3文件路径*/
    fun buildMp3Path(questionDir: String?, showText: String?) =
        "$questionDir/$showText.mp3"
}
