/*
 * Persists purchased add-ons, the active subscription and the user license in the "em4b1121"
 * preference file. Each value is stored as JSON, encrypted with the KeyStoreCipher, under a key
 * the caller supplies. Save methods serialize through PurchaseDataJsonConverter, encrypt, write
 * the string and then stamp an "updated" time, and the get methods reverse these steps. Read
 * failures are reported to the listener's onBillingError and yield an empty value, while write
 * failures go to onFailure and are otherwise swallowed.
 */
package app.billing

import android.content.Context
import app.auth.KeyStoreCipher
import app.billing3.ActiveSubscription
import app.billing3.ActiveUserLicense
import app.billing3.PurchasedAddOn
import app.prefs.SharedPrefs as PreferenceStore
import billing6.BillingListener
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.belverel.sw.ion.billing.data.PurchaseDataJsonConverter

class PurchaseStore(
    context: Context,
    private val cipherUtility: KeyStoreCipher,
    private val analytics: BillingListener
) : PreferenceStore(context, "em4b1121") {

    /**
     * Returns an empty list both when nothing is stored under the key and when decryption or JSON
     * parsing throws, so callers cannot tell an absent value from an unreadable one.
     */
    fun getAddOns(key: String): List<PurchasedAddOn> {
        val encryptedData = getString(key, "")
        if (encryptedData.isEmpty()) return emptyList()
        return try {
            val json = cipherUtility.decrypt(encryptedData)
            parseAddOns(json)
        } catch (ex: Exception) {
            analytics.onBillingError(ex)
            emptyList()
        }
    }

    /*
        the following method returns the stored license sub data
        in plain text.
     */
    fun getSubscriptionData(key: String): ActiveSubscription {
        val activeSub = getString(key, "")
        // An absent key reads as the empty string here, which returns ActiveSubscription.EMPTY
        // without calling the cipher at all.
        if (activeSub.isEmpty()) return ActiveSubscription.EMPTY
        return try {
            val sub = cipherUtility.decrypt(activeSub)
            parseSubscriptionData(sub)
        } catch (ex: Exception) {
            analytics.onBillingError(ex)
            ActiveSubscription.EMPTY
        }
    }

    /*
        the following method returns the stored license data
        in plain text.
     */
    fun getUserLicense(key: String): ActiveUserLicense {
        val licenceData = getString(key, "")
        if (licenceData.isEmpty()) return ActiveUserLicense.EMPTY
        return try {
            val license = cipherUtility.decrypt(licenceData)
            parseUserLicense(license)
        } catch (ex: Exception) {
            analytics.onBillingError(ex)
            ActiveUserLicense.EMPTY
        }
    }

    /*
        the following method updates the SharedPreferences save key
        with encrypted license subscription data, the message is
        encrypted using the cipher utility.
     */
    fun saveSubscriptionData(key: String, subscriptionData: ActiveSubscription) {
        try {
            val serialized = serializeSubscriptionData(subscriptionData)
            val encrypted = cipherUtility.encrypt(serialized)
            putString2(key, encrypted)
            // The timestamp is written only after the encrypted value, so an exception during
            // serialization or encryption leaves both the stored data and the timestamp as they
            // were.
            putLong2("updated", System.currentTimeMillis())
        } catch (ex: Exception) {
            analytics.onFailure(ex)
        }
    }

    /*
        the following method updates the SharedPreferences save key
        with encrypted user license data, the message is
        encrypted using the cipher utility.
     */
    fun saveUserLicense(key: String, userLicense: ActiveUserLicense) {
        try {
            val serialized = serializeUserLicense(userLicense)
            val encrypted = cipherUtility.encrypt(serialized)
            putString2(key, encrypted)
            putLong2("updated", System.currentTimeMillis())
        } catch (ex: Exception) {
            analytics.onFailure(ex)
        }
    }


    /*
        the following method updates the SharedPreferences save key
        with encrypted add-on data, the message is
        encrypted using the cipher utility.
     */
    fun saveAddOns(
        key: String,
        addOns: List<PurchasedAddOn>
    ) {
        try {
            val serialized = serializeAddOns(addOns)
            val encrypted = cipherUtility.encrypt(serialized)
            putString2(key, encrypted)
            // All three save methods write the same "updated" key, so it records the latest save
            // of any kind rather than of the add-on list in particular.
            putLong2("updated", System.currentTimeMillis())
        } catch (ex: Exception) {
            analytics.onFailure(ex)
        }
    }



    private fun parseUserLicense(sub: String): ActiveUserLicense {
        // If Gson returns null for the decrypted text, the !! throws, and the calling getter
        // catches that exception and maps it to its EMPTY value.
        return PurchaseDataJsonConverter.parseLicense(Gson().fromJson(sub, JsonObject::class.java)!!)
    }


    private fun serializeUserLicense(userLicense: ActiveUserLicense): String {
        return PurchaseDataJsonConverter.serializeLicense(userLicense).toString()
    }


    private fun parseAddOns(sub: String): List<PurchasedAddOn> {
        return PurchaseDataJsonConverter
            .parseAddOns(Gson().fromJson(sub, JsonObject::class.java)!!)
    }


    private fun serializeAddOns(addOns: List<PurchasedAddOn>): String {
        return PurchaseDataJsonConverter.serializeAddOns(addOns).toString()
    }


    private fun parseSubscriptionData(sub: String): ActiveSubscription {
        return PurchaseDataJsonConverter.readSubscription(Gson().fromJson(sub, JsonObject::class.java)!!)
    }

    private fun serializeSubscriptionData(subscriptionData: ActiveSubscription): String {
        return PurchaseDataJsonConverter.serializeSubscription(subscriptionData).toString()
    }


    companion object {

    }
}
