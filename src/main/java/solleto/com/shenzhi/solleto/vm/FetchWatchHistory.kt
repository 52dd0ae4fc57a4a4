package solleto.com.shenzhi.solleto.vm

import okhttp3.RequestBody

/**
 * Takes a ready RequestBody, so the caller builds it. No NetUtils conversion happens here.
 */
suspend fun UserViewModel.fetchWatchHistory(body: RequestBody) = repository.getWatchHistory(body)
