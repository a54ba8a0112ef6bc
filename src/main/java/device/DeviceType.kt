/*
 * Sorts devices into local and remote kinds, with two derived flags that each test membership in a
 * fixed subset of the constants.
 */
package device

enum class DeviceType {
    Unknown,
    Phone,
    Wearable,
    RemoteUnknown,
    RemotePhone,
    RemoteWearable,
    Tablet,
    RemoteTablet,
    Notebook,
    RemoteNotebook;

    val isRemote: Boolean
        get() {
            return this == RemoteUnknown
                    || this == RemotePhone
                    || this == RemoteWearable
                    || this == RemoteTablet
                    || this == RemoteNotebook
        }

    /**
     * True only for local Phone, Tablet and Notebook; Unknown, Wearable and every Remote constant
     * give false.
     */
    val isHostDevice: Boolean
        get() {
            return this == Phone
                    || this == Tablet
                    || this == Notebook
        }
}
