/*
 * Wraps one of several targets as a parameterless function whose result depends on which
 * constructor built it. invoke() branches on kind: it returns a set or value unchanged, builds an
 * HTTP client configuration for a network host, resolves LocalSettings or UsbManager2 from the
 * Koin root scope, finishes an activity or closes a scope, or yields a certificate list. The
 * certificates property and close() hold the longer branches and can be called directly as well as
 * through invoke().
 */
package app.prefs

import actions.ActionBlock
import androidx.lifecycle.ViewModelStoreOwner
import com.solmelia.eru.activity.UpdateActivity
import com.solmelia.eru.services.LocalSettings
import di.KoinAccess
import firmware.FitPro1Bootloader
import functions.BaseFunction
import http.HttpClientConfig
import interceptors.LoggingInterceptor
import interceptors.LoggingLevel
import logging.Severity
import net.NetworkHost
import scopes.ScopeInstance
import scopes.ScopeListener
import security.CertificateHolder
import store.StoreHolder
import updatecheck.UpdateInfoManager
import usb.UsbManager2
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException

// Each constructor picks the action that invoke() performs, selected by kind.
class ProviderTask private constructor(val kind: Int, val target: Any?) : BaseFunction<Any?>(0), ActionBlock<Any?> {
    /**
     * Kotlin picks the most specific overload, so the Any? constructor (kind 1) only applies when
     * no other matches; a List argument, for example, becomes kind 6, not kind 1.
     */
    constructor(block: ActionBlock<*>) : this(7, block)
    constructor(activity: UpdateActivity) : this(4, activity)
    constructor(value: Any?) : this(1, value)
    constructor(list: List<*>) : this(6, list)
    constructor(set: Set<*>) : this(0, set)
    constructor(host: NetworkHost) : this(2, host)
    constructor(manager: UpdateInfoManager) : this(3, manager)
    constructor(bootloader: FitPro1Bootloader) : this(5, bootloader)
    constructor(connection: CertificateHolder) : this(8, connection)

    /**
     * Meant for kinds 6, 7 and 8; any other kind falls into the else branch, where the cast to
     * CertificateHolder fails unless target is one.
     */
    val certificates: List<*>
        get() = when (kind) {
            6 -> target as List<*>
            // The wrapped block must return a List; an SSLPeerUnverifiedException from it yields
            // an empty list instead of propagating.
            7 -> try {
                (target as ActionBlock<*>).invoke() as List<*>
            } catch (e: SSLPeerUnverifiedException) {
                emptyList<Any>()
            }
            else -> {
                // Throws NullPointerException when the holder has no chain.
                val chain = (target as CertificateHolder).chain!!
                chain.peerCertificates().map { it as X509Certificate }
            }
        }

    fun close() {
        // Kind 4 finishes the activity; every other kind treats target as a ScopeInstance.
        when (kind) {
            4 -> (target as UpdateActivity).finish()
            else -> {
                val scope = target as ScopeInstance
                // Set before listeners run, so onClose callbacks already see the scope as closed.
                scope.closed = true
                if (scope.koin.logger.isEnabled(Severity.DEBUG)) {
                    scope.koin.logger.debug(androidx.activity.result.a_2.a("closing scope:'").append(scope.id).append('\'').toString())
                }
                val iterator = scope.callbacks.iterator()
                while (iterator.hasNext()) {
                    (iterator.next() as ScopeListener).onClose(scope)
                }
                // Emptied after notifying, so a repeated close() notifies no one again.
                scope.callbacks.clear()
                val closedScope = target as ScopeInstance
                val registry = closedScope.koin.scopeRegistry
                val instanceRegistry = registry.koin.instanceRegistry
                val values = (instanceRegistry.h as Map<*, *>).values
                val list = ArrayList<Any?>()
                for (value in values) {}
                val listIterator = list.iterator()
                if (listIterator.hasNext()) {
                    androidx.activity.result.f_2.a(listIterator.next())
                    throw NullPointerException()
                }
                // Unregistered by id only after its listeners have run.
                registry.scopes.remove(closedScope.id)
            }
        }
    }

    override fun invoke(): Any? = when (kind) {
        0 -> target as Set<*>
        1 -> target
        2 -> {
            val host = target as NetworkHost
            val interceptor = LoggingInterceptor()
            interceptor.level = LoggingLevel.BASIC
            val builder = HttpClientConfig.Builder()
            // The logging flag is read on each invoke(), and each call builds a new configuration,
            // with the BASIC interceptor only when the flag is set.
            if (host.loggingEnabled.get()) {
                builder.interceptors.add(interceptor)
            }
            HttpClientConfig(builder)
        }
        // Kinds 3 and 5 resolve from the root scope with no qualifier and no parameters.
        3 -> KoinAccess.get(target as UpdateInfoManager).scopeRegistry.rootScope.get(LocalSettings::class, null, null) as LocalSettings
        4 -> close()
        5 -> KoinAccess.get(target as FitPro1Bootloader).scopeRegistry.rootScope.get(UsbManager2::class, null, null) as UsbManager2
        // Kinds 6 to 8 share the certificates getter.
        6 -> certificates
        7 -> certificates
        8 -> certificates
        9 -> StoreHolder.Companion.from(target as ViewModelStoreOwner)
        else -> close()
    }
}
