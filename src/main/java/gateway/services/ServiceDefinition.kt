package gateway.services

import app.updates.api.UpdateService
import app.util.GsonProvider
import com.google.gson.Gson
import gateway.client.GatewayClient
import okhttp3.OkHttpClient

/**
 * One Retrofit service GatewayClient builds against the gateway: its interface, the HTTP client it
 * derives from the shared one, and the Gson for its bodies.
 */
interface ServiceDefinition {
    /**
     * The Retrofit interface GatewayClient builds for this service; FirmwareService and
     * AppsService declare no calls.
     */
    val serviceClass: Class<*>
    /**
     * Snake-case Gson unless a definition overrides it, as the gateway one does to keep nulls.
     */
    val gson: Gson get() = GsonProvider.snakeCaseGson

    /**
     * newBuilder shares the base client's connection pool and dispatcher; override it to add
     * settings for one service only.
     */
    fun clientConfigBuilder(client: OkHttpClient): OkHttpClient.Builder = client.newBuilder()
}

/** The update-version and user update calls (app.updates.api.UpdateService). */
class UpdatesServiceDefinition : ServiceDefinition {
    override val serviceClass: Class<*> = UpdateService::class.java
}

/** Firmware: no Retrofit interface of its own in this app; it builds nothing. */
class FirmwareServiceDefinition : ServiceDefinition {
    override val serviceClass: Class<*> = FirmwareService::class.java
}

/** The gateway calls, with the gateway's Gson (nulls kept) and the client's own debug logging. */
class GatewayServiceDefinition(private val client: GatewayClient) : ServiceDefinition {
    override val serviceClass: Class<*> = com.solmelia.api.gateway.IfitGatewayApi::class.java
    override val gson: Gson get() = GsonProvider.snakeCaseNullsGson
}

/** Apps: no Retrofit interface of its own in this app. */
class AppsServiceDefinition : ServiceDefinition {
    override val serviceClass: Class<*> = AppsService::class.java
}

/** Placeholders for services with no calls in this app. */
interface FirmwareService
interface AppsService
