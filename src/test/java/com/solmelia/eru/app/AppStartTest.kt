package com.solmelia.eru.app

import android.app.Application
import android.app.DownloadManager
import android.content.Context
import android.hardware.usb.UsbManager
import app.util.AppContextHolder
import org.robolectric.RuntimeEnvironment
import com.solmelia.eru.services.IsDebugImpl
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest : KoinTest() {
    @Test
    fun appStartsKoinWithTheContextAndItsDefinitions() {
        val app = RuntimeEnvironment.getApplication() as App
        val koin = GlobalContext.get()
        assertSame(app, AppContextHolder.appContext)
        assertSame(app, AppContextHolder.context)
        assertSame(app, koin.get<Context>())
        assertSame(app, koin.get<Application>())
        assertSame(app.isDebug, koin.get<IsDebugImpl>())
        assertNotNull(koin.get<DownloadManager>())
        assertNotNull(koin.get<UsbManager>())
    }
}
