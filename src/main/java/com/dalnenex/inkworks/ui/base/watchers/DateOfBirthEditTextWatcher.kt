/*
 * Makes an EditText act as a date-of-birth picker. Gaining focus, or a click when this object is
 * also set as the view's click listener, opens a DatePickerDialog that starts from one shared
 * Calendar. If DateUtils.compareCurrentAndSelectedDate accepts the picked date, it is stored in
 * that Calendar and written to the field in the given pattern. If it is rejected, only onError
 * runs.
 */
package com.dalnenex.inkworks.ui.base.watchers

import android.app.DatePickerDialog
import android.content.Context
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import com.dalnenex.inkworks.util.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class DateOfBirthEditTextWatcher(
        private var editText: EditText,
        private var dateFormat: String,
        private var nextFocus: EditText?,
        private var onError: () -> Unit

) : View.OnClickListener, DatePickerDialog.OnDateSetListener, View.OnFocusChangeListener {

    private val context: Context = editText.context
    /**
     * Starts at today and keeps the last accepted date, so the dialog reopens on it. A rejected
     * pick leaves it unchanged.
     */
    private val calendar: Calendar = Calendar.getInstance(TimeZone.getDefault())

    init {
        editText.onFocusChangeListener = this
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            showDatePickerDialog()
        }
    }

    override fun onClick(v: View?) {
        showDatePickerDialog()
    }

    private fun showDatePickerDialog() {
        val datePickerDialog = DatePickerDialog(
                context,
                this,
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
        )
        datePickerDialog.show()
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        if (DateUtils.compareCurrentAndSelectedDate(year, month, dayOfMonth)) {
            calendar[Calendar.YEAR] = year
            calendar[Calendar.MONTH] = month
            calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            updateText()
        } else {
            onError()
        }
        // Focus moves on whether or not the date was accepted.
        nextFocus?.requestFocus()
    }

    private fun updateText() {
        // Locale.US keeps the formatted text the same whatever the device locale is.
        val sdf = SimpleDateFormat(dateFormat, Locale.US)
        editText.setText(sdf.format(calendar.time))
    }
}
