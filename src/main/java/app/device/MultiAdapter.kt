/*
 * Stores an integer mode that picks which LaunchDarkly user attribute is read. It also has two
 * separate helpers: one builds an OkHttp certificate chain cleaner, and the other wraps a
 * ViewModelStoreOwner for Koin. The mode is set at construction and read by pickUserValue and a.
 */
package app.device

import android.net.http.X509TrustManagerExtensions
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.DefaultConstructorMarker as ConfigProvider
import app.console.AttachedMachineInfo
import app.console.MinimumConsoleInfo
import app.machine.DeviceSource
import okhttp3.internal.tls.CertificateChainCleaner
import com.launchdarkly.sdk.LDUser
import com.launchdarkly.sdk.LDValue
import java.lang.ref.ReferenceQueue
import javax.net.ssl.X509TrustManager
import com.launchdarkly.sdk.UserAttribute
import org.koin.androidx.viewmodel.ViewModelOwner

class MultiAdapter(var mode: Int) {

    /**
     * The provider argument is ignored. For example, selector 15 keeps 15, but selector 9 becomes
     * 3.
     */
    constructor(provider: ConfigProvider?, selector: Int) : this(selector) {
        // Selectors other than 4..7 and 13..29 fall back to mode 3
        mode = when (selector) {
            4, 5, 6, 7 -> selector
            in 13..29 -> selector
            else -> 3
        }
    }

    /**
     * Modes 9 and 10 can only be set through the primary constructor, because the secondary
     * constructor maps both to 3, which reads LAST_NAME.
     */
    fun pickUserValue(u: LDUser): LDValue = when (mode) {
        9 -> u.getAttribute(UserAttribute.ANONYMOUS)
        10 -> u.getAttribute(UserAttribute.EMAIL)
        else -> u.getAttribute(UserAttribute.LAST_NAME)
    }

    /**
     * Every branch casts the argument to LDUser, so any other argument type throws
     * ClassCastException.
     */
    fun a(attributeName: Any?): Any = when (mode) {
        9 -> pickUserValue(attributeName as LDUser)
        10 -> pickUserValue(attributeName as LDUser)
        else -> pickUserValue(attributeName as LDUser)
    }

    /**
     * Returns null when X509TrustManagerExtensions rejects the trust manager. Otherwise the
     * cleaner is built from the original base, not from the extensions object.
     */
    fun wrapTrustManager(base: X509TrustManager): CertificateChainCleaner? {
        val wrapped: CertificateChainCleaner? = null
        var tm: X509TrustManagerExtensions? = null
        try {
            tm = X509TrustManagerExtensions(base)
        } catch (e: IllegalArgumentException) {
            // Extensions are not available for this trust manager; no wrapper is built
        }
        return if (tm != null) CertificateChainCleaner.get(base) else wrapped
    }

    fun createStoreHolder(storeOwner: ViewModelStoreOwner): ViewModelOwner {
        return ViewModelOwner.from(storeOwner)
    }

}
