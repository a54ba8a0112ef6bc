/*
 * Converts billing records to Gson JSON trees and back. serializePayload nests the subscription,
 * license and add-on objects under three keys. serializeSubscription, serializeLicense and
 * serializeAddOns each have a matching reader that must use the same key names, so renaming a key
 * on one side breaks round-trips. Required numbers and flags are read directly and throw when
 * absent. Nullable strings and the add-on expiry go through getOptionalElement, which treats an
 * absent key and a JSON null alike.
 */
package com.belverel.sw.ion.billing.data

import app.billing3.ActiveSubscription
import app.billing3.ActiveUserLicense
import app.billing3.PurchasedAddOn
import billing.log.BillingLogger
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject

object PurchaseDataJsonConverter {
    fun serializePayload(
        payload: CombinedBillingPayload,
    ): JsonObject = JsonObject().also { json ->
        json.add("subscription", serializeSubscription(payload.subscription))
        json.add("license", serializeLicense(payload.license))
        // serializeAddOns returns an object that wraps its own "addons" array, so the result nests
        // as addons.addons; pass payload.getAsJsonObject("addons") to parseAddOns, not the payload
        // itself.
        json.add("addons", serializeAddOns(payload.addOns))
    }

    fun serializeSubscription(data: ActiveSubscription): JsonObject =
        JsonObject().also { json ->
            json.addProperty("subscription_level", data.premiumLevel)
            json.addProperty("purchase_time", data.purchaseTime)
            json.addProperty("verified_at", data.verifiedAt)
            json.addProperty("is_auto_renewing", data.isAutoRenewing)
            json.addProperty("is_unlocked", data.isUnlocked)
            json.addProperty("is_on_hold", data.isOnHold)
            json.addProperty("is_paused", data.isPaused)
            // When activeSku or purchaseToken is null, Gson's addProperty stores JsonNull, which
            // parseSubscription reads back as null through getOptionalElement.
            json.addProperty("active_sku", data.activeSku)
            json.addProperty("purchase_token", data.purchaseToken)
        }

    /**
     * Public entry point to parseSubscription; it throws if any of the seven required keys is
     * absent.
     */
    fun readSubscription(jsonObject: JsonObject): ActiveSubscription =
        parseSubscription(jsonObject)

    /**
     * Returns null both when the key is absent and when it holds JSON null, so optional fields
     * survive either form; a present non-null value is returned unconverted.
     */
    private fun getOptionalElement(jsonObject: JsonObject, key: String): JsonElement? {
        return if (jsonObject.has(key)) {
            val element = jsonObject.get(key)
            if (element is JsonNull) null else element
        } else {
            null
        }
    }

    private fun parseSubscription(jsonObject: JsonObject): ActiveSubscription = ActiveSubscription(
        premiumLevel = jsonObject.get("subscription_level").asInt,
        purchaseTime = jsonObject.get("purchase_time").asLong,
        verifiedAt = jsonObject.get("verified_at").asLong,
        isAutoRenewing = jsonObject.get("is_auto_renewing").asBoolean,
        isUnlocked = jsonObject.get("is_unlocked").asBoolean,
        isOnHold = jsonObject.get("is_on_hold").asBoolean,
        isPaused = jsonObject.get("is_paused").asBoolean,
        activeSku = getOptionalElement(jsonObject, "active_sku")?.asString,
        purchaseToken = getOptionalElement(jsonObject, "purchase_token")?.asString,
    )

    fun serializeLicense(data: ActiveUserLicense): JsonObject =
        JsonObject().also { json ->
            json.addProperty("purchase_time", data.purchaseTime)
            json.addProperty("expiry_time", data.expiryTime)
            json.addProperty("verified_at", data.verifiedAt)
            // productId is written under active_sku, and parseLicense reads it from that same key,
            // so both sides must change together.
            json.addProperty("active_sku", data.productId)
            json.addProperty("orderId", data.orderId)
            json.addProperty("purchase_token", data.purchaseToken)
            json.addProperty("subscription_level", data.premiumLevel)
        }

    /**
     * The four numeric keys are required and make the call throw when absent, while product, order
     * and token may be missing or null.
     */
    fun parseLicense(jsonObject: JsonObject): ActiveUserLicense = ActiveUserLicense(
        premiumLevel = jsonObject.get("subscription_level").asInt,
        purchaseTime = jsonObject.get("purchase_time").asLong,
        expiryTime = jsonObject.get("expiry_time").asLong,
        verifiedAt = jsonObject.get("verified_at").asLong,
        productId = getOptionalElement(jsonObject, "active_sku")?.asString,
        orderId = getOptionalElement(jsonObject, "orderId")?.asString,
        purchaseToken = getOptionalElement(jsonObject, "purchase_token")?.asString,
    )

    fun serializeAddOns(data: List<PurchasedAddOn>): JsonObject =
        JsonObject().also { payload ->
            payload.add(
                "addons",
                JsonArray().also { array ->
                    data.forEach { addOn ->
                        array.add(
                            JsonObject().also { json ->
                                json.addProperty("purchase_time", addOn.purchaseTime)
                                // A null expiry is left out entirely rather than written as null,
                                // and parseAddOns accepts both forms through getOptionalElement.
                                addOn.expiryTime?.let {
                                    json.addProperty("expiry_time", it)
                                }
                                json.addProperty("verified_at", addOn.verifiedAt)
                                json.addProperty("orderId", addOn.orderId)
                                json.addProperty("productId", addOn.productId)
                                json.addProperty("purchase_token", addOn.purchaseToken)
                            },
                        )
                    }
                },
            )
        }

    fun parseAddOns(jsonObject: JsonObject): List<PurchasedAddOn> {
        val result = mutableListOf<PurchasedAddOn>()
        // A missing or non-array addons key throws out of the method, because only errors inside a
        // single entry are caught.
        jsonObject.getAsJsonArray("addons").forEach { jsonElement ->
            try {
                val item = jsonElement.asJsonObject
                val purchaseTime = item.get("purchase_time").asLong
                val expiryTime = getOptionalElement(item, "expiry_time")?.asLong
                val verifiedAt = item.get("verified_at").asLong
                val productId = item.get("productId").asString
                val orderId = getOptionalElement(item, "orderId")?.asString
                val purchaseToken =
                    getOptionalElement(item, "purchase_token")?.asString
                result += PurchasedAddOn(
                    purchaseTime = purchaseTime,
                    expiryTime = expiryTime,
                    verifiedAt = verifiedAt,
                    productId = productId,
                    orderId = orderId,
                    purchaseToken = purchaseToken,
                )
            } catch (e: Exception) {
                // A bad entry is logged and skipped while the order is kept: for an array of three
                // where the second lacks productId, the result is a list of the first and third.
                BillingLogger.log("Failed to parse add on: ${e.message}", e)
            }
        }
        return result
    }
}
