/*
 * Builds CloudRequest objects for the device actions exchanged through the cloud. Each builder
 * follows the same steps: it generates a salted id with the CloudRequest prefix, reads the current
 * date, computes an expiry from the remote-config lifetime, takes its action from
 * CloudDeviceActions, writes a debug log line, and returns a new request with success set to
 * false. The builders differ only in action, addressee (a given device id or "*"), source (the
 * resolved local device id or a caller-supplied id) and an optional parameter. The factory keeps
 * no mutable state of its own, and the lifetime is read again from remote config on every call.
 */
package app.cloudrequest

import app.devices2.LocalDeviceIdResolver
import app.identity.IdGenerator
import app.identity.IdPrefix
import app.logging.DebugLog
import app.remoteconfig.RemoteConfigManager
import request.CloudRequest
import com.belverel.galsalia.cloud.requests.CloudDeviceActions
import java.util.Calendar
import java.util.Date

/**
 * remoteConfig supplies the request lifetime, deviceIdResolver supplies the source id for most
 * builders, and cloudActions supplies every action value.
 */
class CloudRequestFactory(
	private val remoteConfig: RemoteConfigManager,
	private val deviceIdResolver: LocalDeviceIdResolver,
	private val cloudActions: CloudDeviceActions
) {
	/**
	 * This is a getter, not a stored value, so a new cloudRequestExpirySeconds from remote config
	 * applies to the next request without rebuilding the factory.
	 */
	private val expirySeconds get() = remoteConfig.cloudRequestExpirySeconds
	/**
	 * Expiry is Clock.nowMillis() plus expirySeconds, added through Calendar. For example, a clock
	 * of 10:00:00 with 300 seconds gives 10:05:00. Zero makes the expiry equal to that clock
	 * reading, and a negative value puts it in the past. This clock read is separate from the
	 * created date each builder takes, so the gap between created and expire can differ slightly
	 * from expirySeconds.
	 */
	private fun computeExpiry(): Date = Calendar.getInstance().apply {
		timeInMillis = app.time.Clock.nowMillis()
		add(Calendar.SECOND, expirySeconds)
	}.time

	/**
	 * Sends the device-info action to the "*" addressee, the same addressee the notify builder
	 * documents as all devices, with the local device as source and no parameter.
	 */
	fun buildDeviceInfoRequest(): CloudRequest {
		val id = IdGenerator.makeSaltedId(IdPrefix.CloudRequest, "device_info")
		val now = app.time.Clock.currentDate()
		val exp = computeExpiry()
		val action = cloudActions.deviceInfoAction
		DebugLog.log("Request $id for $action created: $now expires: $exp")
		// The request gets a freshly generated id, not the one that was logged
		return CloudRequest(
			id = IdGenerator.makeSaltedId(IdPrefix.CloudRequest, "device_info"),
			source = deviceIdResolver.resolve(),
			addressee = "*",
			action = action,
			parameter = null,
			success = false,
			created = now,
			expire = exp
		)
	}

	/**
	 * Same shape as buildDeviceInfoRequest, but it carries stateAction. buildStatesRequestTo is
	 * the variant with a specific addressee.
	 */
	fun buildStatesRequest(): CloudRequest {
		val id = IdGenerator.makeSaltedId(IdPrefix.CloudRequest, "states")
		val now = app.time.Clock.currentDate()
		val exp = computeExpiry()
		val action = cloudActions.stateAction
		DebugLog.log("Request $id for $action  created: $now expires: $exp")
		return CloudRequest(
			id = IdGenerator.makeSaltedId(IdPrefix.CloudRequest, "states"),
			source = deviceIdResolver.resolve(),
			addressee = "*",
			action = action,
			parameter = null,
			success = false,
			created = now,
			expire = exp
		)
	}

	/**
	 * Builds a log request addressed to a specific device
	 * @param addresseeId The device the request is addressed to
	 * @param extra The payload sent with the request
	 */
	fun buildLogRequest(addresseeId: String, extra: String): CloudRequest {
		// extra is passed unchanged as the parameter. Only this builder and buildNotifyRequest set
		// a non-null parameter.
		val id = IdGenerator.makeSaltedId(IdPrefix.CloudRequest, "log")
		val now = app.time.Clock.currentDate()
		val exp = computeExpiry()
		val action = cloudActions.logAction
		DebugLog.log("Request $id for $action created: $now expires: $exp")
		return CloudRequest(
			id = IdGenerator.makeSaltedId(IdPrefix.CloudRequest, "log"),
			source = deviceIdResolver.resolve(),
			addressee = addresseeId,
			action = action,
			parameter = extra,
			success = false,
			created = now,
			expire = exp
		)
	}

	/**
	 * Builds a get configuration request addressed to a specific device
	 * @param addresseeId The device to get the configuration from
	 */
	fun buildGetConfigRequest(addresseeId: String): CloudRequest {
		val id = IdGenerator.makeSaltedId(IdPrefix.CloudRequest, "get_config")
		val now = app.time.Clock.currentDate()
		val exp = computeExpiry()
		// Fetching a device's configuration is expressed with monitorConfigRequestedAction. The
		// source is the local device, so the addressee can tell who asked.
		val action = cloudActions.monitorConfigRequestedAction
		DebugLog.log("Request $id for $action created: $now expires: $exp")
		return CloudRequest(
			id = IdGenerator.makeSaltedId(IdPrefix.CloudRequest, "get_config"),
			source = deviceIdResolver.resolve(),
			addressee = addresseeId,
			action = action,
			parameter = null,
			success = false,
			created = now,
			expire = exp
		)
	}

	/**
	 * Builds a config modified request addressed to a specific device
	 * @param addresseeId The device the request is addressed to
	 */
	fun buildConfigModifiedRequest(addresseeId: String): CloudRequest {
		val id = IdGenerator.makeSaltedId(IdPrefix.CloudRequest, "config_modified")
		val now = app.time.Clock.currentDate()
		val exp = computeExpiry()
		// Tells the addressee that the configuration changed, using monitorConfigUpdatedAction
		// with no payload.
		val action = cloudActions.monitorConfigUpdatedAction
		DebugLog.log("Request $id for $action created: $now expires: $exp")
		return CloudRequest(
			id = IdGenerator.makeSaltedId(IdPrefix.CloudRequest, "config_modified"),
			source = deviceIdResolver.resolve(),
			addressee = addresseeId,
			action = action,
			parameter = null,
			success = false,
			created = now,
			expire = exp
		)
	}

	/**
	 * Builds a send notification request addressed to all devices
	 * @param senderId The device that generated the notification
	 * @param message The message being sent
	 */
	fun buildNotifyRequest(senderId: String, message: String): CloudRequest {
		// The source is the caller's senderId, not the resolver, so a notification can name any
		// device as its sender. The resolver is never called on this path.
		val id = IdGenerator.makeSaltedId(IdPrefix.CloudRequest, "notify")
		val now = app.time.Clock.currentDate()
		val exp = computeExpiry()
		val action = cloudActions.notificationAction
		DebugLog.log("Request $id for $action created: $now expires: $exp")
		return CloudRequest(
			id = IdGenerator.makeSaltedId(IdPrefix.CloudRequest, "notify"),
			source = senderId,
			addressee = "*",
			action = action,
			parameter = message,
			success = false,
			created = now,
			expire = exp
		)
	}

	/**
	 * Builds a device info request for a specific device.
	 */
	fun buildDeviceInfoRequestFor(deviceId: String): CloudRequest {
		// Uses the same action as buildDeviceInfoRequest. Only the addressee differs: here it is
		// the given deviceId instead of "*".
		val id = IdGenerator.makeSaltedId(IdPrefix.CloudRequest, "device_info")
		val now = app.time.Clock.currentDate()
		val exp = computeExpiry()
		val action = cloudActions.deviceInfoAction
		DebugLog.log("Request $id for $action created: $now expires: $exp")
		return CloudRequest(
			id = IdGenerator.makeSaltedId(IdPrefix.CloudRequest, "device_info"),
			source = deviceIdResolver.resolve(),
			addressee = deviceId,
			action = action,
			parameter = null,
			success = false,
			created = now,
			expire = exp
		)
	}

	/**
	 * The modified device's id becomes the source and the addressee is "*", so receivers learn
	 * which device changed from the sender field rather than from a parameter.
	 */
	fun buildDeviceModifiedRequest(modifiedDeviceId: String): CloudRequest {
		val id = IdGenerator.makeSaltedId(IdPrefix.CloudRequest, "device_info")
		val now = app.time.Clock.currentDate()
		val exp = computeExpiry()
		val action = cloudActions.deviceInfoChangedAction
		DebugLog.log("Request $id for $action created: $now expires: $exp")
		return CloudRequest(
			id = IdGenerator.makeSaltedId(IdPrefix.CloudRequest, "device_info"),
			source = modifiedDeviceId,
			addressee = "*",
			action = action,
			parameter = null,
			success = false,
			created = now,
			expire = exp
		)
	}

	/**
	 * Builds a restart monitors request addressed to a specific device.
	 */
	fun buildRestartMonitorsRequest(addresseeId: String): CloudRequest {
		// Asks the addressed device to run restartMonitorsAction. The request has no parameter, so
		// nothing selects particular monitors.
		val id = IdGenerator.makeSaltedId(IdPrefix.CloudRequest, "restart_monitors")
		val now = app.time.Clock.currentDate()
		val exp = computeExpiry()
		val action = cloudActions.restartMonitorsAction
		DebugLog.log("Request $id for $action created: $now expires: $exp")
		return CloudRequest(
			id = IdGenerator.makeSaltedId(IdPrefix.CloudRequest, "restart_monitors"),
			source = deviceIdResolver.resolve(),
			addressee = addresseeId,
			action = action,
			parameter = null,
			success = false,
			created = now,
			expire = exp
		)
	}

	/**
	 * Builds a states request addressed to a specific device.
	 */
	fun buildStatesRequestTo(addresseeId: String): CloudRequest {
		// Matches buildStatesRequest except that the request goes to addresseeId instead of "*".
		val id = IdGenerator.makeSaltedId(IdPrefix.CloudRequest, "states")
		val now = app.time.Clock.currentDate()
		val exp = computeExpiry()
		val action = cloudActions.stateAction
		DebugLog.log("Request $id for $action created: $now expires: $exp")
		return CloudRequest(
			id = IdGenerator.makeSaltedId(IdPrefix.CloudRequest, "states"),
			source = deviceIdResolver.resolve(),
			addressee = addresseeId,
			action = action,
			parameter = null,
			success = false,
			created = now,
			expire = exp
		)
	}

	/**
	 * Builds a vibrate request addressed to the given device.
	 */
	fun buildVibrateRequest(addresseeId: String): CloudRequest {
		// Sends vibrateAction from the local device to one addressee, with no parameter such as a
		// duration.
		val id = IdGenerator.makeSaltedId(IdPrefix.CloudRequest, "vibrate")
		val now = app.time.Clock.currentDate()
		val exp = computeExpiry()
		val action = cloudActions.vibrateAction
		DebugLog.log("Request $id for $action created: $now expires: $exp")
		return CloudRequest(
			id = IdGenerator.makeSaltedId(IdPrefix.CloudRequest, "vibrate"),
			source = deviceIdResolver.resolve(),
			addressee = addresseeId,
			action = action,
			parameter = null,
			success = false,
			created = now,
			expire = exp
		)
	}

	companion object {
	}
}
