/*
 * Builds the HTTP stack that reaches an update endpoint and a gateway endpoint for one
 * environment, and rebuilds it whenever configure is called. configure derives Basic credentials
 * from the environment's client ids and secrets. It builds one shared OkHttp client with auth,
 * optional application-id and error-reporting interceptors. It then creates the two Retrofit APIs
 * and one service per definition over that client. Services are stored by interface class for
 * getService, and each reconfigure replaces them all before switching environment.
 */
package gateway.client

import android.util.Base64
import app.util.GsonProvider
import com.solmelia.api.gateway.IfitGatewayApi
import com.solmelia.eru.services.RayGunService
import environment.BaseEnvironment
import interceptors.AuthInterceptor
import interceptors.MoesifApplicationIdInterceptor
import gateway.raygun.RayGunInterceptor
import gateway.services.AppsServiceDefinition
import gateway.services.FirmwareServiceDefinition
import gateway.services.GatewayServiceDefinition
import gateway.services.ServiceDefinition
import gateway.services.UpdatesServiceDefinition
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.Semaphore

open class GatewayClient(
    initialEnvironment: BaseEnvironment,
    val raygunService: RayGunService,
    isNavilink: Boolean,
    private val useProxy: Boolean = false
) : ApiService {
    /**
     * Assigned in init and again as the last step of configure, so if configure throws partway the
     * previous environment stays recorded.
     */
    final override var environment: BaseEnvironment
        private set

    /** The gateway token for Bearer requests; none is fetched in this build, so it stays empty. */
    var authToken: String = ""

    /** Asks the gateway for debug-level logs of this client's requests. */
    var debugLogging: Boolean = false

    var label: String = ""

    private lateinit var _clientId: String
    private lateinit var _clientSecret: String
    private lateinit var _proxyClientId: String
    private lateinit var _proxyClientSecret: String
    /**
     * Base64 of "clientId:clientSecret" without line breaks, so it fits in one header; for id "a"
     * and secret "b" it is "YTpi".
     */
    lateinit var basicAuth: String
        private set
    lateinit var proxyBasicAuth: String
        private set
    private lateinit var _client: OkHttpClient
    override lateinit var userInitiated: UpdateApi
    override lateinit var gatewayApi: IfitGatewayApi
    /**
     * One permit, so a second acquire blocks until the holder releases.
     */
    val lock = Semaphore(1)
    /**
     * The update API converts with this Gson, while the gateway API uses the null-aware variant
     * below.
     */
    private val apiGson = GsonProvider.snakeCaseGson
    private val gatewayApiGson = GsonProvider.snakeCaseNullsGson

    /**
     * Declared before init so it is already built when init calls configure; moving init above it
     * would make configure iterate an uninitialized list.
     */
    private val serviceDefinitions: List<ServiceDefinition> =
        listOf(
            UpdatesServiceDefinition(),
            FirmwareServiceDefinition(),
            GatewayServiceDefinition(this),
            AppsServiceDefinition()
        )

    private val services: MutableMap<Class<*>, Any> = mutableMapOf()

    init {
        this.environment = initialEnvironment

        configure(initialEnvironment)
    }

    /**
     * The unchecked cast holds because configure stores, under each class key, the object Retrofit
     * created for that same class; an unregistered class throws instead of returning null.
     */
    @Suppress("unchecked cast")
    override fun <T : Any> getService(serviceClass: Class<T>): T {
        if (!services.containsKey(serviceClass)) {
            throw Exception("Service of type ${serviceClass.name} not found")
        }

        return services[serviceClass] as T
    }

    fun configure(environment: BaseEnvironment) {
        this._clientId = environment.clientId
        this._clientSecret = environment.clientSecret
        this._proxyClientId = environment.proxyClientId
        this._proxyClientSecret = environment.proxyClientSecret
        this.basicAuth = Base64.encodeToString(
            "$_clientId:$_clientSecret".toByteArray(Charsets.UTF_8),
            Base64.NO_WRAP
        )
        this.proxyBasicAuth = Base64.encodeToString(
            "$_proxyClientId:$_proxyClientSecret".toByteArray(Charsets.UTF_8),
            Base64.NO_WRAP
        )

        var endpointToUse = environment.endpoint()
        var gatewayEndpointToUse = environment.gatewayEndpoint()
        // Proxy mode swaps both endpoints together, so the update and gateway calls never mix
        // proxied and direct hosts.
        if (useProxy) {
            endpointToUse = environment.proxyEndpoint()
            gatewayEndpointToUse = environment.proxyGatewayEndpoint()
        }

        val configBuilder = OkHttpClient.Builder()
        val gatewayInterceptor = AuthInterceptor(this)
        // OkHttp runs application interceptors in the order added: auth first, then the
        // application id, then error reporting.
        configBuilder.interceptors().add(gatewayInterceptor)

        if (useProxy) {
            val moesifInterceptor = MoesifApplicationIdInterceptor(environment.applicationId())
            configBuilder.interceptors().add(moesifInterceptor)
        }

        configBuilder.interceptors().add(RayGunInterceptor(raygunService))
        this._client = configBuilder.build()

        val updateRetrofitBuilder = Retrofit.Builder()
        updateRetrofitBuilder.client(this._client)
        updateRetrofitBuilder.baseUrl(endpointToUse)
        updateRetrofitBuilder.addConverterFactory(GsonConverterFactory.create(this.apiGson))
        this.userInitiated = updateRetrofitBuilder.build().create(UpdateApi::class.java)

        val gatewayRetrofitBuilder = Retrofit.Builder()
        gatewayRetrofitBuilder.client(this._client)
        gatewayRetrofitBuilder.baseUrl(gatewayEndpointToUse)
        gatewayRetrofitBuilder.addConverterFactory(GsonConverterFactory.create(this.gatewayApiGson))
        this.gatewayApi = gatewayRetrofitBuilder.build().create(IfitGatewayApi::class.java)

        // Cleared first so the map holds only services built for the environment now being
        // applied.
        this.services.clear()
        this.serviceDefinitions.forEach { serviceDefinition ->
            val serviceClass = serviceDefinition.serviceClass
            // Each definition derives its own builder from the shared client, so its client can
            // add settings that only that service sees.
            val clientConfigBuilder = serviceDefinition.clientConfigBuilder(this._client)
            val client = clientConfigBuilder.build()
            val serviceRetrofitBuilder = Retrofit.Builder()
            serviceRetrofitBuilder.client(client)
            // Every definition service uses the gateway endpoint, never the update endpoint.
            serviceRetrofitBuilder.baseUrl(gatewayEndpointToUse)
            serviceRetrofitBuilder.addConverterFactory(
                GsonConverterFactory.create(
                    serviceDefinition.gson
                )
            )
            val service = serviceRetrofitBuilder.build().create(serviceClass)
            this.services[serviceClass] = service
        }

        this.environment = environment
    }
}
