package app.di2

import app.ai.report_errors.ReportAnalystErrorsViewModel
import app.battery.labels.BatteryStatusText
import app.devicedetails.DeviceDetailsPresenter
import app.devicelist.DeviceListBuilder
import app.devices.sync.DeviceListPresenter
import app.troubleshooting.StateController
import app.troubleshooting.TroubleshootingReportBuilder
import app.viewmodels.DeviceStateGeneralViewModel
import app.viewmodels.IonBroadcastViewModel
import app.zalvonor.settings.ZalvoNorSettingsViewModel
import com.belverel.sw.ion.ui_v2.troubleshooting.TroubleshootingViewModel
import config.BillingHolder
import org.koin.core.module.Module
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.core.module.dsl.viewModelOf

/**
 * View models, presenters and helpers of the handheld screens.
 */
internal object HandheldModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.viewModelOf(::IonBroadcastViewModel)
        module.viewModelOf(::DeviceStateGeneralViewModel)
        module.viewModelOf(::ReportAnalystErrorsViewModel)
        module.viewModelOf(::ZalvoNorSettingsViewModel)
        module.viewModelOf(::TroubleshootingViewModel)
        module.factoryOf(::DeviceListPresenter)
        module.factoryOf(::DeviceDetailsPresenter)
        module.singleOf(::DeviceListBuilder)
        module.singleOf(::BatteryStatusText)
        module.singleOf(::BillingHolder)
        module.factoryOf(::TroubleshootingReportBuilder)
        module.factoryOf(::StateController)
    }
}
