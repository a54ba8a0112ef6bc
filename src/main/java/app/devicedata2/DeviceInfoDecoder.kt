/*
 * Decompresses a gzip payload into UTF-8 JSON, logs how much the compression saved, builds device
 * data from that JSON through the shared factory, and returns a ConnectedDevice holding the given
 * node id with the device name, manufacturer and board model, leaving the last two fields null.
 */
package app.devicedata2

import devicestate.ConnectedDevice
import app.json.InstanceHolder
import app.core.AppLog
import mapping.ListProvider
import app.util.parseJsonObject
import java.io.ByteArrayInputStream
import java.util.zip.GZIPInputStream

object DeviceInfoDecoder : ListProvider<ByteArray, String, ConnectedDevice> {

    override fun apply(bytes: ByteArray, nodeId: String): ConnectedDevice {
        val payloadInputStream = ByteArrayInputStream(bytes)
        val gZipInputStream = GZIPInputStream(payloadInputStream)
        val deviceInfoJson = String(gZipInputStream.readBytes(), Charsets.UTF_8)
        val uncompressedByteSize = deviceInfoJson.toByteArray().size
        val compressedByteSize = bytes.size
        // The percentage saved is measured against the decompressed size. For example, 200
        // compressed bytes from 1000 uncompressed gives 100 - 20 = 80.
        val percentage = 100.0F - (compressedByteSize.toFloat() / deviceInfoJson.toByteArray().size.toFloat() * 100.0F)
        AppLog.logTicker("Device info compression $uncompressedByteSize down to $compressedByteSize (-$percentage%)")
        gZipInputStream.close()
        payloadInputStream.close()
        val deviceInfo = InstanceHolder.deviceDataFactory.newDeviceDataFromJson(deviceInfoJson.parseJsonObject())

        return ConnectedDevice(nodeId, deviceInfo.deviceName, deviceInfo.manufacturer, deviceInfo.boardModel, null, null)
    }
}
