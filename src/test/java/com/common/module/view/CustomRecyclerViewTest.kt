/*
 * Checks that CustomRecyclerView and its empty view swap visibility with the adapter's item count.
 * The cases are no adapter, notifications of inserts and removals, setEmptyData forcing the list,
 * and a replaced adapter. Each state is read as a pair: the list's visibility, then the empty
 * view's.
 */
package com.common.module.view

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.RecyclerView
import com.common.module.databinding.LayoutRecyclerEmptyviewBinding
import com.lorsaria.mybluetoothbattery.R
import android.view.LayoutInflater
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CustomRecyclerViewTest {

    /**
     * A minimal adapter whose rows are blank views, so only getItemCount matters. Callers change
     * items and then send the matching notification.
     */
    private class Rows(val items: MutableList<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(View(parent.context)) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        override fun getItemCount() = items.size
    }

    @Test
    fun emptyViewFollowsTheItemCount() {
        // The empty-view layout is inflated in a context that carries the app theme.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val rv = CustomRecyclerView(context)
        val empty = LayoutRecyclerEmptyviewBinding.inflate(LayoutInflater.from(context))
        rv.setEmptyView(empty.root)
        // Read fresh on every call, so it reflects the latest change.
        fun shown() = listOf(rv.visibility, empty.root.visibility)
        val list = listOf(View.VISIBLE, View.GONE)
        val none = listOf(View.GONE, View.VISIBLE)

        // No adapter, then an empty one: the empty view with the given text.
        assertEquals(none, shown())
        val rows = Rows(mutableListOf())
        rv.adapter = rows
        rv.setEmptyData("nothing here", false)
        assertEquals(none, shown())
        assertEquals("nothing here", empty.tvEmpty.text.toString())

        // Inserts and removals on the adapter switch the views.
        rows.items.add("a"); rows.notifyItemInserted(0)
        assertEquals(list, shown())
        // The single row is reported as removed, which leaves a count of 0.
        rows.items.clear(); rows.notifyItemRemoved(0)
        assertEquals(none, shown())

        // showList keeps the list whatever the count.
        rv.setEmptyData("", true)
        // With showList true the list stays visible even at a count of 0.
        assertEquals(list, shown())
        // Passing false again returns to judging by the count.
        rv.setEmptyData("", false)
        assertEquals(none, shown())

        // A new adapter is judged by its own count.
        rv.adapter = Rows(mutableListOf("b"))
        // Replacing the adapter is judged at once: this one has one row, so the list shows.
        assertEquals(list, shown())
    }
}
