package com.solmelia.eru.util

import app.console.MinimumConsoleInfo

/** The console's own part number (its callers here name it partNumber). */
val MinimumConsoleInfo.partNumber get() = mainPartNumber
