/*
 * Holds fixed path strings, each starting with a slash. Device data, config, log and state each
 * have a local and a cloud path, and the rest are single paths for charge, notify, clear, activity
 * and service start, status, cbp, vibrate and monitor checks.
 */
package com.belverel.sw.ion.comms

class WearablePathMap(applicationId: String) {

    /**
     * Each path from here through statePath has a cloud counterpart that inserts cloud- after the
     * ion- prefix.
     */
    val deviceDataPath = "/ion-device"
    val cloudDeviceDataPath = "/ion-cloud-device"
    val configPath = "/ion-config"
    val cloudConfigPath = "/ion-cloud-config"
    val logPath = "/ion-log"
    val cloudLogPath = "/ion-cloud-log"
    val statePath = "/ion-state"
    val cloudStatePath = "/ion-cloud-state"
    val chargePath = "/ion-charge"
    val chargeStartedPath = "/ion-charge-started"
    val chargeStoppedPath = "/ion-charge-stopped"
    val notifyPath = "/ion-notify"
    private val clearPath = "/ion-clear"
    val startActivityPath = "/start-activity"
    private val startServicePath = "/start-service"
    val statusPath = "/ion-status"
    val cbpPath = "/ion-cbp"
    val vibratePath = "/ion-vibrate"
    val restartMonitorsPath = "/ion-restart-monitors"
    val monitorStatusChecksPath = "/monitor-status-checks"

}
