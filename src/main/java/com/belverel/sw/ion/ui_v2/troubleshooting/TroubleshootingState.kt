/*
 * Lists every screen the troubleshooting view model can publish: loading, a ready report, waiting
 * for a watch reply, or a watch needing an update or a device that is not supported.
 */
package com.belverel.sw.ion.ui_v2.troubleshooting

sealed class TroubleshootingState {
    data class Ready(val data: TroubleshootingResult, val showAppSettingsButton: Boolean) :
        TroubleshootingState()

    data object WaitingForWatch : TroubleshootingState()
    data object WatchUpdateRequired : TroubleshootingState()
    data object DeviceNotSupported : TroubleshootingState()
    data object Loading : TroubleshootingState()
}
