// Stand-in: the LaunchDarkly Android client (com.launchdarkly:launchdarkly-android-client-sdk 3.x is not
// served here). Only the members the app calls: init/get, the variation calls, identify, flush, the
// all-flags and status listeners. Flags are polled once per init, identify and PollingUpdater broadcast
// from the config's poll URI (an http(s) server answering GET /msdk/evalx/users/{base64url user} with
// {"flag-key":{"value":...,"variation":0,"version":1}}), or read from a flags file when the URI is a
// file path; LDUser, LDValue and EvaluationDetail are the served launchdarkly-java-sdk-common ones.
package com.launchdarkly.sdk.android

import android.app.Application
import android.util.Base64
import com.google.gson.JsonParser
import com.launchdarkly.sdk.EvaluationDetail
import com.launchdarkly.sdk.EvaluationReason
import com.launchdarkly.sdk.LDUser
import com.launchdarkly.sdk.LDValue
import com.launchdarkly.sdk.json.JsonSerialization
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Future

class LDClient private constructor(private val config: LDConfig, private var user: LDUser) {
    private val flags = mutableMapOf<String, LDValue>()
    private val allFlagsListeners = CopyOnWriteArrayList<LDAllFlagsListener>()
    private val statusListeners = CopyOnWriteArrayList<LDStatusListener>()

    /** The last poll's failure, if it failed. */
    val connectionInformation = ConnectionInformation()

    fun stringVariationDetail(key: String, fallback: String): EvaluationDetail<String> {
        // A flag that is present but has another type also gives FLAG_NOT_FOUND in this stub; the
        // real Android client reports a WRONG_TYPE error for that case.
        val value = flags[key]?.takeIf { it.isString } ?: return notFound(key, fallback)
        // This stub reports variation 0 and a fallthrough reason for every flag and ignores the
        // payload's variation field, whereas the real client passes on the variation and reason it
        // received.
        return EvaluationDetail.fromValue(value.stringValue(), 0, EvaluationReason.fallthrough())
    }

    fun boolVariationDetail(key: String, fallback: Boolean): EvaluationDetail<Boolean> {
        val value = flags[key]?.takeIf { it.type == com.launchdarkly.sdk.LDValueType.BOOLEAN } ?: return notFound(key, fallback)
        return EvaluationDetail.fromValue(value.booleanValue(), 0, EvaluationReason.fallthrough())
    }

    fun boolVariation(key: String, fallback: Boolean): Boolean = boolVariationDetail(key, fallback).value

    fun jsonValueVariationDetail(key: String, fallback: LDValue): EvaluationDetail<LDValue> {
        val value = flags[key] ?: return notFound(key, fallback)
        return EvaluationDetail.fromValue(value, 0, EvaluationReason.fallthrough())
    }

    private fun <T> notFound(key: String, fallback: T): EvaluationDetail<T> =
        EvaluationDetail.fromValue(fallback, EvaluationDetail.NO_VARIATION, EvaluationReason.error(EvaluationReason.ErrorKind.FLAG_NOT_FOUND))
            .also { LDConfig.LOG.w("Unknown feature flag \"%s\"; returning default value", key) }

    /**
     * The returned future is already done, after a synchronous poll; the real client's identify
     * future completes only when its flag fetch does.
     */
    fun identify(newUser: LDUser): Future<Void?> {
        user = newUser
        poll()
        return CompletableFuture.completedFuture(null)
    }

    fun registerAllFlagsListener(listener: LDAllFlagsListener) { allFlagsListeners += listener }

    fun unregisterAllFlagsListener(listener: LDAllFlagsListener) { allFlagsListeners -= listener }

    fun registerStatusListener(listener: LDStatusListener) { statusListeners += listener }

    fun unregisterStatusListener(listener: LDStatusListener) { statusListeners -= listener }

    /** Nothing is queued here: events are not sent. */
    fun flush() {}

    internal fun poll() {
        try {
            val json = readFlags()
            val parsed = JsonParser.parseString(json).asJsonObject.entrySet().associate { (key, flag) ->
                key to JsonSerialization.deserialize(flag.asJsonObject.get("value").toString(), LDValue::class.java)
            }
            flags.clear()
            flags.putAll(parsed)
            connectionInformation.lastFailure = null
            statusListeners.forEach { it.onConnectionModeChanged(connectionInformation) }
            allFlagsListeners.forEach { it.onChange(parsed.keys.toList()) }
        } catch (e: LDFailure) {
            failed(e)
        } catch (e: Exception) {
            failed(LDFailure("Network failure polling flags", e, LDFailure.FailureType.NETWORK_FAILURE))
        }
    }

    private fun failed(failure: LDFailure) {
        LDConfig.LOG.e(failure, "Error polling flags")
        connectionInformation.lastFailure = failure
        statusListeners.forEach { it.onInternalFailure(failure) }
    }

    private fun readFlags(): String {
        val uri = config.pollUri
        if (uri.scheme != "http" && uri.scheme != "https") return File(uri.path!!).readText()
        val userJson = JsonSerialization.serialize(user)
        val encoded = Base64.encodeToString(userJson.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        val connection = URL("${uri.toString().trimEnd('/')}/msdk/evalx/users/$encoded").openConnection() as HttpURLConnection
        connection.connectTimeout = config.connectionTimeoutMillis
        connection.readTimeout = config.connectionTimeoutMillis
        connection.setRequestProperty("Authorization", "api_key " + config.mobileKeys["default"])
        try {
            val code = connection.responseCode
            if (code != 200) throw LDInvalidResponseCodeFailure("Unexpected response when polling flags", null, code, code >= 500)
            return connection.inputStream.bufferedReader().readText()
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        private val instances = mutableMapOf<String, LDClient>()

        /** Builds the client for the default mobile key and polls its flags before returning. */
        @JvmStatic
        fun init(application: Application, config: LDConfig, user: LDUser): Future<LDClient> {
            val client = LDClient(config, user)
            synchronized(instances) { instances["default"] = client }
            client.poll()
            return CompletableFuture.completedFuture(client)
        }

        /** The client for the default mobile key, once init has run. */
        @JvmStatic
        fun get(): LDClient = synchronized(instances) { instances["default"] } ?: throw LaunchDarklyException("LDClient.get() was called before init()!")

        internal fun all(): List<LDClient> = synchronized(instances) { instances.values.toList() }
    }
}

class LaunchDarklyException(message: String) : Exception(message)
