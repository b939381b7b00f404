package app.device

import android.net.http.X509TrustManagerExtensions
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelStoreOwner
import app.config.ConfigProvider
import app.console.AttachedMachineInfo
import app.console.MinimumConsoleInfo
import app.machine.DeviceSource
import app.mapping.ValueSource
import com.launchdarkly.sdk.LDUser
import com.launchdarkly.sdk.LDValue
import java.lang.ref.ReferenceQueue
import javax.net.ssl.X509TrustManager

class MultiAdapter(var mode: Int) : androidx.databinding.c_2, ValueSource, com.launchdarkly.sdk.a_2 {

    constructor(provider: ConfigProvider, selector: Int) : this(selector) {
        // Selectors other than 4..7 and 13..29 fall back to mode 3
        mode = when (selector) {
            4, 5, 6, 7 -> selector
            in 13..29 -> selector
            else -> 3
        }
    }

    /**
     * Mode 9 yields the anonymous flag, mode 10 the email, and every other mode the last name.
     */
    fun pickUserValue(u: LDUser): LDValue = when (mode) {
        9 -> u.anonymous
        10 -> u.email
        else -> u.lastName
    }

    /**
     * Every branch makes the same call, so mode only matters inside pickUserValue; a non-LDUser
     * argument throws ClassCastException.
     */
    override fun a(attributeName: Any?): Any = when (mode) {
        9 -> pickUserValue(attributeName as LDUser)
        10 -> pickUserValue(attributeName as LDUser)
        else -> pickUserValue(attributeName as LDUser)
    }

    override fun c(
            vh: ViewDataBinding?,
            primaryLayout: Int,
            viewArray: ReferenceQueue<ViewDataBinding>?
    ): androidx.databinding.r_2 = androidx.databinding.p_2(vh, primaryLayout, viewArray).a

    fun wrapTrustManager(base: X509TrustManager): f6.c_2? {
        val wrapped: f6.c_2? = null
        var tm: X509TrustManagerExtensions? = null
        try {
            tm = X509TrustManagerExtensions(base)
        } catch (e: IllegalArgumentException) {
            // Extensions are not available for this trust manager; no wrapper is built
        }
        // Null is returned only when the constructor above threw IllegalArgumentException;
        // otherwise both the base manager and its extensions go into the wrapper.
        return if (tm != null) f6.c_2(base, tm) else wrapped
    }

    fun createStoreHolder(storeOwner: ViewModelStoreOwner): m6.a_2 {
        return m6.a_2(storeOwner.viewModelStore)
    }

}
