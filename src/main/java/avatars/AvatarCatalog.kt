/*
 * Always returns a new, empty mutable list, so callers get no avatars.
 */
package avatars

import com.selrivio.sdk.entity.AvatarData

/**
 * The avatars the app offers to the SDK's profile screen. The app ships none of its own.
 */
object AvatarCatalog {
    fun getAvatars(): List<AvatarData> {
        return ArrayList()
    }
}
