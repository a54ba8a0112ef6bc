/*
 * Module body that registers the handheld screens' classes under three lifetimes. viewModelOf ties
 * an instance to its owner's ViewModelStore, factoryOf builds a new instance on every request, and
 * singleOf keeps one instance for the whole app. Koin resolves each constructor argument by type
 * when the instance is requested, not when it is declared, so the order of these lines does not
 * matter. Every argument type still needs a definition in some started module. The import aliases
 * keep apart classes that share a simple name in different packages.
 */
package app.di2

import app.ai.report_errors.ReportAnalystErrorsViewModel
import app.battery.labels.BatteryStatusText
import app.devicedetails.DeviceDetailsPresenter
import app.devicelist.DeviceListBuilder
import app.devices.sync.DeviceListPresenter
import app.devices.sync.DeviceListBuilder as SyncDeviceListBuilder
import app.devices.list2.DeviceListBuilder as List2DeviceListBuilder
import app.troubleshooting.StateController
import app.troubleshooting.TroubleshootingReportBuilder
import app.viewmodels.DeviceStateGeneralViewModel
import app.viewmodels.IonBroadcastViewModel
import app.zalvonor.settings.ZalvoNorSettingsViewModel
import com.belverel.sw.ion.ui_v2.troubleshooting.TroubleshootingViewModel
import config.BillingHolder
import app.alert.AlertPresenter
import app.batterylog.BatteryLogDataSource
import app.batterylog.BatteryLogPresenter
import app.devicelist.DeviceListPresenter as DevicelistDeviceListPresenter
import app.devices.list.DeviceListPresenter as ListDeviceListPresenter
import app.devices.list2.DeviceListPresenter as List2DeviceListPresenter
import app.devices.remote.RemoteDeviceInfoPresenter
import app.devicesettings.DeviceSettingsPresenter
import app.milelin.ActiveWidgetListLoader
import app.promo.ErrorReporter
import app.settings.theme.ThemeSettingsPresenter
import app.sync3.ItemDiffer
import com.belverel.sw.ion.ui_v2.ai_analyst.ZalvoNorViewModel
import com.belverel.sw.ion.ui_v2.ai_health_check.AIHealthCheckViewModel
import com.belverel.sw.ion.ui_v2.device_info.chart.ChartAndTickerViewModel
import devices.DevicesPresenter as DevicesDevicesPresenter
import devices2.DevicesPresenter as Devices2DevicesPresenter
import milelin.MileLinPresenter
import app.engagement.SrdTrigger
import app.rating.RatingDialogManager
import app.rating.RatingPreferences
import monitor.service.MonitorServiceCheck
import app.alerts.ui.AlertItemsMapper
import app.clipboard.ClipboardCopier
import app.devices.list.DeviceListProvider
import app.service.CoreServiceController
import com.belverel.sw.ion.R
import com.belverel.sw.ion.service.EM5CombinedMonitorService
import counter.DeviceCount
import dalraTro.ResourceStrings
import devices2.RemoteDeviceMapper
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.core.module.dsl.viewModelOf

/**
 * View models, presenters and helpers of the handheld screens.
 */
internal object HandheldModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        // Each owning activity or fragment gets its own view model, which survives configuration
        // changes and is cleared together with its owner.
        module.viewModelOf(::IonBroadcastViewModel)
        module.viewModelOf(::DeviceStateGeneralViewModel)
        module.viewModelOf(::ReportAnalystErrorsViewModel)
        module.viewModelOf(::ZalvoNorSettingsViewModel)
        module.viewModelOf(::TroubleshootingViewModel)
        // Presenters are factories, so each screen gets a fresh one and never carries state over
        // from an earlier screen.
        module.factoryOf(::DeviceListPresenter)
        module.factoryOf(::DeviceDetailsPresenter)
        // These builders and text helpers are singletons, so any state they hold is seen by every
        // caller.
        module.singleOf(::DeviceListBuilder)
        module.singleOf(::BatteryStatusText)
        module.singleOf(::BillingHolder)
        module.factoryOf(::TroubleshootingReportBuilder)
        module.factoryOf(::StateController)
        module.factoryOf(::ThemeSettingsPresenter)
        // This presenter is built by a lambda rather than a constructor reference; each get()
        // resolves the constructor parameter in its position by that parameter's type.
        module.factory { DevicelistDeviceListPresenter(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
        module.factoryOf(::ListDeviceListPresenter)
        module.factoryOf(::List2DeviceListPresenter)
        module.factoryOf(::BatteryLogPresenter)
        module.singleOf(::BatteryLogDataSource)
        // The chart and AI screen view models are declared apart from the others but have the same
        // owner-bound lifetime.
        module.viewModelOf(::ChartAndTickerViewModel)
        module.viewModelOf(::ZalvoNorViewModel)
        module.viewModelOf(::AIHealthCheckViewModel)
        module.factoryOf(::AlertPresenter)
        module.factoryOf(::DeviceSettingsPresenter)
        module.factoryOf(::DevicesDevicesPresenter)
        module.factoryOf(::Devices2DevicesPresenter)
        module.factoryOf(::MileLinPresenter)
        module.factoryOf(::RemoteDeviceInfoPresenter)
        module.singleOf(::ItemDiffer)
        module.singleOf(::ErrorReporter)
        module.singleOf(::ActiveWidgetListLoader)
        module.singleOf(::SrdTrigger)
        module.singleOf(::RatingPreferences)
        // Declared with a lambda and one resolved argument, but it still gets the same single
        // shared instance that singleOf gives.
        module.single { RatingDialogManager(get()) }
        module.singleOf(::MonitorServiceCheck)
        module.singleOf(::SyncDeviceListBuilder)
        module.singleOf(::List2DeviceListBuilder)
        module.singleOf(::DeviceListProvider)
        module.singleOf(::RemoteDeviceMapper)
        module.singleOf(::DeviceCount)
        // The CoreServiceController binding is the object named EM5CombinedMonitorService itself,
        // not a new instance, so every caller gets that same object.
        module.single<CoreServiceController> { EM5CombinedMonitorService }
        module.factoryOf(::AlertItemsMapper)
        module.singleOf(::ResourceStrings)
        // A new ClipboardCopier is built on each request, given the application context and two
        // colour resource ids passed as plain ints.
        module.factory { ClipboardCopier(androidContext(), R.color.material_color_on_surface_emphasis_inverse_high_type, R.color.clr_fg) }
    }
}
