/*
 * Decides which wearable monitor service runs when the watch starts charging, based on the
 * interval-monitor setting and the user's purchases. With the interval monitor off, it starts the
 * charge monitor service if the user has the privilege. With it on, it starts the interval monitor
 * and then stops the charge monitor. Config and purchase state are read through getters on every
 * check, and all start and stop work happens in a coroutine on the IO dispatcher.
 */
package com.belverel.sw.ion.service

import app.billing.BillingService
import app.config2.GeneralConfig
import app.config2.GeneralConfigRepository
import app.billing3.Feature
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.core.AppLog
import app.remoteconfig.RemoteConfigManager
import app.service.CoreServiceStarter

class RemoteMonitorCoordinator(
    private val coreServiceStarter: CoreServiceStarter,
    private val generalConfigRepository: GeneralConfigRepository,
    private val billingRepository: BillingService,
    private val remoteConfig: RemoteConfigManager,
) {

    /**
     * Read from the repository again on every access, so each check sees the repository's current
     * value.
     */
    private val generalConfig: GeneralConfig
        get() = generalConfigRepository.current

    private val isGeneralMonitorEnabled: Boolean
        get() = generalConfig.remoteIntervalMonitorEnabled

    /**
     * True when remote config does not require a subscription, or when ChargeMonitor is purchased;
     * for example, with the requirement off the result is true without asking billing at all.
     */
    private val hasChargeMonitorPrivilege
        get() = (!remoteConfig.isSubscriptionRequiredForChargeMonitor ||
                billingRepository.isPurchased(Feature.ChargeMonitor))

    private fun hasRemoteIntervalPrivilege(): Boolean {
        return billingRepository.isPurchased(Feature.RemoteIntervalMonitor)
    }

    /**
     * Checks run in order (privilege, then running) and it returns at the first failure, so
     * repeated charge events do not start the service while it reports itself running.
     */
    private suspend fun startChargeMonitorIfNeeded() {
        AppLog.logService("I4-RMC: Starting RCM. userHasChargeMonitorPrivilege=${hasChargeMonitorPrivilege}")

        // Purchase has not been validated
        if (!hasChargeMonitorPrivilege) {
            return
        }

        // If already running, return
        val launcher = WearableChargeMonitorReceiverService
        if (launcher.isRunning()) {
            return
        }

        coreServiceStarter.startCoreService(launcher)
    }

    private suspend fun startRemoteIntervalMonitorIfNeeded() {
        AppLog.logService("I4-RMC: Starting RIM. userHasRemoteIntervalMonitorPrivilege=${hasRemoteIntervalPrivilege()}")


        // Unlike the charge monitor, this gate is only the RemoteIntervalMonitor purchase, with no
        // remote config switch.
        if (!hasRemoteIntervalPrivilege()) {
            return
        }


        val launcher = EM4WearableMonitorService
        if (launcher.isRunning()) {
            return
        }

        coreServiceStarter.startCoreService(launcher)
    }

    /**
     * Stops only when the service reports itself running, so calling this on a stopped monitor
     * only logs.
     */
    private suspend fun stopChargeMonitor() {
        AppLog.logService("I4-RMC: Stopping charge monitor")

        val launcher = WearableChargeMonitorReceiverService
        if (launcher.isRunning()) {
            coreServiceStarter.stopCoreService(launcher)
        }
    }

    /**
     * Starts the remote monitor when charging has started on watch
     */
    fun onChargeStarted() {
        AppLog.logService("I4-RMC: Charging started. RIM=${isGeneralMonitorEnabled}")

        // A fresh scope is created on each call and not kept, so the caller returns at once and
        // the job is tied to no lifecycle here.
        CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            if (!isGeneralMonitorEnabled) {
                startChargeMonitorIfNeeded()
            } else {
                startRemoteIntervalMonitorIfNeeded()
                // Runs even when the interval monitor was not started for lack of a purchase, so
                // in this branch the charge monitor always ends up stopped.
                stopChargeMonitor()
            }
        }
    }

    /**
     * Refreshes the notifications of the running charge monitor and remote interval monitor.
     */
    fun stopAllMonitors() {
        // Each line does nothing through ?. when that service has no live instance; the charge
        // monitor's onStartRequested rebuilds its notification, which may also stop it.
        WearableChargeMonitorReceiverService.runningService?.onStartRequested()

        EM4WearableMonitorService.runningInstance?.onMonitorUpdated()
    }
}
