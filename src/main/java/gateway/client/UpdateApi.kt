/*
 * Retrofit interface for the update endpoint: three suspend GETs return firmware, console-app and
 * brainboard update descriptors by version string or software number. The client built in
 * GatewayClient.configure supplies the base URL, Gson converter and interceptors.
 */
package gateway.client

import com.solmelia.api.dataobjects.BrainboardUpdate
import com.solmelia.api.dataobjects.ConsoleAppsUpdates
import com.solmelia.api.dataobjects.SystemUpdate
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path

interface UpdateApi {

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }

    /**
     * Paths start with a slash, so Retrofit resolves them against the host and drops any path in
     * the base URL; the version is URL-encoded into the path.
     */
    @Headers("Authorization: Basic")
    @GET("/v1/android_firmware_update/{version}")
    suspend fun getFirmwareUpdate(@Path("version") version: String): SystemUpdate

    @Headers("Authorization: Basic")
    @GET("/v1/console-apps-updates/{softwareNumber}")
    suspend fun getConsoleAppsUpdates(
        @Path("softwareNumber") softwareNumber: Int
    ): ConsoleAppsUpdates

    @Headers("Authorization: Basic")
    @GET("/v1/brainboard-updates/{softwareNumber}")
    suspend fun getBrainboardUpdate(
        @Path("softwareNumber") softwareNumber: Int
    ): BrainboardUpdate
}
