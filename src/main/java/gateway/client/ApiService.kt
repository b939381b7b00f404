package gateway.client

import com.solmelia.api.gateway.IfitGatewayApi
import environment.BaseEnvironment

/**
 * The app's HTTP clients (GatewayClient) for the environment in use: the api server's update calls,
 * the gateway calls and the gateway services by their Retrofit interface.
 */
interface ApiService {
    val environment: BaseEnvironment
    val userInitiated: UpdateApi
    val gatewayApi: IfitGatewayApi

    /** The service registered for exactly this interface; throws when there is none. */
    fun <T : Any> getService(serviceClass: Class<T>): T
}

/**
 * This asks for exactly T's class, so a service registered under another interface is not found.
 */
inline fun <reified T : Any> ApiService.getService(): T = getService(T::class.java)
