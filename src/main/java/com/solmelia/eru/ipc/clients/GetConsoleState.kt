/*
 * Contract for a suspending retrieval of the current ConsoleState.
 */
package com.solmelia.eru.ipc.clients

import com.solmelia.shire.fitpro.equipment.dataobjects.ConsoleState

interface GetConsoleState {
    suspend fun getState() : ConsoleState
}
