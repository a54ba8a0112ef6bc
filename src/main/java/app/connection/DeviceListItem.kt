package app.connection

import app.battery3.BatteryState
import app.core.AppLog
import app.ext.lastFourChars
import device.DeviceType
import kotlin.math.abs

/**
 * Each subclass fixes type to one of the companion's TYPE_ constants and passes its label up as
 * name. SpacerItem and DividerItem pass an empty name. Each subclass defines its own equals and
 * hashCode, and compareTo reuses equals. So whether two items count as the same depends on which
 * fields that subclass compares.
 */
sealed class DeviceListItem(
    val type: Int,
    val name: String
) : Comparable<DeviceListItem> {
    /**
     * This gives no ordering. It returns 0 only when equals holds and 1 otherwise, so for two
     * unequal items a.compareTo(b) and b.compareTo(a) are both 1. Changing any subclass's equals
     * changes this result too.
     */
    override fun compareTo(other: DeviceListItem): Int {
        return if (!this.equals(other)) {
            1
        } else {
            0
        }
    }

    /**
     * Two titles are equal by title alone, and hashCode hashes that same single field, so the two
     * stay in step.
     */
    class TitleItem(val title: String) : DeviceListItem(TYPE_TITLE, title) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TitleItem) return false

            return title == other.title
        }

        override fun hashCode(): Int {
            return title.hashCode()
        }
    }

    /**
     * isHidden is left out of both equals and hashCode. Two headers that differ only in isHidden
     * are therefore equal, and compareTo gives 0 for them. Every other constructor field takes
     * part in both.
     */
    class SectionHeader(
        val title: String,
        val deviceType: DeviceType,
        val primaryValue: Int? = null,
        val secondaryValue: Int? = null,
        val tertiaryValue: Int? = null,
        val isExpanded: Boolean = false,
        val isCollapsible: Boolean = false,
        val emptyStateText: String,
        val isDismissible: Boolean = false,
        val timestamp: Long? = null,
        val isHidden: Boolean = false,
    ) : DeviceListItem(TYPE_HEADER, title) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is SectionHeader) return false

            if (title != other.title) return false
            if (deviceType != other.deviceType) return false
            if (primaryValue != other.primaryValue) return false
            if (secondaryValue != other.secondaryValue) return false
            if (tertiaryValue != other.tertiaryValue) return false
            if (isExpanded != other.isExpanded) return false
            if (isCollapsible != other.isCollapsible) return false
            if (emptyStateText != other.emptyStateText) return false
            if (isDismissible != other.isDismissible) return false

            return timestamp == other.timestamp
        }

        override fun hashCode(): Int {
            var result = title.hashCode()
            result = 31 * result + deviceType.hashCode()
            // A null value adds 0, the same as a value of 0. So primaryValue null and primaryValue
            // 0 hash alike, while equals still tells them apart; the same holds for the next two
            // fields.
            result = 31 * result + (primaryValue ?: 0)
            result = 31 * result + (secondaryValue ?: 0)
            result = 31 * result + (tertiaryValue ?: 0)
            result = 31 * result + isExpanded.hashCode()
            result = 31 * result + isCollapsible.hashCode()
            result = 31 * result + emptyStateText.hashCode()
            result = 31 * result + isDismissible.hashCode()
            result = 31 * result + (timestamp?.hashCode() ?: 0)
            return result
        }
    }

    class DeviceModel(
        val id: String,
        @Suppress("unused") val ignoreBatteryTime: Boolean = false,
        name: String,
        @Suppress("unused") val connectivityState: ConnectionState,
        val stateProfile: BatteryState?,
        @Suppress("unused") val batteryStateTime: Long,
        val batteryLevel: String?,
        @Suppress("unused") val batteryLevelInt: Int?,
        val temperature: String?,
        @Suppress("unused") val isCharging: Boolean,
        @Suppress("unused") val deviceType: DeviceType,
        val timeLastSeen: String? = null,
        val isLastSeenRecent: Boolean = false,
        val lowBatteryLevel: Int,
        val veryLowBatteryLevel: Int,
        val isCloudDisabled: Boolean
    ) : DeviceListItem(TYPE_DEVICE, name) {
        /**
         * name2 holds the same string that is passed up as the base name. The comparisons and
         * every log line read it.
         */
        val name2 = name
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            // Null or a different class returns false without logging. Past this check, each call
            // writes at least one log line.
            if (javaClass != other?.javaClass) return false
            other as DeviceModel

            // The gap between the two battery times is computed and logged before any field is
            // checked, so it is logged even when the ids differ.
            val timeDifference = abs(batteryStateTime - other.batteryStateTime)
            AppLog.logGeneral("$name2 time diff: $timeDifference")

            // Fields are checked in a fixed order, and the method returns at the first mismatch.
            // Only that field's difference is logged; any later differences go unlogged.
            if (id != other.id) {
                AppLog.logGeneral("${lastFourChars(id)}: differs in id ($id/${other.id})")

                return false
            }
            if (name2 != other.name2) {
                AppLog.logGeneral("${lastFourChars(id)}: differs in name ($name2/${other.name2})")
                return false
            }
            if (connectivityState != other.connectivityState) {
                AppLog.logGeneral("${lastFourChars(id)}: differs in connectivityState ($connectivityState/${other.connectivityState})")
                return false
            }
            if (stateProfile != other.stateProfile) {
                AppLog.logGeneral("${lastFourChars(id)}: differs in stateProfile ($stateProfile/${other.stateProfile})")
                return false
            }
            // A differing batteryStateTime is always logged, but it decides the result only when
            // this item's ignoreBatteryTime is true and the gap is at least 10000. The other
            // item's flag is not read, and ignoreBatteryTime itself is never compared. Example:
            // with this.ignoreBatteryTime true, times 5000 and 16000 give a gap of 11000 and
            // return false, while times 5000 and 9000 give 4000 and fall through to batteryLevel.
            // With the flag false, any gap falls through.
            if (batteryStateTime != other.batteryStateTime) {
                AppLog.logGeneral("${lastFourChars(id)}: differs in batteryStateTime ($batteryStateTime/${other.batteryStateTime})")
                if (ignoreBatteryTime && timeDifference >= 10000) {
                    return false
                }
            }
            @Suppress("SENSELESS_COMPARISON")
            if (batteryLevel != other.batteryLevel) {
                AppLog.logGeneral("${lastFourChars(id)}: differs in batteryLevel ($batteryLevel/${other.batteryLevel})")
                return false
            }
            if (batteryLevelInt != other.batteryLevelInt) {
                AppLog.logGeneral("${lastFourChars(id)}: differs in batteryLevelInt ($batteryLevelInt/${other.batteryLevelInt}")
                return false
            }

            if (temperature != other.temperature) {
                AppLog.logGeneral("${lastFourChars(id)}: differs in temperature ($temperature/${other.temperature}")
                return false
            }
            if (isCharging != other.isCharging) {
                AppLog.logGeneral("${lastFourChars(id)}: differs in isCharging ($isCharging/${other.isCharging}")
                return false
            }
            if (deviceType != other.deviceType) {
                AppLog.logGeneral("${lastFourChars(id)}: differs in deviceType ($deviceType/${other.deviceType}")
                return false
            }
            if (timeLastSeen != other.timeLastSeen) {
                AppLog.logGeneral("${lastFourChars(id)}: differs in timeLastSeen ($timeLastSeen/${other.timeLastSeen}")
                return false
            }
            if (isLastSeenRecent != other.isLastSeenRecent) {
                AppLog.logGeneral("${lastFourChars(id)}: differs in timeLastSeen ($isLastSeenRecent/${other.isLastSeenRecent}")
                return false
            }
            if (lowBatteryLevel != other.lowBatteryLevel) {
                AppLog.logGeneral("${lastFourChars(id)}: differs in timeLastSeen ($lowBatteryLevel/${other.lowBatteryLevel}")
                return false
            }
            if (veryLowBatteryLevel != other.veryLowBatteryLevel) {
                AppLog.logGeneral("${lastFourChars(id)}: differs in veryLowBatteryLevel ($veryLowBatteryLevel/${other.veryLowBatteryLevel}")
                return false
            }
            if (isCloudDisabled != other.isCloudDisabled) {
                AppLog.logGeneral("${lastFourChars(id)}: differs in isCloudDisabled ($isCloudDisabled/${other.isCloudDisabled}")
                return false
            }
            // This is reached only when every compared field matches, allowing for the
            // batteryStateTime case above.
            AppLog.logGeneral("${lastFourChars(id)}: hasn't changed")
            return true
        }

        /**
         * Neither ignoreBatteryTime nor batteryStateTime feeds the hash, since equals can match
         * models whose batteryStateTime or ignoreBatteryTime differs.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + name2.hashCode()
            result = 31 * result + (connectivityState?.hashCode() ?: 0)
            result = 31 * result + (stateProfile?.hashCode() ?: 0)
            result = 31 * result + (batteryLevel?.hashCode() ?: 0)
            // The nullable Int adds its own value, or 0 when null.
            result = 31 * result + (batteryLevelInt ?: 0)
            result = 31 * result + (temperature?.hashCode() ?: 0)
            result = 31 * result + isCharging.hashCode()
            result = 31 * result + deviceType.hashCode()
            result = 31 * result + (timeLastSeen?.hashCode() ?: 0)
            result = 31 * result + isLastSeenRecent.hashCode()
            result = 31 * result + lowBatteryLevel
            result = 31 * result + veryLowBatteryLevel
            result = 31 * result + isCloudDisabled.hashCode()
            return result
        }
    }

    /**
     * Two paired devices are equal when id, displayName, deviceType and isEnabled all match.
     * hashCode combines the same four fields with the factor 31.
     */
    class PairedDevice(
        val id: String,
        name: String,
        val deviceType: DeviceType,
        val isEnabled: Boolean
    ) : DeviceListItem(TYPE_PAIRED, name) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is PairedDevice) return false

            if (id != other.id) return false
            if (displayName != other.displayName) return false
            if (deviceType != other.deviceType) return false
            if (isEnabled != other.isEnabled) return false

            return true
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + displayName.hashCode()
            result = 31 * result + deviceType.hashCode()
            result = 31 * result + isEnabled.hashCode()
            return result
        }

        /**
         * displayName is declared after equals and hashCode but is set during construction. It
         * therefore already holds name before either method can run.
         */
        val displayName = name
    }

    /**
     * This uses the same four-field equality and hash as PairedDevice. Even so, a SharedDevice
     * never equals a PairedDevice with identical fields, because each equals first checks for its
     * own class.
     */
    class SharedDevice(
        val id: String,
        name: String,
        val deviceType: DeviceType,
        val isEnabled: Boolean
    ) : DeviceListItem(TYPE_SHARED, name) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is SharedDevice) return false

            if (id != other.id) return false
            if (displayName != other.displayName) return false
            if (deviceType != other.deviceType) return false
            if (isEnabled != other.isEnabled) return false

            return true
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + displayName.hashCode()
            result = 31 * result + deviceType.hashCode()
            result = 31 * result + isEnabled.hashCode()
            return result
        }

        val displayName = name
    }

    /**
     * RemoteDevice adds isVisible to the PairedDevice set of fields, in both equals and hashCode.
     */
    class RemoteDevice(
        val id: String,
        name: String,
        val deviceType: DeviceType,
        val isEnabled: Boolean,
        val isVisible: Boolean
    ) : DeviceListItem(TYPE_REMOTE, name) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is RemoteDevice) return false

            if (id != other.id) return false
            if (displayName != other.displayName) return false
            if (deviceType != other.deviceType) return false
            if (isEnabled != other.isEnabled) return false
            if (isVisible != other.isVisible) return false

            return true
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + displayName.hashCode()
            result = 31 * result + deviceType.hashCode()
            result = 31 * result + isEnabled.hashCode()
            result = 31 * result + isVisible.hashCode()
            return result
        }

        val displayName = name
    }

    /**
     * SpacerItem is a single shared instance, so every reference to it is equal under the default
     * identity equals, and compareTo between them gives 0.
     */
    object SpacerItem : DeviceListItem(
        TYPE_SPACER,
        ""
    )

    /**
     * DividerItem has no equals override, so each instance equals only itself. Two separately
     * created dividers are unequal, and compareTo between them gives 1.
     */
    class DividerItem : DeviceListItem(
        TYPE_DIVIDER,
        ""
    )

    /**
     * Only id, displayName and deviceType are compared and hashed.
     */
    class UnpairedDevice(
        val id: String,
        name: String,
        val deviceType: DeviceType
    ) : DeviceListItem(TYPE_UNPAIRED, name) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is UnpairedDevice) return false

            if (id != other.id) return false
            if (displayName != other.displayName) return false
            if (deviceType != other.deviceType) return false

            return true
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + displayName.hashCode()
            result = 31 * result + deviceType.hashCode()
            return result
        }

        val displayName = name
    }

    /**
     * Each value from 0 to 8 is used once, except 2. TYPE_DEVICE is defined as TYPE_LOW_BATTERY,
     * so a DeviceModel reports type 2, the same as anything tagged TYPE_LOW_BATTERY. No class here
     * uses TYPE_LOW_BATTERY directly.
     */
    companion object {
        const val TYPE_TITLE = 1
        const val TYPE_HEADER = 0
        const val TYPE_LOW_BATTERY = 2
        const val TYPE_DEVICE: Int = TYPE_LOW_BATTERY
        const val TYPE_PAIRED = 4
        const val TYPE_REMOTE = 5
        const val TYPE_DIVIDER = 6
        const val TYPE_UNPAIRED = 7
        const val TYPE_SHARED = 3
        const val TYPE_SPACER = 8
    }
}
