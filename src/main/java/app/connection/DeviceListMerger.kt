/*
 * Builds one flat device list from handheld items and from wearable items grouped by parent id.
 * Handhelds are sorted by name, and each parent's wearables are sorted by name and inserted right
 * after their parent. Divider items are added when any parent still has a visible wearable. The
 * handheld list and the wearable lists passed in are modified in place, and the handheld list
 * itself is returned.
 */
package app.connection

import device.DeviceType

object DeviceListMerger {

    fun mergeModels(
        cloudHandheldModels: MutableList<DeviceListItem>,
        cloudWearableModelMap: Map<String, MutableList<DeviceListItem>>,
        hiddenDeviceIds: Set<String>
    ): List<DeviceListItem> {
        // Keep the parents that have at least one visible wearable model
        val filteredWearableModelMap = cloudWearableModelMap.filter { захват ->
            захват.value.filter { model ->
                when (model) {
                    is DeviceListItem.DeviceModel -> !hiddenDeviceIds.contains(model.id)
                    is DeviceListItem.SharedDevice -> !hiddenDeviceIds.contains(model.id)
                    is DeviceListItem.PairedDevice -> !hiddenDeviceIds.contains(model.id)
                    is DeviceListItem.RemoteDevice -> !hiddenDeviceIds.contains(model.id)
                    else -> false
                }
            }.isNotEmpty()
        }

        // Only whether any parent survived the hidden-id filter is used; the merge loop below
        // walks the full map.
        val alreadyDivider = filteredWearableModelMap.isNotEmpty()
        // Sort the handheld models
        if (cloudHandheldModels.size > 1) {
            cloudHandheldModels.sortWith(
                SortOrderComparator()
            )
        }

        // Merge the wearable models with the handheld models
        for ((parentId, wearableModels) in cloudWearableModelMap) {
            // Sort the wearable models
            if (wearableModels.size > 1) {
                wearableModels.sortWith(
                    SecondarySortOrderComparator()
                )
            }
            if (alreadyDivider)
                // Each group ends with a divider. With handhelds [A, B] and wearables {B: [w2,
                // w1]}, the group becomes [w1, w2, divider], and inserting it after B gives [A, B,
                // w1, w2, divider].
                wearableModels.add(DeviceListItem.DividerItem())

            // Find the index of the handheld model with the corresponding parent ID
            val parentIndex =
                cloudHandheldModels.indexOfFirst {
                    // A parent id with no matching handheld gives -1, and its wearables are then
                    // inserted at the top of the list.
                    when (it) {
                        is DeviceListItem.DeviceModel -> it.id == parentId
                        is DeviceListItem.SharedDevice -> it.id == parentId
                        is DeviceListItem.PairedDevice -> it.id == parentId
                        is DeviceListItem.RemoteDevice -> it.id == parentId
                        else -> false
                    }
                }

            // Insert the wearable models under the corresponding handheld model
            cloudHandheldModels.addAll(if (parentIndex != -1) parentIndex + 1 else 0, wearableModels)
        }

        // Remote phones and tablets with no entry in the wearable map get their own trailing
        // divider; continuing the example, a remote A turns the list into [A, divider, B, w1, w2,
        // divider].
        if (alreadyDivider) {
            // Add a divider after each remote handheld that has no wearable models
            val labelItems = cloudHandheldModels.filter { b ->
                when (b) {
                    is DeviceListItem.DeviceModel -> (b.deviceType == DeviceType.RemotePhone || b.deviceType == DeviceType.RemoteTablet) && !cloudWearableModelMap.containsKey(
                        b.id
                    )
                    is DeviceListItem.SharedDevice -> (b.deviceType == DeviceType.RemotePhone || b.deviceType == DeviceType.RemoteTablet) && !cloudWearableModelMap.containsKey(
                        b.id
                    )
                    is DeviceListItem.PairedDevice -> (b.deviceType == DeviceType.RemotePhone || b.deviceType == DeviceType.RemoteTablet) && !cloudWearableModelMap.containsKey(
                        b.id
                    )
                    is DeviceListItem.RemoteDevice -> (b.deviceType == DeviceType.RemotePhone || b.deviceType == DeviceType.RemoteTablet) && !cloudWearableModelMap.containsKey(
                        b.id
                    )
                    else -> false
                }
            }
            for (labelItem in labelItems) {
                // indexOf returns the first equal item and is looked up again after each insert,
                // so dividers added earlier in the loop do not shift later insert points.
                val s = cloudHandheldModels.indexOf(labelItem)
                cloudHandheldModels.add((s + 1), DeviceListItem.DividerItem())
            }
        }
        return cloudHandheldModels
    }

    /**
     * compareValues orders items by the natural order of their names, and
     * SecondarySortOrderComparator applies the same rule to wearables.
     */
    class SortOrderComparator : Comparator<DeviceListItem> {
        override fun compare(
            o1: DeviceListItem,
            o2: DeviceListItem
        ): Int {
            return compareValues(o1.name, o2.name)
        }
    }

    class SecondarySortOrderComparator : Comparator<DeviceListItem> {
        override fun compare(
            o1: DeviceListItem,
            o2: DeviceListItem
        ): Int {
            return compareValues(o1.name, o2.name)
        }
    }
}
