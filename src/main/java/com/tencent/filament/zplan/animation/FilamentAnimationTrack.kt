/*
 * Plays a list of animations back to back as one looping sequence. The track duration is the sum
 * of the animation durations. getAnimationAndTime maps an absolute time to one animation and the
 * offset inside it.
 */
package com.tencent.filament.zplan.animation

import org.json.JSONArray
import org.json.JSONObject

class FilamentAnimationTrack {
    private val animationList = arrayListOf<FilamentAnimation>()

    fun add(animation: FilamentAnimation) {
        animationList.add(animation)
    }

    fun getAnimationAndTime(now: Double): Pair<FilamentAnimation?, Double> {
        // With durations 2 and 3, now=7 gives 7%5=2. The first animation leaves 2-2=0, which is
        // not negative, so 2 is subtracted, and the second animation is returned at offset 0.
        var currentTime = now % getDuration()
        var targetAnimation: FilamentAnimation? = null
        // Walk the animations in order until the remaining time falls inside one of them
        for (animation in animationList) {
            val animationTimeLeft = currentTime - animation.duration
            if (animationTimeLeft < 0) {
                targetAnimation = animation
                break
            }
            currentTime -= animation.duration
        }
        return Pair(targetAnimation, currentTime)
    }

    fun getAnimations(): Array<FilamentAnimation> {
        return animationList.toTypedArray()
    }

    fun getDuration(): Double {
        var maxTime: Double = 0.0
        for (a in animationList) {
            maxTime += a.duration
        }
        return maxTime
    }

    fun toJSON(): JSONObject {
        val json = JSONObject()
        val animations = JSONArray()
        for (a in animationList) {
            animations.put(a.toJSON())
        }
        json.put("animations", animations)
        return json
    }

}
