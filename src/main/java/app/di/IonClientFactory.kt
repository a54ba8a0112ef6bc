/*
 * Koin definition that builds BatteryInfoProvider from the Android context, AppPreferences and
 * AnalyticsTracker taken from the scope. When IonModuleDefinition's module is loaded,
 * AppPreferences comes from AppPreferencesDefinition, so the first resolution here can also create
 * EnumPrefs.
 */
package app.di

import analytics.AnalyticsTracker
import app.config.AppPreferences
import app.battery5.BatteryInfoProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class IonClientFactory private constructor() : Function2<Scope, ParametersHolder, BatteryInfoProvider> {
  public override operator fun invoke(factory: Scope, parameters: ParametersHolder):
      BatteryInfoProvider {
    val androidContext2 = factory.androidContext()
    val appPreferences2 = factory.get<AppPreferences>(AppPreferences::class, null, null)
    val analyticsTracker2 = factory.get<AnalyticsTracker>(AnalyticsTracker::class, null, null)
    return BatteryInfoProvider(androidContext2, appPreferences2, analyticsTracker2)
  }

  companion object {
    val instance: IonClientFactory = IonClientFactory()
  }
}
