/*
 * Shows patients in a RecyclerView with a checkbox on each row and allows at most one checked
 * patient, whose position is kept in selectedPosition. Tapping the row or its checkbox runs the
 * same toggle. It selects when nothing is selected, clears when the checked row is tapped again,
 * and otherwise moves the selection and rebinds the old row so it unchecks. Each bind re-derives
 * the checkbox state from selectedPosition, and addItems drops incoming patients whose key is
 * already held.
 */
package com.dalnenex.inkworks.ui.fragments.patient.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.dalnenex.inkworks.R
import com.dalnenex.inkworks.api.models.response.Patient
import com.dalnenex.inkworks.databinding.ItemPatientBinding
import com.dalnenex.inkworks.ui.base.adapter.BaseRecyclerViewAdapter

/**
 * [RecyclerView.Adapter] that can display a [Patient]
 */
class PatientsRecyclerViewAdapter :
    BaseRecyclerViewAdapter<Patient, PatientsRecyclerViewAdapter.PatientsViewHolder>() {

    /**
     * Adapter position of the checked patient; -1 means none is checked.
     */
    private var selectedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): PatientsViewHolder {
        return PatientsViewHolder(
            DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.item_patient,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(viewHolder: PatientsViewHolder, position: Int) {
        viewHolder.bindPatient(items[position], position)
    }

    // Adds only the patients whose key is not already in the list
    override fun addItems(list: MutableList<Patient>) {
        val mPatients = mutableListOf<Patient>()
        // Each newcomer is compared only with patients already in items, not with the others in
        // the same incoming list.
        list.forEach { newPatient ->
            val patient = items.find {
                it.key == newPatient.key
            }
            if (patient == null) {
                mPatients.add(newPatient)
            }
        }
        super.addItems(mPatients)
    }

    fun getSelectedItem(): Patient? {
        if (selectedPosition != -1 && selectedPosition < items.size) {
            return items[selectedPosition]
        }
        return null
    }

    inner class PatientsViewHolder(var binding: ItemPatientBinding) :
        RecyclerView.ViewHolder(binding.root),
        View.OnClickListener {

        /**
         * Bind a section to a view holder
         */
        fun bindPatient(patient: Patient, position: Int) {
            binding.patient = patient
            // The tick comes from selectedPosition rather than the recycled checkbox, so a reused
            // holder never shows the previous row's state.
            setPatientChecked(selectedPosition == position)
        }

        override fun onClick(v: View) {
            onSectionClicked()
        }

        private fun setPatientChecked(_isChecked: Boolean) {
            // Detaching the listener first stops the programmatic isChecked change from calling
            // onSectionClicked and toggling the selection a second time.
            binding.patientChecked.setOnCheckedChangeListener(null)
            binding.patientChecked.isChecked = _isChecked
            // Taps on the checkbox itself go through the same toggle as clicks on the row.
            binding.patientChecked.setOnCheckedChangeListener { _, _ -> onSectionClicked() }
        }

        init {
            binding.root.setOnClickListener(this)
        }

        private fun onSectionClicked() {
            if (selectedPosition == -1) {
                onCheckboxSelectedIfNothingCurrentSelected()
            } else {
                onCheckboxSelectedIfSomethingSelected()
            }
        }

        private fun onCheckboxSelectedIfNothingCurrentSelected() {
            setPatientChecked(true)
            selectedPosition = adapterPosition
        }

        private fun onCheckboxSelectedIfSomethingSelected() {
            // Tapping the checked row again unchecks it and leaves nothing selected.
            if (selectedPosition == adapterPosition) {
                clearCurrentSelectedCheckbox()
            } else {
                selectNewPositionAndClearPrevious()
            }
        }

        private fun clearCurrentSelectedCheckbox() {
            setPatientChecked(false)
            selectedPosition = -1
        }

        private fun selectNewPositionAndClearPrevious() {
            // Example: row 1 is checked and row 3 is tapped. selectedPosition becomes 3, row 3 is
            // ticked directly, and row 1 is rebound unchecked.
            val previousPos = selectedPosition
            selectedPosition = adapterPosition
            setPatientChecked(true)
            notifyItemChanged(previousPos)
        }
    }
}
