/*
 * Converts PurchaseRecord Origin and ProductType values to their enum names and parses names back,
 * using a fallback value instead of throwing.
 */
package app.types

import billing7.PurchaseRecord

class ModuleTypeCodec {

    fun moduleTypeName(value: PurchaseRecord.Origin) = value.name

    fun productTypeName(value: PurchaseRecord.ProductType) = value.name

    fun parseModuleType(value: String): PurchaseRecord.Origin =
        try {
            PurchaseRecord.Origin.valueOf(value)
        }
        catch (e: Exception) {
            PurchaseRecord.Origin.Unknown
        }

    fun parseProductType(value: String): PurchaseRecord.ProductType =
        try {
            PurchaseRecord.ProductType.valueOf(value)
        }
        catch (e: Exception) {
            PurchaseRecord.ProductType.AddOn
        }
}
