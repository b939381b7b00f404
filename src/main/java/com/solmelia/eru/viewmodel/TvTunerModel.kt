/*
 * Immutable value holder for a TV tuner's version and whether it is domestic, with equality,
 * hashing and text output based on both fields.
 */
package com.solmelia.eru.viewmodel

class TvTunerModel(val version: String, val isDomestic: Boolean) {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TvTunerModel) return false
    if (version != other.version) return false
    if (isDomestic != other.isDomestic) return false
    return true
  }

  override fun hashCode(): Int {
    var result = version.hashCode()
    // The Boolean counts as 1 or 0 in the hash.
    result = 31 * result + if (isDomestic) 1 else 0
    return result
  }

  override fun toString(): String {
    return "TvTunerModel(version=$version, isDomestic=$isDomestic)"
  }
}
