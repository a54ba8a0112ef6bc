/*
 * Keeps two names per device, a base name and an alias, each cached in a concurrent map and
 * persisted in EnumPrefs under the device id and "<id>_n". A background coroutine seeds base names
 * from the wearable and cloud repositories through onPurchaseCompleted, which also writes them to
 * prefs. onPurchaseRestored sets aliases and broadcasts a name-changed intent, and getName and
 * getAlias reload from prefs on a cache miss.
 */
package app.battery5

import android.content.Context
import android.content.Intent
import app.battery.repository.CloudDeviceRepository
import app.battery.repository.ConnectedDeviceRepository
import app.callbacks.PurchaseListener
import app.core.AppLog.logInfo
import app.prefs.EnumPrefs
import com.belverel.sw.ion.broadcasts.IonBroadcastMap
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeviceNameRegistry(
  private val context: Context,
  private val connectedDeviceRepository: ConnectedDeviceRepository,
  private val remoteDeviceInfoRepository: CloudDeviceRepository,
  private val broadcasts: IonBroadcastMap
) : PurchaseListener {

  private val prefs = EnumPrefs(context, "dnm.prefs")
  private val names = ConcurrentHashMap<String, String>()
  private val aliases = ConcurrentHashMap<String, String>()

  init {
    CoroutineScope(Dispatchers.IO).launch {
      connectedDeviceRepository.getDevices().blockingGet().forEach {
        logInfo("I420-DNR: init with wearable device ${it.name}")
        onPurchaseCompleted(it.id, it.name)
      }

      remoteDeviceInfoRepository.getDevices().blockingGet().forEach {
        logInfo("I420-DNR: init with cloud device ${it.name}")
        // Cloud devices are named "<manufacturer> <model>" rather than by their name field.
        onPurchaseCompleted(it.id, "${it.manufacturer} ${it.model}")
      }
    }
  }

  override fun onPurchaseCancelled(id: String) {
    if (names.containsKey(id)) {
      names.remove(id)
    }

    if (aliases.containsKey(id)) {
      aliases.remove(id)
    }

    // Both prefs keys are cleared whether or not the id was cached.
    prefs.remove2(id)
    prefs.remove2("${id}_n")
  }

  override fun onPurchaseCompleted(deviceId: String, name: String) {
    names[deviceId] = name
    prefs.putString2(deviceId, name)
  }

  override fun onPurchaseRestored(deviceId: String, name: String) {
    aliases[deviceId] = name
    prefs.putString2("${deviceId}_n", name)
    // The intent carries only the device id, under broadcasts.deviceIdKey, not the new name.
    context.sendBroadcast(Intent(broadcasts.deviceNameChangedAction).apply {
      putExtra(broadcasts.deviceIdKey, deviceId)
    })
  }

  private fun loadName(id: String): String? {
    // Empty stored text counts as missing; only non-empty names are put back into the cache.
    val name = prefs.getString(id).takeIf { it.isNotEmpty() }
    if (name != null) {
      names[id] = name
    }

    return name
  }

  /**
   * Cache first, then prefs; returns null when neither holds a non-empty name.
   */
  fun getName(deviceId: String) = names[deviceId] ?: loadName(deviceId)

  private fun loadAlias(id: String): String? {
    val name = prefs.getString("${id}_n").takeIf { it.isNotEmpty() }
    if (name != null) {
      aliases[id] = name
    }

    return name
  }

  // Alias first, then the plain name; blank values are skipped
  fun getAlias(deviceId: String) = aliases[deviceId].takeUnless(String?::isNullOrBlank)
    ?: loadAlias(deviceId).takeUnless(String?::isNullOrBlank)
    ?: names[deviceId].takeUnless(String?::isNullOrBlank)
    ?: loadName(deviceId).takeUnless(String?::isNullOrBlank).orEmpty()
}
