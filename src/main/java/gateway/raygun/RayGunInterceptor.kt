package gateway.raygun

import com.solmelia.eru.services.RayGunService
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/** Sends a request's failure (an I/O error or an HTTP error status) to Raygun, then passes it on. */
class RayGunInterceptor(private val raygunService: RayGunService) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            // Only the url goes with an I/O failure, tagged "api".
            raygunService.sendException(e, listOf("api"), mapOf("url" to request.url.toString()))
            // The exception is rethrown, so the caller still sees the failure after it is
            // reported.
            throw e
        }
        // Error statuses are reported but the response is still returned. The url is given only in
        // the message here.
        if (!response.isSuccessful) {
            raygunService.sendException(IOException("HTTP ${response.code} for ${request.method} ${request.url}"), listOf("api"))
        }
        return response
    }
}
