/*
 * Rewrites the session's clip list to apply playback effects: freeze, speed change or replay,
 * chosen by the effect id. Speed changes split the clip under the target time twice and set a new
 * speed on the middle piece. A freeze splits once and inserts a one-unit copy at the split point.
 * A replay runs the speed path on the replay range, then uses a callback to restore that piece's
 * original speed and insert the sped copy after the effect start. No entity is produced;
 * createEntity returns an empty one.
 */
package com.tencent.icreate.render.assembly

import android.util.Log
import com.tencent.icreate.render.ICreateKit
import com.tencent.icreate.render.ext.msToUs
import com.tencent.icreate.render.model.EffectData
import com.tencent.tavcut.core.render.builder.light.model.ClipSource
import com.tencent.tavcut.core.session.ICutSession
import org.light.lightAssetKit.Entity

class PlayEffectAssembly(
    iCutSession: ICutSession, effectData: EffectData
) : EffectAssembly(iCutSession, effectData) {

    companion object {
        private const val TAG = "PlayEffectAssembly"
    }

    /**
     * Times are converted from milliseconds to microseconds once, when the object is built.
     */
    private val startUs = effectData.start.msToUs()
    private val replayStartUs = effectData.replayStart.msToUs()
    private val speed = effectData.speed
    private val durationUs = effectData.duration.msToUs()

    override fun createEntity(): Entity {
        return Entity()
    }

    override fun handleEntity() {
        // Any id other than "0", "1" or "3" leaves the clips untouched.
        when (effectData.id) {
            "0", "1" -> handleSpeed(effectData.id, startUs, durationUs, speed)

            "3" -> handleReplay()
        }
    }

    private fun handleSpeed(id: String?,
                            targetUs: Long,
                            durationUs: Long,
                            speed: Float,
                            callback: ((ClipSource?, originSpeed: Float?, newIndex: Int) -> Unit)? = null) {
        // Id "0", or a speed of 0, becomes a freeze, so a zero speed never reaches the
        // multiplication below.
        if (id == "0" || speed == 0f) {
            handleFreeze(targetUs, durationUs, callback)
            return
        }
        // For example, 1,000,000 us at speed 2.0 gives 2,000,000.
        val newDuration = (durationUs * speed).toLong()
        val (targetIndex, innerOffset) = findSourceIndexByTime(targetUs) ?: return
        // The speed is read before any split so that the callback receives the clip's speed from
        // before the change.
        val originSpeed = getTargetClip(targetIndex)?.speed
        val clipOperator = iCutSession.getClipSourceOperator()
        //目标片段后约束原有片段duration
        clipOperator.splitSource(targetIndex, innerOffset)
        //目标片段后新增片段
        val newIndex = targetIndex + 1
        // The second split ends the new piece at innerOffset + newDuration, so only that piece
        // gets the new speed and volume.
        clipOperator.splitSource(newIndex, innerOffset + newDuration)
        clipOperator.adjustSourceSpeed(newIndex, speed)
        adjustSpeedClipVolume(newIndex)
        callback?.invoke(getTargetClip(newIndex), originSpeed, newIndex)
    }

    private fun handleFreeze(targetUs: Long, durationUs: Long, callback: ((ClipSource?, originSpeed: Float?, newIndex: Int) -> Unit)? = null) {
        val (targetIndex, innerOffset) = findSourceIndexByTime(targetUs) ?: return
        //记录原有片段
        val originClip = getTargetClip(targetIndex)
        val originSourceTemp = iCutSession.getClipSourceOperator().splitSource(targetIndex, innerOffset)
        // For example, a durationUs of 2,000,000 gives a speed of 5.0E-7 for the inserted one-unit
        // clip.
        val copySpeed = (1.0 / durationUs.toFloat()).toFloat()
        //添加新建的片段
        val originSource = originSourceTemp?.copy(duration = 1, speed = copySpeed, originVolume = 0f, startOffset = innerOffset)
        originSource?.let {
            iCutSession.getClipSourceOperator().addSource(targetIndex + 1, arrayListOf(it))
            callback?.invoke(it, originClip?.speed, targetIndex + 1)
        }
    }

    private fun handleReplay() {
        // The callback receives the sped-up piece after its speed and volume have been changed.
        handleSpeed("3", replayStartUs, durationUs, speed) { originSource, originSpeed, newIndex ->
            originSource?.let {
                //修改speed
                val speed =  originSpeed ?: 1.0f
                // Puts the original speed (1.0 if unknown) back on the piece at newIndex. The sped
                // copy, originSource, is then inserted again after the effect start.
                val copySource = it.copy(speed = speed)
                copySource?.let {
                    iCutSession.getClipSourceOperator().replaceSource(newIndex, copySource)
                    // The lookup happens after the earlier splits, so it resolves against the
                    // updated clip list.
                    findSourceIndexByTime(startUs)?.let {
                        iCutSession.getClipSourceOperator().splitSource(it.first, it.second)
                        //在原片段之后，添加一段被回放的视频
                        iCutSession.getClipSourceOperator().addSource(it.first + 1, arrayListOf(originSource))
                    }
                }
            }
        }

    }


    private fun adjustSpeedClipVolume(index: Int) {
        // The volume changes only when the render strategy asks for it.
        if (!ICreateKit.renderStrategy().needAdjustPlayEffectVolume()) return

        val volume = ICreateKit.renderStrategy().playEffectVolume()
        iCutSession.getClipSourceOperator().setOriginVolumeForClip(index, volume)
        Log.d(TAG, "Change clip's volume at index:$index into $volume")
    }
}
