/*
 * Holds the string names for each kind of update.
 */
package com.solmelia.eru.services.updates

const val ERU_UPDATE = "Eru"
const val BRAINBOARD_UPDATE = "Brainboard"
const val TV_TUNER_UPDATE = "TvTuner"
const val SYSTEM_UPDATE = "System"
