/*
 * Defines the fixed product ids for cloud plans, four-year user licences, unlimited subscriptions
 * and themes. It also tells which access level and device limit each id grants. The maps are
 * filled once in init, and the list getters build a new list from the keys on every read.
 */
package app.billing3

object ProductCatalog {

    private val cloudDeviceLimits: Map<String, Int>

    val licenseDeviceLimits: Map<String, Int>

    val unlimitedSkus: List<String>

    val themeSkus: List<String>
        get() = listOf(
            "energy_monitor_navy_theme",
            "energy_monitor_violet_theme",
            "energy_monitor_racing_green_theme",
            "energy_monitor_all_themes",
            "energy_monitor_no_ads",
        )

    val cloudSkus get() = cloudDeviceLimits.keys.toList()

    val licenseSkus get() = licenseDeviceLimits.keys.toList()

    init {
        // Builds 20 cloud ids with limits from 3 to 60 in steps of 3; for example, numDevices 4
        // gives energy_monitor_cloud_12_devices with limit 12.
        cloudDeviceLimits = (1..20).associate { numDevices ->
            val productId = "energy_monitor_cloud_${numDevices * 3}_devices"
            productId to numDevices * 3
        }
        licenseDeviceLimits = mapOf(
            "energy_monitor_user_license_4_years_3_devices" to 3,
            "energy_monitor_user_license_4_years_6_devices" to 6,
            "energy_monitor_user_license_4_years_9_devices" to 9,
            "energy_monitor_user_license_4_years_12_devices" to 12
        )
        unlimitedSkus = listOf(
            "energy_monitor_unlimited_3mo",
            "energy_monitor_unlimited_6mo",
            "energy_monitor_unlimited_12mo"
        )
    }

    fun subscriptionIds(): List<String> = unlimitedSkus

    /**
     * The user licences, which keep history for their whole term.
     */
    fun retentionIds(): List<String> = licenseSkus

    /**
     * Every user licence runs four years.
     */
    fun retentionDays(productId: String): Int = 4 * 365

    /**
     * Branches are tried in order: unlimited ids give 1, cloud and licence ids give 2, and unknown
     * ids give 0.
     */
    fun getAccessLevel(productId: String): Int {
        return when {
            productId in unlimitedSkus -> 1
            "energy_monitor_advanced_with_ads".contains(productId) -> 1
            productId in cloudSkus || productId in licenseSkus -> 2
            else -> 0
        }
    }

    /**
     * Unknown ids give 0; the !! cannot fail because each branch first checks that the key is in
     * that map.
     */
    fun getDeviceLimit(productId: String): Int {
        return when {
            productId in cloudDeviceLimits -> cloudDeviceLimits[productId]!!
            productId in licenseDeviceLimits -> licenseDeviceLimits[productId]!!
            else -> 0
        }
    }

    /**
     * Matches on the _N_devices part of the id, so 9 finds the nine-device licence, while a count
     * with no such licence, such as 5, gives null.
     */
    fun findLicenseSkuForDevices(devices: Int): String? {
        return licenseDeviceLimits.keys.find { it.contains("_${devices}_devices") }
    }

    fun findCloudSkuForDevices(devices: Int): String? {
        return cloudDeviceLimits.keys.find { it.contains("_${devices}_devices") }
    }
}
