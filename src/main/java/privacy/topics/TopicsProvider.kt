package privacy.topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.java.internal.asListenableFuture
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * The only implementation is private, so instances come only from create.
 */
abstract class TopicsProvider {

    /**
     * Phương thức trừu tượng để lấy Topics một cách bất đồng bộ.
     * Trả về một đối tượng ListenableFuture.
     */
    abstract fun getTopicsAsync(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse>

    /**
     * Đối tượng lồng bên trong (Nested Object) chứa logic khởi tạo.
     * Tương đương với `public static ... create()`
     */
    companion object Companion {
        @JvmStatic
        fun create(context: Context): TopicsProvider? {
            // obtain returns null when the Topics API is unavailable on the device, and create
            // then returns null.
            val topicsManager = TopicsManager.obtain(context)

            return if ( topicsManager != null) {
                PlatformTopicsProvider(topicsManager)
            } else {
                null
            }
        }
    }

    /**
     * Lớp con của TopicsProvider, mở rộng lớp cha.
     * Kế thừa logic lấy Topics và xử lý Future.
     */
    private class PlatformTopicsProvider(
        private val topicsManager: TopicsManager
    ) : TopicsProvider() {

        override fun getTopicsAsync(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse> {
            // Gọi getTopics trong một coroutine và trả kết quả dưới dạng ListenableFuture
            return CoroutineScope(Dispatchers.Main).async {
                topicsManager.getTopics(request)
            }.asListenableFuture()
        }
    }
}
