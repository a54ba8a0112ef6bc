/*
 * Exposes the item view's Context directly on any RecyclerView view holder.
 */
package app.extensions

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

val RecyclerView.ViewHolder.context: Context
    get() = itemView.context
