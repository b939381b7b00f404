/*
 * Adds headers to each outgoing request in one of two modes chosen by the constructor. Mode 1 only
 * sets User-Agent from the stored string. Mode 0 throws NoInternetException when no usable network
 * is found, then turns the marker Authorization header into credentials from the stored client and
 * adds a JSON content type and an optional debug log level.
 */
package interceptors

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import app.util.AppContextHolder
import connectivity.NoInternetException
import gateway.client.ApiService
import gateway.client.GatewayClient
import okhttp3.Request

class AuthInterceptor : AbstractInterceptor {

    /**
     * 0 or 1, set once by the constructor used; it decides what value holds and which branch
     * addHeaders takes.
     */
    @JvmField
    val mode: Int

    @JvmField
    val value: Any

    constructor(ifitApi: ApiService) : super() {
        mode = 0
        value = ifitApi
    }

    constructor(userAgent: String) : super() {
        mode = 1
        value = userAgent
    }

    override fun addHeaders(requestBuilder: Request.Builder) {
        if (mode != 0) {
            requestBuilder.header("User-Agent", value as String)
            return
        } else {
            val context = AppContextHolder.appContext
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // On API 23 and above only a Wi-Fi or Ethernet transport counts as connected, so
            // cellular alone throws below.
            val connected = if (Build.VERSION.SDK_INT >= 23) {
                val network = connectivityManager.activeNetwork
                if (network == null) {
                    false
                } else {
                    val capabilities = connectivityManager.getNetworkCapabilities(network)
                    if (capabilities == null) {
                        false
                    } else {
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    }
                }
            } else {
                val networkInfo = connectivityManager.activeNetworkInfo
                networkInfo != null && networkInfo.isConnected
            }

            if (!connected) {
                throw NoInternetException("no internet connection")
            }

            // The marker is read from a throwaway build and removed first, so at most one
            // Authorization header is added; with no marker or an unknown value none is added.
            var authType = requestBuilder.build().header("Authorization")
            requestBuilder.removeHeader("Authorization")
            
            // Both picks Bearer when the token is non-blank and Basic otherwise.
            if (authType == "Both") {
                authType = if ((value as GatewayClient).authToken.isNotBlank()) "Bearer" else "Basic"
            }
            
            if (authType == "Bearer") {
                val client = value as GatewayClient
                val jwt = client.authToken
                // A failed acquire is ignored; the permit is released either way.
                try {
                    client.lock.acquire()
                } catch (e: Throwable) {
                }
                client.lock.release()
                requestBuilder.addHeader("Authorization", "$authType $jwt")
                
            } else if (authType == "Basic") {
                // Basic joins both credentials in one value, e.g. Basic x, Basic y for basicAuth x
                // and proxyBasicAuth y.
                val sb = StringBuilder()
                sb.append("$authType ").append((value as GatewayClient).basicAuth).append(", ")
                sb.append("$authType ").append((value as GatewayClient).proxyBasicAuth)
                requestBuilder.addHeader("Authorization", sb.toString())
            }
            
            requestBuilder.addHeader("Content-Type", "application/json")
            if ((value as GatewayClient).debugLogging) {
                requestBuilder.addHeader("X-Llama-Log-Level", "debug")
            }
        }
    }
}
