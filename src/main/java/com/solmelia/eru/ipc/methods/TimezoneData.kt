/*
 * Zone ID and UTC offset, read from JSON keys Item1 and Item2.
 */
package com.solmelia.eru.ipc.methods

import com.google.gson.annotations.SerializedName

data class TimezoneData (
    @SerializedName("Item1")
    val timezone: String,
    @SerializedName("Item2")
    val utcoffset: Int
)
