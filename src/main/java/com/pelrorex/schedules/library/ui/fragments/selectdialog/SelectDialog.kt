/*
 * A dialog with no title bar that lists SelectItem entries as radio buttons in a RecyclerView.
 * Tapping a row passes that item's value to the listener and then dismisses the dialog. The title,
 * items and listener are fixed at construction, and the inner adapter reads the dialog's items
 * directly.
 */
package com.pelrorex.schedules.library.ui.fragments.selectdialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.schedules.library.ViewIds
import com.pelrorex.schedules.library.ui.SelectItem
import com.pelrorex.scores.football.schedule.buffalo.bills.R

class SelectDialog(
	private val titleRes: Int,
	val items: List<SelectItem>,
	context: Context,
	val listener: OnItemSelectedListener,
) : Dialog(context) {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// This must come before setContentView, because the platform rejects window feature
		// requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		setContentView(R.layout.fragment_dialog_select)
		findViewById<AppCompatTextView>(ViewIds.headerView).setText(titleRes)
        findViewById<RecyclerView>(ViewIds.list).layoutManager = LinearLayoutManager(context)
		findViewById<RecyclerView>(ViewIds.list).adapter = ItemAdapter()
	}

	interface OnItemSelectedListener {
		/**
		 * Receives the item's value, not its label.
		 */
		fun onItemSelected(value: String)
	}

	inner class ItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
		override fun getItemCount() = items.size

		inner class ItemViewHolder(parent: ViewGroup, view: View) : RecyclerView.ViewHolder(view)

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			val view = LayoutInflater.from(parent.context).inflate(R.layout.view_select_item,
				parent, false)
			return ItemViewHolder(parent, view)
		}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			// A row is bound only if its root view is a RadioButton. Its checked state comes from
			// isSelected.
			items[position].let { item ->
				(holder.itemView as? RadioButton)?.run {
					text = item.label
					isChecked = item.isSelected
					// The click listener is set again on every bind, so a recycled row reports the
					// item it currently shows.
					setOnClickListener {
						listener.onItemSelected(item.value)
						dismiss()
					}
				}
			}
		}
	}
}
