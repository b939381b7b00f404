/*
 * Stand-ins for the screens the background jobs open (the screens' own sources in
 * src/main/java/com/solmelia/eru/activity come into the build with the view models). Each has the
 * name and the start() of its real activity, so a job's started Intent names the same component.
 * Drop this file once those activities are in the build.
 */
package com.solmelia.eru.activity

import android.app.Activity
import android.content.Context
import android.content.Intent

class UpdateActivity : Activity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context.applicationContext, UpdateActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK })
        }
    }
}

class MainActivity : Activity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context.applicationContext, MainActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK })
        }
    }
}

class UsbActivity : Activity()

class CsHelpActivity : Activity()

class RecoveryActivity : Activity()
