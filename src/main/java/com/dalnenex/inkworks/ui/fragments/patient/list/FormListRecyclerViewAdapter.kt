/*
 * Shows form items in a RecyclerView and keeps at most one row selected. The selected row is
 * coloured yellow for a plain form and orange for one with a folder item; other rows are white.
 * Each bind sets the data, font and child count, then the background from the shared
 * selectedPosition, then the click listener. A first click on a row selects it and calls
 * onItemClick, while a click on the row that is already selected calls onDoubleClick instead.
 * Moving the selection recolours the new row directly and asks the adapter to rebind the old row
 * so it turns white.
 */
package com.dalnenex.inkworks.ui.fragments.patient.list

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.dalnenex.inkworks.R
import com.dalnenex.inkworks.data.table.FormListItem
import com.dalnenex.inkworks.databinding.ItemPatientFormsBinding
import com.dalnenex.inkworks.ui.base.adapter.BaseRecyclerViewAdapter
import com.dalnenex.inkworks.util.FontCache

/**
 * [RecyclerView.Adapter] that can display a [FormListItem]
 */
class FormListRecyclerViewAdapter(
    var onItemClick: (FormListItem) -> Unit,
    var onDoubleClick: (FormListItem) -> Unit
) : BaseRecyclerViewAdapter<FormListItem, FormListRecyclerViewAdapter.FormListViewHolder>() {
    /**
     * Adapter position of the selected row, shared by every view holder; -1 means nothing is
     * selected.
     */
    private var selectedPosition = -1

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): FormListViewHolder {
        return FormListViewHolder(
            DataBindingUtil.inflate(
                LayoutInflater.from(viewGroup.context),
                R.layout.item_patient_forms,
                viewGroup,
                false
            ), onItemClick, onDoubleClick
        )
    }

    override fun onBindViewHolder(formListViewHolder: FormListViewHolder, position: Int) {
        formListViewHolder.bindModel(items[position], position)
    }

    fun getSelectedItem(): FormListItem? {
        // Also returns null for an index past the end of items, e.g. a position of 5 when only 3
        // items remain.
        if (selectedPosition != -1 && selectedPosition < items.size) {
            return items[selectedPosition]
        }
        return null
    }

    inner class FormListViewHolder(
        private var binding: ItemPatientFormsBinding,
        var onItemClick: (FormListItem) -> Unit,
        var onDoubleClick: (FormListItem) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Bind a section to a view holder
         */
        fun bindModel(formListItem: FormListItem, position: Int) {
            initUI(formListItem)
            // Colouring runs on every bind because a recycled holder still carries the previous
            // row's background.
            setSectionSelected(position, formListItem)
            initClickListeners(formListItem, position)
        }

        private fun initUI(formListItem: FormListItem) {
            binding.item = formListItem
            val typeface: Typeface? = FontCache.get(FORM_NAME_FONTS, itemView.context)
            binding.formName.typeface = typeface

            // Rows without a folder item get an empty count, so a recycled row does not keep
            // another row's number.
            if (formListItem.folderItem != null) {
                binding.childCount.text = formListItem.folderItem?.childFormCount.toString()
            } else {
                binding.childCount.text = ""
            }
        }

        private fun initClickListeners(formListItem: FormListItem, position: Int) {
            // The position is captured at bind time, while the stored selection comes from
            // adapterPosition at click time.
            itemView.setOnClickListener { onSectionClicked(position, formListItem) }
        }

        private fun onSectionClicked(position: Int, formListItem: FormListItem) {
            if (selectedPosition == -1) {
                onFormSelectedIfNothingSelected(position, formListItem)
            } else {
                onItemSelectedIfSomethingSelected(position, formListItem)
            }
        }

        private fun onFormSelectedIfNothingSelected(
            position: Int,
            formListItem: FormListItem
        ) {
            // adapterPosition is read when the click happens, not taken from the bound position.
            selectedPosition = adapterPosition
            setSectionSelected(position, formListItem)
            onItemClick.invoke(formListItem)
        }

        private fun onItemSelectedIfSomethingSelected(
            position: Int,
            formListItem: FormListItem
        ) {
            // A second click on the selected row counts as the double click; the selection stays
            // and onItemClick is not called.
            if (selectedPosition == adapterPosition) {
                onDoubleClick.invoke(formListItem)
            } else {
                selectNewPositionAndClearPrevious(position, formListItem)
            }
        }

        private fun selectNewPositionAndClearPrevious(
            position: Int,
            formListItem: FormListItem
        ) {
            // Example: row 2 is selected and row 4 is clicked. selectedPosition becomes 4,
            // onItemClick fires, row 4 is coloured, and row 2 is rebound through onBindViewHolder
            // and turns white.
            val previousForm = selectedPosition
            selectedPosition = adapterPosition
            onItemClick.invoke(formListItem)
            setSectionSelected(position, formListItem)
            notifyItemChanged(previousForm)
        }

        private fun setSectionSelected(currentPosition: Int, formListItem: FormListItem) {
            // Only the row whose bound position equals the selection gets a colour; every other
            // row is reset to white.
            if (selectedPosition == currentPosition) {
                val color: Int
                if (formListItem.folderItem == null) {
                    color = R.color.Yellow
                } else {
                    color = R.color.Orange
                }
                binding.baseLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        color
                    )
                )
            } else {
                binding.baseLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.White
                    )
                )
            }
        }
    }

    companion object {
        // Font asset used for the form name
        private const val FORM_NAME_FONTS = "Lato Family/Lato-Regular.ttf"
    }
}
