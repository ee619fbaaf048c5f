/*
 * Converts ZPlanAction values into a two-track animation group, and builds ZPlanAction values by
 * fetching face and body data from ZPlanAvatarService. The two fetch methods fill an action with
 * each half's fetched result, the url of its first file, and whether either half was downloaded.
 * trackGroupWithAnimations then loads each action's face and body glTF paths through
 * FilamentViewerV2.
 */
package com.tencent.filament.zplan.animation

import com.tencent.filament.zplan.avatar.model.EnumUserGender
import com.tencent.filament.zplan.engine.FilamentViewerV2
import com.tencent.filament.zplanservice.download.ZPlanAvatarService
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

object FilamentAnimationHelper {

    fun trackGroupWithAnimations(
        animations: Array<ZPlanAction>,
        viewerV2: FilamentViewerV2?
    ): FilamentAnimationTrackGroup? {
        // Without a viewer nothing can be loaded, so the caller gets null rather than an empty
        // group.
        if (viewerV2 == null) return null

        val group = FilamentAnimationTrackGroup()
        val faceTrack = FilamentAnimationTrack()
        val bodyTrack = FilamentAnimationTrack()

        // Only the first animation of each loaded glTF is kept, and a path that yields none adds
        // nothing, so the face and body tracks can differ in count and length.
        for (action in animations) {
            val face = viewerV2.loadAnimation(action.faceAnimationGltfPath)
            if (face.isNotEmpty()) {
                faceTrack.add(face.first())
            }

            val body = viewerV2.loadAnimation(action.bodyAnimationGltfPath)
            if (body.isNotEmpty()) {
                bodyTrack.add(body.first())
            }
        }

        // The face track goes in first, so getTracks() returns it at index 0 and the body track at
        // index 1.
        group.add(faceTrack)
        group.add(bodyTrack)

        return group
    }

    suspend fun fetchIdActionWithService(
        avatarService: ZPlanAvatarService,
        gender: EnumUserGender,
        actionId: Long
    ) = coroutineScope {
        // Both fetches start before either is awaited, so they run concurrently, and a failure in
        // one cancels the other through coroutineScope.
        val facePathDeferred = async {
            avatarService.fetchFaceAction(actionId, gender.value)
        }
        val bodyPathDeferred = async {
            avatarService.fetchBodyAction(actionId, gender.value)
        }
        val faceInfo = facePathDeferred.await()
        val bodyInfo = bodyPathDeferred.await()
        ZPlanAction(
            faceInfo.result,
            bodyInfo.result,
            faceInfo.allFiles.firstOrNull()?.url ?: "",
            bodyInfo.allFiles.firstOrNull()?.url ?: ""
        ).also { cb ->
            cb.setDownloadFromNet(faceInfo.isDownload || bodyInfo.isDownload)
        }
    }

    suspend fun fetchPathActionWithService(
        avatarService: ZPlanAvatarService,
        facePath: String,
        bodyPath: String
    ) = coroutineScope {
        // An empty path skips its fetch, leaving that half with empty strings and counting it as
        // not downloaded.
        val facePathDeferred = if (facePath.isEmpty()) null else async {
            avatarService.fetchAction(facePath)
        }
        val bodyPathDeferred = if (bodyPath.isEmpty()) null else async {
            avatarService.fetchAction(bodyPath)
        }
        val faceInfo = facePathDeferred?.await()
        val bodyInfo = bodyPathDeferred?.await()
        ZPlanAction(
            faceInfo?.result ?: "",
            bodyInfo?.result ?: "",
            faceInfo?.allFiles?.firstOrNull()?.url ?: "",
            bodyInfo?.allFiles?.firstOrNull()?.url ?: ""
        ).also { cb ->
            cb.setDownloadFromNet(faceInfo?.isDownload ?: false || bodyInfo?.isDownload ?: false)
        }
    }
}
