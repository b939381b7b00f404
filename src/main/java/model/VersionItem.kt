package model

/** One row of the main screen's version list: a label string resource and its value. */
data class VersionItem(val labelId: Int, var value: String)
