/*
 * Prepares data and images for an audio-group screen and passes the results to the attached
 * AudioGroupView. loadAudioGroups builds a list that starts with a placeholder group, adds the
 * topic-type groups of the given AudioData, and then calls showAudioGroups, or showToast on error.
 * showBlurredBackground hands showBackground a drawable made in steps: decodeScaledBitmap decodes
 * the resource at reduced size, then createBlurredDrawable crops its centre, blurs it and darkens
 * it.
 */
package com.wh.quiz.question.presenter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.appcompat.app.AppCompatActivity
import com.gardavio.eng100.base.ui.ActivityPresenter
import com.gardavio.eng100.base.utils.Blur
import com.gardavio.eng100.base.utils.ScreenUtils
import com.gardavio.eng100.listentest.R
import com.wh.tlbfb.qv.data.AudioData
import com.wh.tlbfb.qv.data.AudioGroup
import com.wh.tlbfb.qv.data.AudioType
import com.wh.tlbfb.qv.question.view.AudioGroupView
import com.gardavio.eng100.base.utils.rxjava.ObserverImpl
import com.wh.tlbfb.qv.util.toObserable

class AudioGroupPresenter(context: AppCompatActivity) : ActivityPresenter<AudioGroupView>(context) {

    fun loadAudioGroups(audioData: AudioData?) {
        toObserable({
            val audioGroups = mutableListOf<AudioGroup>()
            val tempGroups = audioData?.audioGroupList
            // The first entry is an empty group that takes the first source group's showText. With
            // null audioData the text is null and the list holds only this entry. An empty
            // audioGroupList makes get(0) throw IndexOutOfBoundsException.
            val plainGroupAudio = AudioGroup(mutableListOf(), tempGroups?.get(0)?.showText, AudioType.Topic.type)
            audioGroups.add(plainGroupAudio)
            tempGroups?.forEach {
                // Only topic-type groups are kept, in source order, so a topic-type first group
                // appears both as the placeholder's text and as its own entry.
                if (it.type == AudioType.Topic.type) {
                    audioGroups.add(it)
                }
            }
            audioGroups
        }, object : ObserverImpl<List<AudioGroup>>() {
            override fun onNext(result: List<AudioGroup>) {
                super.onNext(result)
                view?.showAudioGroups(result)
            }

            override fun onError(throwable: Throwable) {
                super.onError(throwable)
                view?.showToast("音频数据有误！")
            }
        })
    }

    fun showBlurredBackground() {
        toObserable({
            createBlurredDrawable(R.mipmap.ic_book_background)
        }, object : ObserverImpl<Drawable>() {
            override fun onNext(result: Drawable) {
                super.onNext(result)
                view?.showBackground(result)
            }
        })
    }

    private fun createBlurredDrawable(resId: Int): Drawable {
        val screenWidth = ScreenUtils.getScreenWidth(activity)
        val ratio = (ScreenUtils.getScreenHeight(activity) * 1.0 / screenWidth * 1.0).toFloat()

        val bitmap = decodeScaledBitmap(resId)
        // The crop is a centred window half the bitmap's width wide, with the screen's
        // height-to-width ratio. For a 1080-wide bitmap and a ratio of 1.78 it is 540 × 961,
        // starting at x = 270. A bitmap shorter than cropHeight gives a negative y, and
        // createBitmap then throws.
        val cropHeight = (bitmap.width * 0.5f * ratio).toInt()
        val cropWidth = (bitmap.width * 0.5f).toInt()
        val croppedBitmap = Bitmap.createBitmap(bitmap, ((bitmap.width - cropWidth) * 0.5).toInt(), ((bitmap.height - cropHeight) * 0.5).toInt(), cropWidth, cropHeight)
        val blurredBitmap = Blur.blur(croppedBitmap, 6f, 6)

        val result = BitmapDrawable(blurredBitmap)
        result.setColorFilter(Color.parseColor("#FFAAAAAA"), PorterDuff.Mode.MULTIPLY)
        return result
    }

    private fun decodeScaledBitmap(resId: Int): Bitmap {
        val reqWidth = ScreenUtils.getScreenWidth(activity)
        val reqHeight = ScreenUtils.getScreenHeight(activity)
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(activity.resources, resId, options)
        val width = options.outWidth
        val height = options.outHeight
        // Both ratios come from integer division. An image smaller than the screen in both
        // directions gets 2, as does one whose ratios are equal or whose smaller ratio is 1 or
        // less. Otherwise the larger ratio wins, e.g. 4000×2000 on a 1000×1000 screen gives 4.
        val inSampleSize = if (width < reqWidth && height < reqHeight) {
            2
        } else {
            var widthRatio = width / reqWidth
            val heightRatio = height / reqHeight
            if (widthRatio > heightRatio && heightRatio > 1) {
                widthRatio
            } else if (heightRatio > widthRatio && widthRatio > 1) {
                heightRatio
            } else {
                2
            }
        }

        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false
        options.inSampleSize = inSampleSize
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565
        return BitmapFactory.decodeResource(activity.resources, resId, options)
    }

}
