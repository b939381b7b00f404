/*
 * Declares the Retrofit GET calls for system, apps, brainboard and TV tuner updates, each a
 * suspend function returning the parsed data object. GET, Headers, Path and Query are imported
 * under short aliases. Every method carries the same Authorization: Bearer marker header, which
 * AuthInterceptor removes and replaces with the client's token.
 */
package app.updates.api

import com.solmelia.api.dataobjects.BrainboardUpdate
import com.solmelia.api.dataobjects.ConsoleAppsUpdates
import com.solmelia.api.dataobjects.SystemUpdate
import com.solmelia.api.dataobjects.TvTunerUpdate
import retrofit2.http.GET as f_2
import retrofit2.http.Headers as k_2
import retrofit2.http.Path as s_2
import retrofit2.http.Query as t_2

interface UpdateService {
    /**
     * Both path values fill the URL template, so userKey abc and baseVersion 1.2 request
     * /wolf-updates/user/abc/android/1.2.
     */
    @k_2("Authorization: Bearer")
    @f_2("/wolf-updates/user/{userKey}/android/{baseVersion}")
    suspend fun getAndroidSystemUpdate(
        @s_2("userKey") ldUserKey: String,
        @s_2("baseVersion") baseVersion: String
    ): SystemUpdate

    /**
     * encoded = true sends versions as given without percent-encoding, so the caller must pass an
     * already URL-safe string.
     */
    @k_2("Authorization: Bearer")
    @f_2("/wolf-updates/get-update-version/apps")
    suspend fun getAppsUpdateVersions(
        @t_2(value = "versions", encoded = true) appsVersions: String
    ): ConsoleAppsUpdates.InfoContainer

    @k_2("Authorization: Bearer")
    @f_2("/wolf-updates/get-update-version/android/{baseVersion}")
    suspend fun getAndroidUpdateVersion(
        @s_2("baseVersion") baseVersion: String
    ): SystemUpdate

    @k_2("Authorization: Bearer")
    @f_2("/wolf-updates/user/{userKey}/brainboard/{softwareNumber}")
    suspend fun getBrainboardUpdate(
        @s_2("userKey") ldUserKey: String,
        @s_2("softwareNumber") softwareNumber: Int
    ): BrainboardUpdate

    /**
     * Query values are appended, e.g. ?isDomestic=true&version=2.0 for true and 2.0.
     */
    @k_2("Authorization: Bearer")
    @f_2("/wolf-updates/get-update-version/tv-tuner")
    suspend fun getTvTunerUpdateVersion(
        @t_2("isDomestic") isDomestic: Boolean,
        @t_2("version") version: String
    ): TvTunerUpdate

    @k_2("Authorization: Bearer")
    @f_2("/wolf-updates/user/{userKey}/tv-tuner/{softwareNumber}")
    suspend fun getTvTunerUpdate(
        @s_2("userKey") ldUserKey: String,
        @s_2("softwareNumber") softwareNumber: Int
    ): TvTunerUpdate

    @k_2("Authorization: Bearer")
    @f_2("/wolf-updates/get-update-version/brainboard/{softwareNumber}/{version}")
    suspend fun getBrainboardUpdateVersion(
        @s_2("softwareNumber") softwareNumber: Int,
        @s_2("version") version: String
    ): BrainboardUpdate

    @k_2("Authorization: Bearer")
    @f_2("/wolf-updates/user/{userKey}/apps")
    suspend fun getUserAppsUpdates(
        @s_2("userKey") ldUserKey: String,
        @t_2("softwareNumber") softwareNumber: Int
    ): ConsoleAppsUpdates.InfoContainer
}
