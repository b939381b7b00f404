/*
 * Flashes a firmware image to a board over USB. sendCommand takes a file path and validates it,
 * then decodes the file with HexFileDecoder and splits the bytes into 55-byte write messages. It
 * connects, sends the messages in order and checks each reply's echo in checkResponse. Progress is
 * published through progress as rounded percentages, while resultFlow gets true after validation
 * and false from either fail overload. connectDevice must run before any send or close, because it
 * sets the lateinit usbConnection; after sending, the connection is closed and awaitReattach waits
 * for the device to come back.
 */
package firmware

import android.content.Context
import com.solmelia.eru.privileged.PrivilegedCommands
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.delay
import logging.LoggerFactory
import firmware.UsbPacket as UsbMessage
import usb.UsbManager2 as UsbDeviceManager
import usb.UsbDeviceType
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.roundToInt

internal class BrainboardFlasher2(
    context: Context,
    private val commands: PrivilegedCommands,
    private val usbManager: UsbDeviceManager
) : FirmwareUpdater {

    private val resultFlow = ObservableValue<Boolean>()
    private val progressFlow = ObservableValue<Int>()
    override val progress = progressFlow

    private lateinit var firmwarePath: String
    lateinit var usbConnection: SyncUsbTransport
    /**
     * Highest percent published so far; reportProgress only publishes values above it, so each
     * percent goes out at most once.
     */
    private var lastReportedPercent = 0

    override suspend fun sendCommand(command: String) {
        // The command string is used as the firmware file path; fail throws, so an empty or
        // missing path ends the call before anything is sent.
        firmwarePath = command
        if (firmwarePath.isEmpty()) {
            fail("Firmware file path empty or null")
        }

        if (!File(firmwarePath).exists()) {
            fail("Firmware file does not exist at path")
        }
        logInfo { "Validated firmware file path" }
        resultFlow.publish(true)

        commands.wolfGoKillYourself()

        val programBytes = HexFileDecoder.decode(File(firmwarePath).readText())
        val messages = mutableListOf<UsbMessage>()
        // Each chunk of up to 55 bytes becomes one message: a 0x01 prefix, then an 8-byte header,
        // then the data, so the data starts at index 9. For 120 bytes the chunks are 55, 55 and 10
        // bytes at offsets 0, 55 and 110, with length fields 60, 60 and 15.
        programBytes
            .asIterable()
            .chunked(55)
            .let { listOfLists ->
                var byteCounter = 0
                listOfLists.forEach {
                    val byteArray = it.toByteArray()
                    // 0x01, total length, write command 0xFD, start offset
                    val header: ByteArray =
                        byteArrayOf(0x01) +
                                ByteBuffer.allocate(2).putShort((byteArray.size + 5).toShort()).order(ByteOrder.BIG_ENDIAN).array() +
                                byteArrayOf(0xFD.toByte()) +
                                ByteBuffer.allocate(4).putInt(byteCounter).order(ByteOrder.BIG_ENDIAN).array()
                    val payload = header +
                            byteArray

                    messages += UsbMessage(
                        byteArrayOf(0x01) +
                                payload,
                        true,
                        false,
                        0L
                    )
                    // The offset advances by the bytes just packed, so the next header carries the
                    // running position in the image.
                    byteCounter += it.size
                }
            }

        connectDevice()

        progressFlow.publish(0)
        // Any exception in the loop, including the UsbException thrown by fail inside
        // checkResponse, closes the connection and is rethrown through fail, which publishes false
        // again.
        try {
            val messageListSize = messages.size
            messages.forEach { message ->
                checkResponse(usbConnection.send(message), message)
                reportProgress(messages.indexOf(message), messageListSize)
            }
        } catch (e: Exception) {
            logInfo { "Error flashing messages" }
            close()
            fail(e)
        }
        close()

        awaitReattach()

        val completedFlashing = false
        resultFlow.publish(completedFlashing)
    }

    /**
     * Reads byte 4 as the response type, byte 5 as the status and the bytes from 6 on as an echo
     * of the data. Message byte i is therefore compared with result byte i - 3, so message byte 9,
     * the first data byte, is checked against result byte 6. A reply shorter than 6 bytes throws.
     */
    private fun checkResponse(result: ByteArray, message: UsbMessage, isRetry: Boolean = false) {
        if (result.size < 6) {
            throw UsbException("Result byte length too small")
        }

        if (result[4] == 0xFD.toByte()) {
            // write response type
            val status = result[5]
            when {
                status == 0x01.toByte() -> {
                    // sent to write to chip
                    // match expected messages with chip response echo
                    // if the message doesn't match and it's the first pass, send it again
                    var matches = true
                    // Every byte is compared rather than stopping at the first mismatch; matches
                    // ends true only if each echoed byte equals the one sent.
                    for (i in 9 until message.bytes.size) {
                        matches = result[i - 3] == message.bytes[i] && matches
                    }

                    if (!matches) {
                        logInfo { "Data did not match:" }
                        logInfo { "Message: ${message.bytes.joinToString("") { "%02x".format(it) }}" }
                        logInfo { "Result : ${result.joinToString("") { "%02x".format(it) }}" }
                        // A mismatch resends the same message once and checks that reply with
                        // isRetry set; a second mismatch is only logged and the write counts as
                        // done.
                        if (!isRetry) {
                            logInfo { "1st Fail, retrying" }
                            checkResponse(usbConnection.send(message), message, true)
                        } else {
                            logInfo { "Unable to apply correct data after 2 tries.... continuing and letting the BB figure it out" }
                            return
                        }
                    }
                }
                else -> {
                    // first throws NoSuchElementException if no StatusCode has this code, and the
                    // send loop's catch also turns that into a failure.
                    val error = "Received non-success response from file write: ${
                        StatusCode.values()
                            .first { it.code == status }
                    }"
                    logInfo { error }
                    fail(error)
                }
            }
        } else {
            // Any other response type is only logged, and the message counts as sent.
            logInfo { "Unexpected response type, bytes received: ${result.joinToString("") { "%02x".format(it) }}" }
        }
    }

    private fun reportProgress(currentStep: Int, totalSteps: Int) {
        // The index is zero-based, so adding 1 makes the last message reach 100. With 3 messages
        // the steps give 33, 67 and 100; with 200 messages, step 0 gives 0.5, which rounds to 1.
        val progressPercent = (currentStep + 1f) / totalSteps * 100f
        val roundPercent = progressPercent.roundToInt()
        if (roundPercent > lastReportedPercent) {
            lastReportedPercent = roundPercent
            logInfo { "Flashing Brainboard - $lastReportedPercent%" }
            progressFlow.publish(roundPercent)
        }
    }

    private suspend fun connectDevice() {
        val device = usbManager.connect(UsbDeviceType.FITPRO2)
        if (device == null || !device.connected) {
            throw Exception("Error: Device not connected")
        }

        // Assigns the lateinit usbConnection that the send loop, checkResponse's retry and close
        // all use.
        usbConnection = SyncUsbTransport(device).also { it.initialize2() }
    }

    private fun close() {
        usbConnection.disconnect()
    }

    /**
     * Returning Nothing lets callers treat fail as a certain exit after false is published.
     */
    private fun fail(error: String): Nothing {
        resultFlow.publish(false)
        throw UsbException(error)
    }

    private fun fail(exception: Exception): Nothing {
        resultFlow.publish(false)
        throw UsbException(exception)
    }

    private suspend fun awaitReattach() {
        try {
            logInfo { "Successful flash, waiting for brainboard to initialize and attach" }
            // Checks every 500 ms for up to 60 s; on timeout the TimeoutCancellationException is
            // caught and passed to fail.
            withTimeout(60_000L) {
                // Polls without claiming, so the console app can claim the board afterwards
                while (!usbManager.hasClaimableDevice()) delay(500L)
            }
            logInfo { "Brainboard now available" }
        } catch (e: TimeoutCancellationException) {
            logInfo { "Timed out waiting for brainboard to re-attach" }
            fail(e)
        }
    }

    // The message is only built when info logging is enabled.
    private inline fun logInfo(message: () -> String) {
        // Looks up the logger on each call and skips logging when none is returned.
        val logger = LoggerFactory.getLogger("BrainboardFlash")
        if (logger != null && logger.isInfoEnabled) {
            logger.info(message())
        }
    }
}
