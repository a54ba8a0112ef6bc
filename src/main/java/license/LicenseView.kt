/*
 * Callbacks the license presenter drives: loading, theme palette, the license list and empty
 * state, and the order, key, support and remove dialogs.
 */
package license

import app.billing4.LicenseListModel
import app.solar.model.Palette
import mvp.BaseView

interface LicenseView : BaseView {
    fun showLoading()
    fun showSolarData(palette: Palette)
    fun showEmptyState()
    fun showOrderDetails(orderId: String)
    fun showLicenseKey(licenseKey: String)
    fun hideLoading()
    fun showRemoveDialog()
    fun showLicenses(licenses: List<LicenseListModel>)
    fun showSupport()
}
