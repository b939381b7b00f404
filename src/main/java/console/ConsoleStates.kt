package console

import com.solmelia.shire.fitpro.equipment.dataobjects.ConsoleState

/** The console app's states, grouped as the background jobs ask about them. */
object ConsoleStates {
    /** A workout is under way: the console app is not bounced then. */
    val ACTIVE: Set<ConsoleState> = setOf(
        ConsoleState.RUNNING,
        ConsoleState.PAUSE,
        ConsoleState.PAUSE_OVERRIDE,
        ConsoleState.RESUME,
        ConsoleState.WARM_UP,
        ConsoleState.COOL_DOWN,
    )

    /** The console is in use: updates wait until it is idle again. */
    val nonIdleStates: Set<ConsoleState> = ACTIVE + ConsoleState.RESULTS
}
