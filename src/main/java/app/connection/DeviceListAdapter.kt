/*
 * Feeds a RecyclerView of device rows. Items passed to submitItems are diffed off the main thread
 * by an AsyncListDiffer. Each item's type number picks one of nine view-holder classes and
 * layouts, and each holder is bound with the matching item subtype plus the click callbacks,
 * vibration helper and palette. The adapter keeps the RecyclerView it is attached to, so
 * cancelAllJobs can walk the visible rows and cancel bind jobs held by DeviceViewHolder2 rows,
 * which also happens on detach. setPalette must run before the first bind, and type numbers must
 * agree across items, view-holder creation, binding and the diff callback.
 */
package app.connection

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.CardInfoBinding
import app.binding.ConstraintCardBinding
import app.binding.PulsatorCardBinding2
import app.binding.PulsingCardBinding
import app.binding.SimpleFrameBinding
import app.core.AppLog
import app.devices.DeviceActionViewHolder
import app.devices.DeviceStatusViewHolder
import app.devices.DeviceViewHolder
import app.devices.DeviceViewHolder2
import app.devices.DeviceViewHolder3
import app.devices.EmptyViewHolder
import app.devices.EmptyViewHolder2
import app.devices.SignInViewHolder
import app.devices.SummaryViewHolder
import app.haptics.VibrationHelper
import app.solar.model.Palette

class DeviceListAdapter(
    private val context: Context,
    private val haptician: VibrationHelper,
    private val deviceClickAction: (id: String, name: String) -> Unit,
    private val deviceLongClickAction: (id: String, name: String) -> Unit,
    private val deviceLockedAction: (showResolutionPanel: Boolean) -> Unit,
    private val cloudSignInAction: () -> Unit,
    private val isCompact: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set only through setPalette; any bind before that call throws
     * UninitializedPropertyAccessException because every bind reads it.
     */
    private lateinit var palette: Palette
    /**
     * Passed to DeviceViewHolder2 rows as forceTimerUpdate and read only when a row is bound, so
     * rows the diff leaves unchanged keep the value they were last bound with.
     */
    private var showAllDevices = false
    /**
     * Held between attach and detach so cancelAllJobs can reach the laid-out children; while it is
     * null, cancelAllJobs only logs.
     */
    private var recyclerView: RecyclerView? = null

    fun setPalette(palette: Palette) {
        this.palette = palette
        // Every row is rebound because the palette is handed into each holder's bind call.
        notifyDataSetChanged()
    }

    fun cancelAllJobs() {
        AppLog.logDeviceList("EM4-DLA: Cancelling all jobs (recycler=$recyclerView)")
        recyclerView?.run {
            // Only children currently laid out are visited, so holders sitting in the recycled
            // pool are not reached here.
            for (i in (0 until childCount).map { getChildAdapterPosition(getChildAt(it)) }) {
                // Each laid-out child's adapter position is looked up; a child that has none gives
                // null, and the type check below skips it.
                val holder = findViewHolderForAdapterPosition(i)

                // Only DeviceViewHolder2 rows are checked for a bindJob here; a null job is
                // skipped by the let.
                if (holder is DeviceViewHolder2) {
                    holder.bindJob?.let {
                        it.cancel()
                        AppLog.logDeviceList("EM4-DLA: job cancelled")
                    }
                }
            }

            System.gc()
        }
    }

    /**
     * The flag is stored before the list reaches the differ, so holders bound once the diff
     * dispatches see the new value; submitList returns at once, and counts and binds use the
     * previous list until the diff finishes.
     */
    fun submitItems(items: List<DeviceListItem>, showAllDevices: Boolean) {
        this.showAllDevices = showAllDevices
        differ.submitList(items)
    }

    /**
     * diffCallback is declared before differ because property initializers run in order; swapping
     * them would hand AsyncListDiffer a null callback.
     */
    private val diffCallback = DeviceDiffCallback()
    private val differ = AsyncListDiffer(this, diffCallback)

    // Override the getItemCount method
    override fun getItemCount(): Int = differ.currentList.size

    // Override the getItemViewType method
    override fun getItemViewType(position: Int): Int {
        // The item's own type number is the view type, and it must be 0 to 8 or onCreateViewHolder
        // throws.
        return differ.currentList[position].type
    }

    // Override the onCreateViewHolder method
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Create a LayoutInflater
        val inflater = LayoutInflater.from(context)

        // Create a ViewHolder based on the model type
        return when (viewType) {
            // Each view type maps to one holder class, and several types share
            // PulsatorCardBinding2 or ConstraintCardBinding, differing only in holder. For
            // example, an item of type 2 gets a PulsingCardBinding inside a DeviceViewHolder2.
            0 -> {
                val binding = ConstraintCardBinding.inflate(inflater, parent, false)
                SummaryViewHolder(binding)
            }

            1 -> {
                val binding = ConstraintCardBinding.inflate(inflater, parent, false)
                EmptyViewHolder2(binding)
            }

            2 -> {

                val binding = PulsingCardBinding.inflate(inflater, parent, false)
                DeviceViewHolder2(binding)
            }

            3 -> {

                val binding = PulsatorCardBinding2.inflate(inflater, parent, false)
                DeviceViewHolder3(binding)
            }

            4 -> {
                val binding = PulsatorCardBinding2.inflate(inflater, parent, false)
                DeviceViewHolder(binding)
            }

            5 -> {
                val binding = PulsatorCardBinding2.inflate(inflater, parent, false)
                DeviceActionViewHolder(binding)
            }

            6 -> {
                val binding = SimpleFrameBinding.inflate(inflater, parent, false)
                EmptyViewHolder(binding)
            }

            7 -> {
                val binding = PulsatorCardBinding2.inflate(inflater, parent, false)
                DeviceStatusViewHolder(binding)
            }

            8 -> {
                val binding = CardInfoBinding.inflate(inflater, parent, false)
                SignInViewHolder(binding)
            }

            else -> throw IllegalArgumentException("Unknown model type")
        }
    }

    /**
     * The holder class chosen at creation decides which DeviceListItem subtype the item at this
     * position is cast to, so an item whose type number does not match its subtype fails here with
     * ClassCastException.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is SummaryViewHolder -> {
                viewHolder.bind(differ.currentList[position] as DeviceListItem.SectionHeader, palette)
            }

            is EmptyViewHolder2 -> {
                viewHolder.bind(differ.currentList[position] as DeviceListItem.TitleItem, palette)
            }

            is DeviceViewHolder2 -> {
                // Only this row type receives the long-click and locked callbacks; showAllDevices
                // drives forceTimerUpdate and isCompact drives timerEnabled.
                viewHolder.bind(
                    differ.currentList[position] as DeviceListItem.DeviceModel,
                    deviceClickAction = deviceClickAction,
                    deviceLongClickAction = deviceLongClickAction,
                    deviceLockedAction = deviceLockedAction,
                    forceTimerUpdate = showAllDevices,
                    timerEnabled = isCompact,
                    haptician = haptician,
                    palette = palette
                )
            }

            is DeviceViewHolder3 -> {
                viewHolder.bind(
                    differ.currentList[position] as DeviceListItem.SharedDevice,
                    deviceClickAction = deviceClickAction,
                    haptician = haptician,
                    palette = palette
                )
            }

            is DeviceViewHolder -> {
                viewHolder.bind(
                    differ.currentList[position] as DeviceListItem.PairedDevice,
                    deviceClickAction = deviceClickAction,
                    haptician = haptician,
                    palette = palette
                )
            }

            is DeviceActionViewHolder -> {
                viewHolder.bind(
                    differ.currentList[position] as DeviceListItem.RemoteDevice,
                    deviceClickAction = deviceClickAction,
                    haptician = haptician,
                    palette = palette
                )
            }

            is DeviceStatusViewHolder -> {
                viewHolder.bind(
                    differ.currentList[position] as DeviceListItem.UnpairedDevice,
                    deviceClickAction = deviceClickAction,
                    haptician = haptician,
                    palette = palette
                )
            }

            is EmptyViewHolder -> {
                viewHolder.bind(differ.currentList[position] as DeviceListItem.DividerItem)
            }

            is SignInViewHolder -> {
                // The sign-in row is bound from a SpacerItem and uses cloudSignInAction as its
                // click.
                viewHolder.bind(
                    differ.currentList[position] as DeviceListItem.SpacerItem,
                    signInClickAction = cloudSignInAction,
                    haptician = haptician,
                    palette = palette
                )
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Jobs are cancelled while recyclerView still points at the detaching view; clearing the
        // field first would leave cancelAllJobs nothing to walk.
        cancelAllJobs()

        this.recyclerView = null

        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Items are matched when compareTo returns 0; contents are compared the same way, except for
     * type-2 DeviceModel rows.
     */
    class DeviceDiffCallback : DiffUtil.ItemCallback<DeviceListItem>() {
        override fun areItemsTheSame(
            oldItem: DeviceListItem,
            newItem: DeviceListItem
        ): Boolean {
            return oldItem.compareTo(newItem) == 0
        }

        override fun areContentsTheSame(
            oldItem: DeviceListItem,
            newItem: DeviceListItem
        ): Boolean {
            // Device rows match on id and state profile
            return if (oldItem.type == 2 && newItem.type == 2) {
                // Both casts are covered by the type-2 check. Changes to other DeviceModel fields
                // do not count as a content change, so such rows are not rebound by the diff.
                oldItem as DeviceListItem.DeviceModel
                newItem as DeviceListItem.DeviceModel
                (oldItem.id == newItem.id) && (oldItem.stateProfile == newItem.stateProfile)
            } else
                oldItem.compareTo(newItem) == 0
        }
    }
}
