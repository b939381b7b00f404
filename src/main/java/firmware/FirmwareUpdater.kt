/*
 * Firmware flashing contract: commands are sent by a suspending call, and progress is an
 * observable integer.
 */
package firmware

interface FirmwareUpdater {
    suspend fun sendCommand(command: String)

    val progress: ObservableValue<Int>
}
