/*
 * Exposes four JSON converters as Koin singletons so they can be injected by type.
 */
package app.di

import app.json.InstanceHolder
import com.belverel.galsalia.cloud.json.CloudRequestJsonConverter
import org.koin.dsl.module
import strange.watch.longevity.ion.database.json.BatteryDataJsonConverter
import strange.watch.longevity.ion.database.json.CloudDeviceInfoJsonConverter

internal val JsonConverterModule = module {
    // Each lambda returns an existing reference rather than constructing one, so single only makes
    // it resolvable through get.
    single { BatteryDataJsonConverter }
    single { CloudDeviceInfoJsonConverter }
    single { InstanceHolder }
    single { CloudRequestJsonConverter }
}
