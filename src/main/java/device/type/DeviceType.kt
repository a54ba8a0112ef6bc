/*
 * Lists the device types, each with a resource code and an optional extra value. fromCode looks a
 * type up by ordinal, not by code, so fromCode(1) is Tablet, and any out-of-range index yields
 * MonitorConfig.defaultHardwareType.
 */
package device.type

import app.callback.DeviceTypeRes
import com.belverel.galsalia.config.MonitorConfig

enum class DeviceType(val code: Int, val extraValue: Int? = null) {
  Phone(DeviceTypeRes.phone),
  Tablet(DeviceTypeRes.tablet),
  Watch(DeviceTypeRes.watch),
  Notebook(DeviceTypeRes.notebook, 4413);

  companion object {
    fun supportedTypes() = listOf(
      Phone,
      Tablet,
      Notebook
    )

    fun fromCode(id: Int) = try {
      DeviceType.values()[id]
    } catch (e: Exception) {
      MonitorConfig.defaultHardwareType
    }
  }
}
