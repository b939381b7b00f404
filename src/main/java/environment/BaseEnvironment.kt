package environment

import com.segment.analytics.Middleware

/**
 * One server environment (Prod or Test): the API, gateway and proxy addresses and the credentials
 * for them. The credentials are stripped from this build, so they are empty strings.
 */
abstract class BaseEnvironment(
    val clientId: String,
    val clientSecret: String,
    val proxyClientId: String,
    val proxyClientSecret: String,
) {
    abstract fun getApiUrl(): String
    abstract fun getGatewayUrl(): String
    abstract fun getProxyUrl(): String
    /**
     * Only proxyGatewayEndpoint reads this, and the override replaces it too.
     */
    abstract fun getMoesifGatewayUrl(): String
    abstract fun getSdkKey(): String
    abstract fun getEnvironmentName(): String
    abstract fun getGatewayKey(): String

    /** The Segment write key is the environment's SDK key. */
    open val analyticsWriteKey: String get() = getSdkKey()

    /** Blank: the Segment client is then tagged with its write key. */
    open val analyticsTag: String get() = ""

    /** Source middlewares the Segment client runs each event through, none by default. */
    open val analyticsMiddlewares: List<Middleware> get() = emptyList()

    /**
     * The one setting that points this environment at other servers, e.g. the stand-in update
     * server on this machine: the system property eru.server.<environment name in lower case>
     * (eru.server.prod, eru.server.test) holds a base URL that then replaces the api, gateway and
     * proxy URLs. Unset, the environment's own URLs are used.
     */
    fun serverOverride(): String? = System.getProperty("eru.server." + getEnvironmentName().lowercase())?.takeIf { it.isNotBlank() }

    /**
     * Each endpoint prefers the override, so one property moves all four addresses, and a blank
     * value counts as unset. For example, with eru.server.test set, a Test environment's endpoint,
     * gatewayEndpoint, proxyEndpoint and proxyGatewayEndpoint all return that value.
     */
    fun endpoint() = serverOverride() ?: getApiUrl()
    fun gatewayEndpoint() = serverOverride() ?: getGatewayUrl()
    fun proxyEndpoint() = serverOverride() ?: getProxyUrl()
    fun proxyGatewayEndpoint() = serverOverride() ?: getMoesifGatewayUrl()
    /** The Moesif application id is stripped from this build too. */
    open fun applicationId(): String = ""
    /**
     * baseUrl is the api endpoint, override included.
     */
    fun baseUrl() = endpoint()
}
