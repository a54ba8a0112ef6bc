/*
 * Gzips a device-info JSON the way a watch sends it and checks that DeviceInfoDecoder turns it
 * into a ConnectedDevice for the given node id.
 */
package app.devicedata2

import android.app.Application
import devicestate.ConnectedDevice
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceInfoDecoderTest {
    @Test
    fun watchDeviceInfoMessageBecomesAConnectedDevice() {
        val json = """{"deviceName":"Pixel Watch","boardModel":"r11","serialNumber":"S1","productName":"eos","manufacturer":"Google"}"""
        // use closes the GZIPOutputStream, which writes the gzip trailer before toByteArray reads
        // the buffer; without the close the data would be cut short.
        val bytes = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(json.toByteArray()) } }.toByteArray()

        // The name, manufacturer and board model are kept, serial number and product name do not
        // appear, and the last two fields are null.
        assertEquals(ConnectedDevice("node1", "Pixel Watch", "Google", "r11", null, null), DeviceInfoDecoder.apply(bytes, "node1"))
    }
}
