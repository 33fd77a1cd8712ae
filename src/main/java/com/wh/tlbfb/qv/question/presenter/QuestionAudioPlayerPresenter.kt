/*
 * Builds a blurred, darkened background drawable for the audio player and reshapes AudioData into
 * the topic group list the player shows. For the image, the bundled resource is measured without
 * loading its pixels and then decoded at a reduced sample size in RGB_565. A centred part matching
 * the screen's height-to-width ratio is cut out, blurred and multiplied with grey. Both public
 * methods do their work inside toObserable and send the result to the view.
 */
package com.wh.tlbfb.qv.question.presenter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.appcompat.app.AppCompatActivity
import com.gardavio.eng100.base.ui.BasePresenter
import com.gardavio.eng100.base.utils.Blur
import com.gardavio.eng100.base.utils.ScreenUtils
import com.gardavio.eng100.listentest.R
import com.wh.tlbfb.qv.data.AudioBean
import com.wh.tlbfb.qv.data.AudioData
import com.wh.tlbfb.qv.data.AudioGroup
import com.wh.tlbfb.qv.data.AudioType
import com.wh.tlbfb.qv.question.view.QuestionAudioPlayerView
import com.wh.tlbfb.qv.util.toObserable
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl

class QuestionAudioPlayerPresenter(context: AppCompatActivity) : BasePresenter<QuestionAudioPlayerView>(context) {

    private fun getForegroundBitmap(musicPicRes: Int): Bitmap {
        val w = ScreenUtils.getScreenWidth(context)
        val h = ScreenUtils.getScreenHeight(context)
        val options = BitmapFactory.Options()
        // Bounds-only pass: fills outWidth and outHeight without allocating a bitmap.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(context.resources, musicPicRes, options)
        val rawWidth = options.outWidth
        val rawHeight = options.outHeight
        // Only when both sides are smaller than the screen; if just one side is smaller, the code
        // falls through to the ratio logic below.
        if (rawWidth < w && rawHeight < h) {//小于屏幕尺寸，按固定比例加载
            options.inJustDecodeBounds = false
            options.inSampleSize = 2
            options.inPreferredConfig = Bitmap.Config.RGB_565
            return BitmapFactory.decodeResource(context.resources, musicPicRes, options)
        }
        // These are integer divisions. On a 1080x1920 screen, a 4320x3840 image gives ratios 4 and
        // 2, and since heightRatio > 1 the sample size is 4. A 4320x1000 image gives 4 and 0, so
        // it falls back to 2. Equal ratios also give 2.
        val widthRatio = rawWidth / w//计算缩放比例
        val heightRatio = rawHeight / (h)
        var inSampleSize = 2
        inSampleSize = if (widthRatio > heightRatio) {
            if (heightRatio > 1)
                widthRatio
            else
                inSampleSize
        } else if (heightRatio > widthRatio) {
            if (widthRatio > 1)
                heightRatio
            else
                inSampleSize
        } else {
            inSampleSize
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = inSampleSize
        options.inPreferredConfig = Bitmap.Config.RGB_565
        return BitmapFactory.decodeResource(context.resources, musicPicRes, options)
    }

    private fun getForegroundDrawable(musicPicRes: Int): Drawable {/*得到屏幕的宽高比，以便按比例切割图片一部分*/
        val widthScale = ScreenUtils.getScreenWidth(context)
        val heightScale = ScreenUtils.getScreenHeight(context)
        // Screen height divided by width, for example 1920/1080 ≈ 1.78.
        val widthHeightSize = (heightScale * 1.toDouble() / widthScale * 1.0).toFloat()

        val interceptBitmap = getForegroundBitmap(musicPicRes)
        // The crop is half the bitmap's width, and its height is that width times the screen
        // ratio. It is centred by offsetting half the leftover on each axis, so a 1080x2000 bitmap
        // gives a 540x960 crop at (270, 520). A crop taller than the bitmap makes the Y offset
        // negative, which createBitmap rejects.
        val cropBitmapWidth = (0.5f * interceptBitmap.width).toInt()
        val cropBitmapHeight = (widthHeightSize * (0.5f * interceptBitmap.width)).toInt()
        val cropBitmapX = (interceptBitmap.width - cropBitmapWidth).toDouble()
        val cropBitmapY = (interceptBitmap.height - cropBitmapHeight).toDouble()
        val cropBitmap = Bitmap.createBitmap(
            interceptBitmap, (0.5 * cropBitmapX).toInt(),
            (0.5 * cropBitmapY).toInt(), cropBitmapWidth,
            cropBitmapHeight
        )
        /*这里只是为了实现背景模糊效果*/
        val blurBitmap = Blur.blur(cropBitmap, 6f, 6)
        val foreground = BitmapDrawable(blurBitmap)
        // MULTIPLY with 0xAA per channel scales each colour to about 170/255 of its value,
        // darkening the blur so foreground content stays readable.
        foreground.setColorFilter(
            Color.parseColor("#FFAAAAAA"),
            PorterDuff.Mode.MULTIPLY
        )
        return foreground
    }

    fun getAudioPlayerDrawable() {
        toObserable({
            getForegroundDrawable(R.mipmap.ic_book_background)
        }, object : ObserverImpl<Drawable>() {
            override fun onNext(t: Drawable) {
                super.onNext(t)
                view?.getAudioPlayerDrawable(t)
            }
        })
    }

    /**
     * Builds a list of topic groups for the player.
     */
    fun getTopicAudioList(audioData: AudioData?) {//解析音频数据
        toObserable({
            val audioGroupList = ArrayList<AudioGroup>()
            val groups = audioData?.audioGroupList
            val audioList = ArrayList<AudioBean>()
            val topicTitle = groups?.get(0)?.showText
            // The first entry is always a new Topic group with an empty audio list, titled with
            // the first data group's showText. An empty audioGroupList throws on get(0) and ends
            // in the error toast, while null data yields just this header with a null title.
            audioGroupList.add(AudioGroup(audioList, topicTitle, AudioType.Topic.type))
            // Only groups whose type equals AudioType.Topic are copied after the header, in their
            // original order.
            groups?.forEach {
                if (it.type == AudioType.Topic.type) {
                    audioGroupList.add(it)
                }
            }
            return@toObserable audioGroupList
        }, object : ObserverImpl<MutableList<AudioGroup>>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                view?.showToast("音频数据有误！")
            }

            override fun onNext(t: MutableList<AudioGroup>) {
                super.onNext(t)
                view?.getTopicAudioList(t)
            }
        })
    }

}
