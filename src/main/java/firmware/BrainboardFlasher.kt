/*
 * Flashes firmware from a text file of hex lines onto a brainboard over USB. sendCommand passes
 * the path to uploadFirmware, which parses the file into rows and resets the board into its
 * bootloader. It then connects, writes the rows one by one while publishing percent progress,
 * queues an exit-bootloader packet and waits for the board to attach again. The flashing flow is
 * set true once the file is valid and is cleared when the upload finishes or before each thrown
 * UsbException shown here.
 */
package firmware

import com.solmelia.eru.privileged.PrivilegedCommands
import app.bootloader.Packet as BootloaderPacket
import app.bootloader.BootloaderStatusCode as CommandCode
import app.bootloader.FirmwareFile
import app.bootloader.FileHeader as FirmwareHeader
import app.bootloader.Row as FirmwareRow
import app.bootloader.HexBytesKt
import usb.BrainboardResetCommand
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withTimeout
import logging.log
import usb.ConnectionException
import usb.UsbDeviceType
import usb.UsbManager2
import java.io.File
import kotlin.math.roundToInt

internal open class BrainboardFlasher(
    private val commands: PrivilegedCommands,
    private val usbManager: UsbManager2
) : FirmwareUpdater {

    /**
     * These bound the polling loops: at 500 ms per check, the reset wait allows about 60 checks
     * and the reattach wait about 120.
     */
    private val resetTimeoutMs = 30_000L
    private val reattachTimeoutMs = 60_000L
    private val pollIntervalMs = 500L
    /**
     * Set from each upload's path before validation; being lateinit, reading it before the first
     * sendCommand throws.
     */
    lateinit var firmwareFilePath: String
    private val bootloader = FitPro1Bootloader()
    private val flashing = MutableStateFlow(false)

    /**
     * This is the bootloader's own observable, so percents written in validateAndWriteRows reach
     * observers directly.
     */
    override val progress: ObservableValue<Int> = bootloader.progress

    /**
     * The command string is used as the firmware file path; the call suspends through flashing and
     * reattach, or throws UsbException.
     */
    override suspend fun sendCommand(command: String) {
        uploadFirmware(command)
    }

    private suspend fun uploadFirmware(path: String) {
        firmwareFilePath = path
        if (firmwareFilePath.isEmpty()) {
            flashing.value = false
            throw UsbException("Firmware file path empty or null")
        }
        val file = File(firmwareFilePath)
        if (!file.exists()) {
            flashing.value = false
            throw UsbException("Firmware file does not exist at path")
        }
        val logger = log("BrainboardFlash")
        logger?.info("Validated firmware file path")
        log("Bootloader")?.info("EruBootloader.setFile was called")
        val f = FirmwareFile(firmwareFilePath)
        bootloader.firmwareFile = f
        // Any exception while parsing, such as an empty file with no lines[0] or a header shorter
        // than six bytes, is caught and yields false instead of propagating.
        var isValid: Boolean = try {
            val lines = File(f.name).readLines().filter { it.isNotBlank() }
            val headerBytes = HexBytesKt.hexToBytes(lines[0])
            // The header is only parsed to check that the file is well-formed
            FirmwareHeader(headerBytes.sliceArray(0..3), headerBytes[4], headerBytes[5])
            val rows = ArrayList<FirmwareRow>()
            for (i in 1 until lines.size) {
                rows.add(FirmwareRow.parse(lines[i]))
                f.parseProgress.value = i.toFloat() / lines.size
            }
            f.rows = rows
            true
        } catch (e: Exception) {
            log("Firmware File")?.error("Error parsing file: " + f.name + " \n" + e.stackTrace)
            false
        }
        bootloader.valid = isValid
        if (!isValid) {
            flashing.value = false
            throw UsbException("Firmware file is invalid")
        }
        logger?.info("Firmware file validated")
        flashing.value = true
        // Order matters: the reset has to bring the bootloader up before enterBootloader calls
        // bootloader.connect, and rows are written only once that succeeds.
        commands.wolfGoKillYourself()
        resetBrainboard()
        enterBootloader()
        log("Bootloader")?.info("EruBootloader.upload was called")
        bootloader.progress.value = 0
        isValid = true
        if (!bootloader.valid) {
            isValid = false
            log("Bootloader")?.info("EruBootloader.upload is returning false: file is not valid")
        } else {
            log("Bootloader")?.info("EruBootloader.upload about to flash BB firmware")
            val firmwareFile = bootloader.firmwareFile
            val rows = firmwareFile.rows
            isValid = validateAndWriteRows(rows)
            if (isValid) {
                log("Bootloader")?.info("EruBootloader.upload flash was successful")
                // Queued only when every row was written, with an empty payload; the reattach poll
                // that follows is what signals completion.
                val commandCode = CommandCode.EXIT_BOOTLOADER
                val packet = BootloaderPacket.create(commandCode, ByteArray(0))
                val bytes = packet.toBytes()
                val req = UsbPacket(bytes, false, false, 0L)
                bootloader.connection.enqueue(req)
            } else {
                log("Bootloader")?.info("EruBootloader.upload flash was not successful")
            }
        }
        if (!isValid) {
            flashing.value = false
            // bootloader.rejection is added so the thrown message carries the bootloader's stated
            // reason.
            throw UsbException("Error occurred while flashing bootloader: ${bootloader.rejection}")
        }
        logger?.info("Flash appears successful")
        waitForReattach()
        flashing.value = false
    }

    /**
     * Rows go in file order with at most two attempts each; a second failure returns false at once
     * and later rows are never sent.
     */
    private fun validateAndWriteRows(rows: List<FirmwareRow>): Boolean {
        for (index in rows.indices) {
            val row = rows[index]
            var isWritten = bootloader.writeRow(row)
            if (!isWritten) {
                log("Bootloader")?.info("EruBootloader.sendFirmware() failed to write row " + index + ", retrying")
                isWritten = bootloader.writeRow(row)
            }
            if (!isWritten) {
                return false
            }
            // Percent counts finished rows: with 4 rows, index 0 gives 25 and index 3 gives 100;
            // with 200 rows, index 0 gives 0.5, which roundToInt makes 1. Only changed values are
            // logged and published.
            val percent = ((index + 1.toFloat()) / rows.size * 100.0f).roundToInt()
            if (bootloader.lastPercent != percent) {
                bootloader.lastPercent = percent
                log("Bootloader")?.info("Flashing Brainboard - ${bootloader.lastPercent}%")
                bootloader.progress.value = percent
            }
        }
        return true
    }

    private suspend fun enterBootloader() {
        if (!bootloader.connect()) {
            flashing.value = false
            throw UsbException("Unable to connect to the bootloader")
        } else {
            log("BrainboardFlash")?.info("Entered bootloader")
        }
    }

    private suspend fun resetBrainboard() {
        val logger = log("BrainboardFlash")
        // A connectable device already present means the reset is skipped and the existing
        // bootloader is used.
        if (usbManager.hasConnectableDevice()) {
            logger?.info("Bootloader is already available")
        } else {
            try {
                val connection = usbManager.connect(UsbDeviceType.FITPRO1)
                val transport = QueuedUsbTransport.open(connection)
                logger?.info("Connected to Brainboard")
                val resetCommand = BrainboardResetCommand()
                val commandBytes = resetCommand.bytes()
                transport.enqueue(UsbPacket(commandBytes, false, false, 0L))
                logger?.info("Sent brainboard reset command")
                // After 30 s withTimeout throws TimeoutCancellationException, handled by the
                // second catch below.
                withTimeout(resetTimeoutMs) {
                    // Poll until the bootloader shows up after the reset
                    while (!usbManager.hasConnectableDevice()) {
                        delay(pollIntervalMs)
                    }
                }
                logger?.info("Brainboard reset and bootloader now available")
                // The reset transport is closed only after the bootloader has been seen.
                transport.disconnect()
            } catch (e: ConnectionException) {
                logger?.info("Error connecting to brainboard for reset: ${e.message}")
                flashing.value = false
                throw UsbException(e)
            } catch (e: TimeoutCancellationException) {
                logger?.info("Timed out waiting for bootloader to attach after reset")
                flashing.value = false
                throw UsbException("Timed out waiting for bootloader to attach after reset")
            } catch (err: Exception) {
                logger?.info("Unknown error putting brainboard into bootloader")
                flashing.value = false
                throw UsbException(err)
            }
        }
    }

    /**
     * Uses hasAttachableDevice, a different check from the hasConnectableDevice used after reset;
     * a timeout is rethrown as UsbException wrapping the cancellation.
     */
    private suspend fun waitForReattach() {
        val logger = log("BrainboardFlash")
        try {
            logger?.info("Successful flash, waiting for brainboard to initialize and attach")
            withTimeout(reattachTimeoutMs) {
                // Poll until the brainboard attaches again
                while (!usbManager.hasAttachableDevice()) {
                    delay(pollIntervalMs)
                }
            }
            logger?.info("Brainboard now available")
        } catch (e: TimeoutCancellationException) {
            logger?.info("Timed out waiting for brainboard to re-attach")
            flashing.value = false
            throw UsbException(e)
        }
    }
}
