package com.belverel.sw.ion.ui_v2.config

import com.belverel.sw.ion.R

import formats.AlertType
import app.analytics.events.ConfigEvents
import androidx.lifecycle.lifecycleScope
import billing.PremiumPrivilege
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.config2.AxisMode
import app.common.SortOrder
import app.solar.ThemeSetting
import units.ElectricPotentialUnit
import units.TemperatureUnit

class GeneralConfigurationFragment :
    VmRecyclerFragment<ConfigScreenState, GeneralConfigItem, ConfigViewModel>(ConfigViewModel::class, R.menu.top_menu) {

    companion object {
        const val DEVICE_ID_ARG = "device_id"

        /**
         * The device id travels in the fragment arguments under DEVICE_ID_ARG, so it is kept when
         * the system recreates the fragment.
         */
        fun newInstance(deviceId: String) = GeneralConfigurationFragment().withArgs {
            putString(DEVICE_ID_ARG, deviceId)
        }
    }

    override val title: Int
        get() = R.string.app_preferences

    override fun getAdapter(): VmAdapter<GeneralConfigItem> {
        // requireContext() throws if the fragment is not attached, so the adapter must only be
        // built while attached. The same context is used for every enum title below.
        val context = requireContext()

        return squishyAdapter {
            // When the view model emits a purchase request, the chosen privilege is passed back
            // through subscriptionAction to start the purchase.
            eventObserver(viewModel.showPurchaseDialog) {
                showPurchaseDialog(it, ::subscriptionAction)
            }

            prefCategory(string(R.string.config_cat_general)) {
                switchPreference {
                    title(R.string.config_keep_screen_on)
                    summary = string(R.string.config_keep_screen_on_summary)
                    // Each checker reads the current state, so a switch reflects what is stored
                    // rather than the last tap.
                    checker { it.s.keepScreenOn }
                    setter { enabled -> generalConfigStore.commit { keepScreenOn = enabled } }
                }
            }

            prefCategory(string(R.string.config_units)) {
                // One radio row is built per enum constant, in declaration order, so adding a
                // constant adds a row here with no other change.
                for (unit in ElectricPotentialUnit.values()) {
                    radioPreference {
                        title = unit.asShortName(context)
                        checker { it.s.electricPotentialUnit == unit }
                        setter { generalConfigStore.commit { electricPotentialUnit = unit } }
                    }
                }
                for (unit in TemperatureUnit.values()) {
                    radioPreference {
                        title = unit.asShortName(context)
                        checker { it.s.temperatureUnit == unit }
                        setter {
                            generalConfigStore.commit { temperatureUnit = unit }
                            // The temperature unit is committed to both the general and the
                            // monitor config stores so the two stay in step; changing only one
                            // would let them disagree.
                            monitorConfigStore.commit { temperatureUnit = unit }
                        }
                    }
                }
            }

            prefCategory(string(R.string.config_cat_charts)) {
                for (mode in AxisMode.values()) {
                    radioPreference {
                        title = mode.asShortName(context)
                        checker { it.s.axisMode == mode }
                        setter { generalConfigStore.commit { axisMode = mode } }
                    }
                }
                for (order in SortOrder.values()) {
                    radioPreference {
                        title = order.asShortName(context)
                        checker { it.s.sortOrder == order }
                        setter { generalConfigStore.commit { sortOrder = order } }
                    }
                }
                actionPreference {
                    title(R.string.config_alert_type)
                    onClick {
                        // The array is read once and used both for the labels and for the lookup,
                        // so the dialog's index always points into the same sequence the user saw.
                        val alertTypes = AlertType.values()
                        // Picks an entry by its position in the list
                        showSingleChoiceDialog(alertTypes.map { it.asShortName(context) }) { index ->
                            val alertType = alertTypes[index]
                            // The value is committed before notifying, tracking and refreshing, so
                            // each of those steps runs after the new alert type is stored.
                            generalConfigStore.commit { this.alertType = alertType }
                            notifyConfigChanged()
                            analyticsTracker.track(ConfigEvents.alertTypeChanged(alertType))
                            // This choice comes from a dialog rather than a checker and setter
                            // pair, so the screen is refreshed here explicitly.
                            refreshUi()
                        }
                    }
                }
            }

            prefCategory(string(R.string.config_device_selector)) {
                switchPreference {
                    title(R.string.config_connected_watch_section_title)
                    summary = string(R.string.config_connected_watch_section_summary)
                    checker { it.s.showConnectedWatchSection }
                    setter { enabled -> generalConfigStore.commit { showConnectedWatchSection = enabled } }
                }

                switchPreference {
                    title(R.string.config_remote_device_ids_title)
                    summary = string(R.string.config_remote_device_ids_summary)
                    checker { it.s.showRemoteDeviceIds }
                    setter { enabled -> generalConfigStore.commit { showRemoteDeviceIds = enabled } }
                }

                switchPreference {
                    title(R.string.config_hidden_device_counts_title)
                    summary = string(R.string.config_hidden_device_counts_summary)
                    checker { it.s.showHiddenDeviceCounts }
                    setter { enabled -> generalConfigStore.commit { showHiddenDeviceCounts = enabled } }
                }
            }

            prefCategory(string(R.string.config_notification_at_temperature_title)) {
                switchPreference {
                    title(R.string.config_high_temp_warning)
                    summary = string(R.string.config_high_temp_warning_summary)
                    checker { it.s.highTemperatureWarningEnabled }
                    setter { enabled -> generalConfigStore.commit { highTemperatureWarningEnabled = enabled } }
                }

                switchPreference {
                    title(R.string.config_azure_warning)
                    summary = string(R.string.config_azure_warning_summary)
                    checker { it.s.prolongedUseWarningEnabled }
                    setter { enabled -> generalConfigStore.commit { prolongedUseWarningEnabled = enabled } }
                }
            }

            prefCategory(string(R.string.config_category_accessibility)) {
                // Theme options come from ThemeSetting in declaration order, so exactly one row is
                // checked when the stored value matches a constant.
                for (theme in ThemeSetting.values()) {
                    radioPreference {
                        title = theme.asShortName(context)
                        checker { it.s.themeSetting == theme }
                        setter { generalConfigStore.commit { themeSetting = theme } }
                    }
                }
            }

            prefCategory(string(R.string.misc)) {
                switchPreference {
                    title(R.string.config_show_number_of_remote_codes_title)
                    summary = string(R.string.config_show_number_of_remote_codes_summary)
                    checker { it.s.showRemoteDeviceIdentifierCodes }
                    setter { enabled -> generalConfigStore.commit { showRemoteDeviceIdentifierCodes = enabled } }
                }

                switchPreference {
                    title(R.string.config_zero_out_data_on_disconnect_title)
                    summary = string(R.string.config_zero_out_data_on_disconnect_body)
                    checker { it.s.zeroOutDataOnDisconnect }
                    setter { enabled -> generalConfigStore.commit { zeroOutDataOnDisconnect = enabled } }
                }
            }

            prefCategory(string(R.string.account)) {
                sticky {
                    title(R.string.account)
                    action = CustomAction.RENDER_NOTHING
                    // The account row's only interaction is the neutral click, which hands off to
                    // the view model.
                    onNeutralClick = ::editSubscription
                }
            }

            prefCategory(string(R.string.license_title)) {
                sticky {
                    title(R.string.manage_subscriptions)
                    neutralLabel = R.string.open
                    onNeutralClick = ::showManageSubscriptionDialog
                    withNeutralActionAction { }
                    action = CustomAction.RENDER_NOTHING
                }

                actionPreference {
                    title(R.string.manage_license_add_ons)
                    summary = string(R.string.manage_license_add_ons_summary)
                    // Licences and add-ons open in a separate fragment instead of a dialog.
                    onClick(::showManageLicensesAndAddOns)
                }
            }
        }
    }

    private fun updateAuthModel() {
        lifecycleScope.launch {
            // Rendering touches views, so it is forced onto the main thread whatever dispatcher
            // the launch started on.
            withContext(Dispatchers.Main) {
                authView.render(authModel)
            }
        }
    }

    private fun showManageLicensesAndAddOns() {
        openGeneralFragment<MyLicensesAndAddOnsFragment>()
    }

    private fun editSubscription() {
        viewModel.editSubscription()
    }

    private fun showManageSubscriptionDialog() {
        viewModel.showManageSubscriptionDialog()
    }

    private fun subscriptionAction(feature: PremiumPrivilege) {
        viewModel.purchaseFeature(feature)
    }
}
