package com.solmelia.api.gateway

import com.solmelia.api.dataobjects.BrainboardUpdate
import com.solmelia.api.dataobjects.ConsoleAppsUpdates
import com.solmelia.api.dataobjects.JiraRequestObject
import com.solmelia.api.dataobjects.JiraResponseObject
import com.solmelia.api.dataobjects.SystemUpdate
import com.solmelia.api.dataobjects.TvTunerUpdate
import com.solmelia.api.dataobjects.ZendeskRequestObject
import com.solmelia.api.dataobjects.ZendeskResponseObject

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Interface which maps the gateway API calls.
 */
interface IfitGatewayApi {
    /**
     * Retrofit suspend functions return the parsed body on success and throw on HTTP errors or
     * network failures. They do not return null, so callers wrap them the way createZendeskRequest
     * does. Each {id} or {key} value fills its path segment and is URL-encoded by Retrofit. Update
     * endpoints are marked Bearer and proxy-service endpoints Basic.
     */
    companion object {
        /**
         * This compile-time constant is read as IfitGatewayApi.defaultValue.
         */
        const val defaultValue = 0
    }
    /**
     * App Update Endpoint
     */
    @GET("/wolf-updates/app/{id}")
    @Headers("Authorization: Bearer")
    suspend fun fetchAppUpdate(@Path("id") id: String): ConsoleAppsUpdates.AppUpdate

    /**
     * System Update Endpoint
     */
    @GET("/wolf-updates/android/{id}")
    @Headers("Authorization: Bearer")
    suspend fun fetchSystemUpdate(@Path("id") id: String): SystemUpdate

    /**
     * System Update Endpoint
     *
     * @return List of system updates
     */
    @GET("/wolf-updates/android")
    @Headers("Authorization: Bearer")
    suspend fun fetchSystemUpdates(): List<SystemUpdate>

    /**
     * Tv Tuner Update Endpoint
     */
    @GET("/wolf-updates/tv-tuner/{id}")
    @Headers("Authorization: Bearer")
    suspend fun fetchTvTunerUpdate(@Path("id") id: String): TvTunerUpdate

    /**
     * Brainboard Update Endpoint
     */
    @GET("/wolf-updates/brainboard/{id}")
    @Headers("Authorization: Bearer")
    suspend fun fetchBrainboardUpdate(@Path("id") id: String): BrainboardUpdate

    /**
     * Proxy Service API Call
     *
     * @return String of url
     */
    @GET("/proxy-service/v1/get-upload-url/{key}")
    @Headers("Authorization: Basic")
    suspend fun getUploadUrl(@Path("key") key: String): String

    /**
     * Proxy Service API Call
     *
     * @return JiraResponseObject Data Class
     */
    @POST("/proxy-service/v1/create-jira-ticket")
    @Headers("Authorization: Basic")
    suspend fun createJiraTicket(@Body jiraRequestObject: JiraRequestObject): JiraResponseObject

    /**
     * Proxy Service API Call
     *
     * @return ZendeskResponseObject Data Class
     */
    @POST("/proxy-service/v1/create-zendesk-request")
    @Headers("Authorization: Basic")
    suspend fun createZendeskRequest(@Body zendeskRequestObject: ZendeskRequestObject): ZendeskResponseObject
}
