/*
 * Exposes the platform SDK level, brand, manufacturer and a derived BCM flag.
 */
package com.solmelia.eru.services

interface BuildInfo {
    val sdkVersion: Int
    val brand: String
    val manufacturer: String
    val isBCM: Boolean
}
