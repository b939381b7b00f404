package com.solmelia.eru.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * The developer-mode challenge dialog (activity_privilegeddialog, PrivilegedModeViewModel) that
 * PrivilegedModeService.launchDialog opens. Its screen comes with the other activities.
 */
class PrivilegedModeActivity : AppCompatActivity()
