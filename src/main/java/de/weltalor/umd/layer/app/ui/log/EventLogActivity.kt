/*
 * Lists stored emergency events in a vertical RecyclerView with dividers. The adapter starts
 * empty. Rows are filled only when clearAndReload, an override from AbstractActivity, empties the
 * adapter and queries the events again.
 */
package de.weltalor.umd.layer.app.ui.log

import android.os.Bundle

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import de.weltalor.umd.R
import de.weltalor.umd.data.db.UmdDbQueries
import de.weltalor.umd.layer.app.ui.AbstractActivity

import app.eventlog.EventLogAdapter

class EventLogActivity : AbstractActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: EventLogAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.event_log_activity)
        setupToolbar(true)

        layoutManager = LinearLayoutManager(this)
        // Starts with an empty mutable list so the view can be attached before any data is loaded.
        adapter = EventLogAdapter(this@EventLogActivity,
                ArrayList())

        recyclerView = findViewById(R.id.eventRecyclerListView)
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

    }

    private fun loadEvents() {
        val newDataSet = UmdDbQueries.getEmergencyEvents(applicationContext)
        // A null result from the query leaves the list empty, because clearAndReload has just
        // cleared it.
        if (newDataSet != null) {
            adapter.setDataSet(newDataSet)
            adapter.notifyDataSetChanged()
        }
    }

    override fun clearAndReload() {
        adapter.setDataSet(emptyList())
        adapter.notifyDataSetChanged()
        loadEvents()
    }
}
