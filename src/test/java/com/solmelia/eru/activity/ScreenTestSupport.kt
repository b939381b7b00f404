package com.solmelia.eru.activity

import android.os.Looper
import android.view.View
import android.widget.TextView
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import com.solmelia.eru.services.ConsoleHelpService
import com.solmelia.eru.services.RayGunService
import com.solmelia.eru.services.ResetEru
import com.solmelia.eru.services.ResetEruProgress
import com.solmelia.eru.services.SendLogProgress
import com.solmelia.eru.services.SendLogService
import com.solmelia.eru.services.UpdateAvailableCheckService
import com.solmelia.eru.services.updates.CollectiveUpdateService
import com.solmelia.eru.services.updates.UpdateProgress
import com.solmelia.eru.services.updates.reinstall.ReinstallApp
import com.solmelia.eru.services.updates.reinstall.ReinstallProgress
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf

/** What the stand-in services below were asked to do, in order. */
val standInCalls = mutableListOf<String>()

/**
 * The services that come with the services branch (their Impls are not in this build yet): where
 * App's Koin has none, a stand-in that notes each call. Once the real ones are in, they are used.
 */
fun loadMissingServices() {
    standInCalls.clear()
    val koin = GlobalContext.get()
    loadKoinModules(module {
        if (koin.getOrNull<ConsoleHelpService>() == null) single<ConsoleHelpService> {
            object : ConsoleHelpService {
                override fun clearCache() { standInCalls += "clearCache" }
                override fun clearUpdateFiles() { standInCalls += "clearUpdateFiles" }
            }
        }
        if (koin.getOrNull<UpdateAvailableCheckService>() == null) single<UpdateAvailableCheckService> {
            object : UpdateAvailableCheckService {
                override suspend fun getAppsManifest(): com.solmelia.api.dataobjects.ConsoleAppsUpdates = TODO()
                override suspend fun getAvailableUpdates(useFallback: Boolean): updatecheck.UpdateCheckResult = TODO()
                override suspend fun getBrainboardManifest(): com.solmelia.api.dataobjects.BrainboardUpdate = TODO()
                override suspend fun getPreviewUpdates() = "Preview: no updates".also { standInCalls += "getPreviewUpdates" }
                override fun saveAvailableUpdates(result: updatecheck.UpdateCheckResult) {}
            }
        }
        if (koin.getOrNull<CollectiveUpdateService>() == null) single<CollectiveUpdateService> {
            object : CollectiveUpdateService {
                override val installProgress = MutableLiveData<UpdateProgress>()
                override suspend fun installUpdates(): UpdateProgress = TODO()
            }
        }
        if (koin.getOrNull<ReinstallApp>() == null) single<ReinstallApp> {
            object : ReinstallApp {
                override val reinstallProgress = MutableLiveData<ReinstallProgress>()
                override suspend fun reinstall(fqn: String) = true.also { standInCalls += "reinstall $fqn" }
            }
        }
        if (koin.getOrNull<RayGunService>() == null) single<RayGunService> {
            java.lang.reflect.Proxy.newProxyInstance(RayGunService::class.java.classLoader, arrayOf(RayGunService::class.java)) { _, _, _ -> null } as RayGunService
        }
        if (koin.getOrNull<ResetEru>() == null) single<ResetEru> {
            object : ResetEru {
                override suspend fun updateOrReset() { standInCalls += "updateOrReset" }
                override fun reset() { standInCalls += "reset" }
                override val resetProgress = MutableLiveData<ResetEruProgress>()
            }
        }
        if (koin.getOrNull<SendLogService>() == null) single<SendLogService> {
            object : SendLogService {
                override suspend fun sendLogs(includeFitproBytes: Boolean, additionalDirectories: List<String>, expirationDate: String, feedbackDescription: String) =
                    true.also { standInCalls += "sendLogs $feedbackDescription" }
                override fun filterLogList(logDirectories: List<String>, excludedLogs: List<String>, logAge: Int) = logDirectories
                override val sendLogs = MutableLiveData<SendLogProgress>()
            }
        }
    })
}

/** Lets the main looper and the app's background work run until [done] holds (at most 10 s). */
fun idleUntil(done: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(10)
    }
    return false
}

/** The texts a screen shows, top to bottom. */
fun View.texts(): List<String> = when {
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(text.toString()).filter { it.isNotBlank() }
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}
