/*
 * Records where each device's data comes from (this device, a wearable, the cloud or unknown) and,
 * for cloud devices, their type. Lookups read a concurrent in-memory map first and fall back to an
 * EnumPrefs store keyed by device id, with types stored under "<id>_type". A background coroutine
 * seeds the map at construction, and the listener callbacks and registerWearableDevices keep it
 * current afterwards.
 */
package app.battery5

import android.content.Context
import app.battery.repository.CloudDeviceRepository
import app.battery.repository.ConnectedDeviceRepository
import app.callbacks.ProductsListener
import device.DeviceType
import app.config.AppPreferences
import app.core.AppLog.logInfo
import app.devicedata.DeviceSource
import device.DeviceType as DisplayDeviceType
import app.ext.lastFourChars
import app.extensions.toDisplayType
import app.extensions.toRemoteType
import app.monitor3.MonitorConfigStore
import app.prefs.EnumPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

class DeviceConnectionRegistry(
    context: Context,
    private val appConfig: AppPreferences,
    private val connectedDeviceRepository: ConnectedDeviceRepository,
    private val remoteDeviceInfoRepository: CloudDeviceRepository,
    private val monitorConfigRepository: MonitorConfigStore
) : ProductsListener {

  private val prefs = EnumPrefs(context, "dcr.prefs")
  private val deviceSources = ConcurrentHashMap<String, DeviceSource>()
  private val cloudTypes = mutableMapOf<String, DeviceType>()

  init {
    // blockingGet blocks, so this runs on the IO dispatcher; until it finishes, lookups fall back
    // to prefs. Cloud devices are read second, so an id listed by both repositories ends up as
    // Cloud. Seeded entries are kept in memory only and are not written to prefs.
    CoroutineScope(Dispatchers.IO).launch {
      connectedDeviceRepository.getDevices().blockingGet().forEach {
        logInfo("EM4-DCR: init with wearable device ${it.id.lastFourChars()}")
        deviceSources[it.id] = DeviceSource.Wearable
      }

      remoteDeviceInfoRepository.getDevices().blockingGet().forEach {
        logInfo("EM4-DCR: init with cloud device ${it.id.lastFourChars()}")
        deviceSources[it.id] = DeviceSource.Cloud
      }
    }
  }

  fun isRegistered(deviceId: String): Boolean {
    return deviceSources.containsKey(deviceId)
  }

  fun registerWearableDevices(vararg ids: String) {
    ids.forEach {
      deviceSources[it] = DeviceSource.Wearable
      prefs.putString2(it, DeviceSource.Wearable.name)
    }
  }

  /**
   * Prefs entries are removed only for ids that are present in the in-memory maps.
   */
  override fun onError(id: String) {
    if (deviceSources.containsKey(id)) {
      deviceSources.remove(id)
      prefs.remove2(id)
    }

    if (cloudTypes.containsKey(id)) {
      cloudTypes.remove(id)
      prefs.remove2("${id}_type")
    }
  }

  override fun onProductsLoaded(map: Map<String, DeviceType>) {
    // Each key becomes Cloud; its type is persisted to prefs only and is not put into cloudTypes.
    map.forEach { (asin, type) ->
      deviceSources[asin] = DeviceSource.Cloud
      prefs.putString2(asin, DeviceSource.Cloud.name)
      prefs.putString2("${asin}_type", type.name)
    }
  }

  private fun loadSource(id: String): DeviceSource {
    // Defaults to Unknown when nothing is stored; stored text that names no DeviceSource constant
    // makes valueOf throw.
    val text = prefs.getString(id, DeviceSource.Unknown.name)
    return DeviceSource.valueOf(text)
  }

  fun getSource(deviceId: String): DeviceSource {
    // Checked before the map, so the local node is reported as ThisDevice even if a repository
    // also lists it.
    if (deviceId == appConfig.localNodeId) {
      return DeviceSource.ThisDevice
    }

    return deviceSources[deviceId] ?: loadSource(deviceId)
  }

  private fun loadCloudType(id: String): DeviceType {
    val text = prefs.getString("${id}_type", "Unknown")
    return DeviceType.valueOf(text)
  }

  fun getCloudType(deviceId: String): DeviceType {
    return cloudTypes[deviceId] ?: loadCloudType(deviceId)
  }

  fun setCloudType(deviceId: String, type: DeviceType) {
    prefs.putString2("${deviceId}_type", type.name)
  }

  fun getDeviceType(deviceId: String): DisplayDeviceType {
    return when (getSource(deviceId)) {
      DeviceSource.ThisDevice -> {
        monitorConfigRepository.getConfig(deviceId).hardwareType.toDisplayType()
      }

      DeviceSource.Wearable -> DisplayDeviceType.Wearable
      DeviceSource.Cloud -> getCloudType(deviceId).toRemoteType()
      DeviceSource.Unknown -> DisplayDeviceType.Unknown
    }
  }
}
