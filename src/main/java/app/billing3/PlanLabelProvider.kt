/*
 * Turns plan levels, product ids and billing periods into localised labels and month counts
 * through the Context's string resources. Product ids are read by their 12mo, 6mo or 3mo suffix
 * and periods by their ISO 8601 code, with one month as the fallback in each case.
 */
package app.billing3

import android.content.Context
import com.belverel.sw.ion.R
import java.util.concurrent.TimeUnit

class PlanLabelProvider(private val context: Context) {

    /**
     * Levels 1 and 2 are the values ProductCatalog.getAccessLevel returns for unlimited and cloud
     * or licence products; 0 or any other value shows the basic plan name.
     */
    fun getPlanName(planType: Int): String {
        return when (planType) {
            1 -> context.getString(R.string.plan_advanced)
            2 -> context.getString(R.string.plan_cloud)
            else -> context.getString(R.string.plan_basic)
        }
    }

    fun getSkuDurationLabel(sku: String): String {
        return when {
            sku.endsWith("12mo") -> context.getString(R.string.duration_12_months)
            sku.endsWith("6mo") -> context.getString(R.string.duration_6_months)
            sku.endsWith("3mo") -> context.getString(R.string.duration_3_months)
            else -> context.getString(R.string.duration_1_month)
        }
    }

    /**
     * Example: energy_monitor_unlimited_6mo ends with 6mo and gives 6, while an id with no known
     * suffix gives 1.
     */
    fun getMonthsForSku(sku: String): Int {
        return when {
            sku.endsWith("12mo") -> 12
            sku.endsWith("6mo") -> 6
            sku.endsWith("3mo") -> 3
            else -> 1
        }
    }

    /**
     * The sku is not read, so every product gets 1460 days, the same four-year term as
     * ProductCatalog.retentionDays.
     */
    fun getLicenseDurationMillis(sku: String): Long {
        return TimeUnit.DAYS.toMillis(1460)
    }

    fun getLicenseTypeLabel(productId: String): String {
        return if (ProductCatalog.licenseDeviceLimits.containsKey(productId)) {
            context.getString(R.string.license_type_user_license)
        } else {
            context.getString(R.string.license_type_subscription)
        }
    }

    fun getBillingPeriodLabel(billingPeriod: String): String {
        return when (billingPeriod) {
            "P6M" -> context.getString(R.string.duration_6_months)
            "P3M" -> context.getString(R.string.duration_3_months)
            "P1Y" -> context.getString(R.string.duration_12_months)
            else -> context.getString(R.string.duration_1_month)
        }
    }

    fun periodLabel(billingPeriod: String): String = getBillingPeriodLabel(billingPeriod)

    /**
     * Accepts both ISO 8601 codes and plain forms such as 12months, so P1Y and 12months both give
     * 12.
     */
    fun getMonthsForPeriod(billingPeriod: String): Int {
        return when (billingPeriod) {
            "P6M", "6months" -> 6
            "P3M", "3months" -> 3
            "P1Y", "12months" -> 12
            else -> 1
        }
    }
}
