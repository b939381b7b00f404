/*
 * Holds an update, its type and a download id, which is -1 until one is assigned.
 */
package com.solmelia.shire.update

import com.google.gson.annotations.SerializedName

data class LocalUpdateMetadata<T>(
    @SerializedName("update") val update: T,
    @SerializedName("updateType") val updateType: String,
    @SerializedName("downloadId") var downloadId: Long = -1L
)
