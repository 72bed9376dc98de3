/*
 * Drives a field that is entered one character per box and holds a date, a time or a number split
 * by a delimiter, with the mode chosen by the descriptor's lexicon id. For date and time ids,
 * onTouch opens a picker whose callbacks reach setDate or setTime, which store zero-padded parts
 * in fields and spread the formatted characters over the boxes through setValue. For id 18,
 * onTouch moves a shared cursor to the tapped box, and keyboard presses write through next or
 * clear through deleteLastCharacter, both moving that cursor. getValue rebuilds the field's string
 * from the stored parts or from the box texts.
 */
package com.dalnenex.inkworks.form;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.form.descriptor.field.SpecialISODescriptor;
import com.dalnenex.inkworks.form.descriptor.field.TimeObject;
import com.dalnenex.inkworks.fragments.DatePickerFragment;
import com.dalnenex.inkworks.fragments.TimePickerFragment;
import com.dalnenex.inkworks.ui.EditTextCustom;
import com.dalnenex.inkworks.util.CustomTextUtils;
import com.dalnenex.inkworks.util.NumberParser;
import com.dalnenex.inkworks.util.OnKeyBoardKeyListener;
import com.dalnenex.inkworks.util.date.DateObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives custom keyboard keys through OnKeyBoardKeyListener and box touches through
 * View.OnTouchListener, with one instance serving every box of a field.
 */
public class SpecialISOManager implements OnKeyBoardKeyListener, View.OnTouchListener {

    private SpecialISODescriptor mDescriptor;
    /**
     * Year as passed to setDate, at full length, read by getDate; year holds the two- or
     * four-digit text that getValue places into the format.
     */
    private String fullYear;
    /**
     * Two-digit zero-padded month from setDate; day, hh and mm follow the same rule from setDate
     * and setTime, and all stay null until set or cleared.
     */
    private String month;
    private boolean mMandatory;
    private String day;
    private String hh;
    private String mm;
    private String year;
    /**
     * When non-empty, getValue returns this text unchanged instead of building a value.
     */
    private String prepopValue = null;
    private FormRenderer.PageServer mPageServer = null;
    private List<EditTextCustom> mInputFields = new ArrayList();
    /**
     * Index into mInputFields of the box the next key press writes to; next, deleteLastCharacter
     * and onTouch all move it.
     */
    private int cursor = 0;
    /**
     * Set during a touch on lexicon 18 once the finger has moved far enough since the press, so
     * the release is not taken as a tap.
     */
    private boolean mMovedSinceDown = false;
    /**
     * Position of the last press, or -1 before any press.
     */
    private float lastX = -1f;
    private float lastY = -1f;


    /**
     * Callback for reporting whether a named panel field has input.
     */
    public static interface SpecialIsoDelegate {
        public void triggerIsoPanelField(String viewName, boolean hasInput);
    }


    public SpecialISOManager(SpecialISODescriptor desc, FormRenderer.PageServer pageServer) {
        mPageServer = pageServer;
        mDescriptor = desc;
    }

    /**
     * Returns null only when day, month and full year are all empty; a partly filled date still
     * yields an object built from whatever NumberParser gives for the empty parts.
     */
    public DateObject getDate() {
        if ((CustomTextUtils.INSTANCE.isEmpty(fullYear)) &&
                (CustomTextUtils.INSTANCE.isEmpty(month)) &&
                (CustomTextUtils.INSTANCE.isEmpty(day))) {
            return null;
        }

        return new DateObject(NumberParser.INSTANCE.stringToInt(day),
                NumberParser.INSTANCE.stringToInt(month),
                NumberParser.INSTANCE.stringToInt(fullYear), 0);
    }


    /**
     * Same rule as getDate: null only when both hours and minutes are empty.
     */
    public TimeObject getTime() {
        if ((CustomTextUtils.INSTANCE.isEmpty(hh)) &&
                (CustomTextUtils.INSTANCE.isEmpty(mm))) {
            return null;
        }

        return new TimeObject(NumberParser.INSTANCE.stringToInt(hh),
                NumberParser.INSTANCE.stringToInt(mm));
    }


    public boolean isMandatory() {
        return mMandatory;
    }

    public void setMandatory(boolean mMandatory) {
        this.mMandatory = mMandatory;
    }

    public List<EditTextCustom> getInputFields() {
        return this.mInputFields;
    }

    /**
     * Boxes must be added in display order, since the cursor and setValue index them by position.
     */
    public void addView(EditTextCustom view) {
        this.mInputFields.add(view);
    }

    /**
     * Clears focus from every box; onTouch calls it before a picker opens so no box keeps focus
     * behind it.
     */
    public void blur() {
        if (this.mInputFields != null) {
            for (EditTextCustom v : this.mInputFields) {
                v.clearFocus();
            }
        }
    }

    private void clearFields() {
        this.year = "";
        this.month = "";
        this.fullYear = "";
        this.day = "";
        this.hh = "";
        this.mm = "";
    }

    /**
     * An empty array, or a single empty string, clears all stored parts and tells the page server
     * the field has no input; any other array reports input but leaves stored parts as the caller
     * set them. Box i then gets value[i], boxes past the end of the array are blanked and extra
     * values are ignored; for example setTime(9, 5) passes ["0","9","0","5"] to four boxes.
     */
    public void setValue(String[] value) {
        if ((value.length == 0) || ((value.length == 1) && (value[0].equals("")))) {
            clearFields();
            if (this.mPageServer != null)
                this.mPageServer.triggerFieldConditions(getDescriptor().getFieldName(), false);
        } else if (this.mPageServer != null) {
            this.mPageServer.triggerFieldConditions(getDescriptor().getFieldName(), true);
        }


        if (this.mInputFields != null) {
            int size = this.mInputFields.size();

            for (int i = 0; i < size; i++) {
                View v = (View) this.mInputFields.get(i);
                TagInfo tag = (TagInfo) v.getTag();

                if (i < value.length) {
                    ((EditText) v).setText(value[i]);

                } else {
                    ((EditText) v).setText("");
                }
            }
        }
    }

    /**
     * A non-empty prepopValue wins; otherwise the lexicon id picks how the string is built, and
     * any id not listed yields an empty string.
     */
    public String getValue() {
        String pre = this.prepopValue;

        if ((pre != null) && (!pre.equals(""))) {
            return pre;
        }
        String datePattern = "";
        String localCombo = "";
        String delimiter = this.mDescriptor.getFdtDelimiter();

        // A missing delimiter becomes an empty string so the replace calls below never receive
        // null.
        if (delimiter == null) {
            delimiter = "";
        }
        switch (this.mDescriptor.getFdtLexiconId()) {
            case 18:
                // For lexicon 18 a missing delimiter on the descriptor means no value at all.
                if (this.mDescriptor.getFdtDelimiter() == null) {
                    return "";
                }


                // The list array is split on '|', and its first entry must parse as an integer or
                // parseInt throws.
                String filePath = this.mDescriptor.getFdtListArray();
                String[] sides = filePath.split("\\|");

                // The first list entry is the number of characters on the left of the delimiter
                int characterCount = Integer.parseInt(sides[0]);
                String leftSide = "";
                String rightSide = "";

                // Empty boxes count as "0". With a count of 3, delimiter "." and boxes
                // "1","2","","4","5", this builds "120" and "45" and returns "120.45".
                for (int i = 0; i < this.mInputFields.size(); i++) {
                    String char_value = "0";
                    if (!((EditTextCustom) this.mInputFields.get(i)).getText().toString().equals("")) {
                        char_value = ((EditTextCustom) this.mInputFields.get(i)).getText().toString();
                    }

                    if (i < characterCount) {
                        leftSide = leftSide + char_value;
                    } else {
                        rightSide = rightSide + char_value;
                    }

                }

                String combo = leftSide + delimiter + rightSide;
                // A value made only of zeros and the delimiter, such as "000.00" from all-empty
                // boxes, is reported as empty.
                if (combo.replace("0", "").replace(delimiter, "").equals("")) combo = "";

                return combo;
            case 15:
                if (this.hh == null) this.hh = "";
                if (this.mm == null) this.mm = "";


                // With format "Numerical - HHMM", delimiter ":", hh "09" and mm "05", the steps
                // give "HHMM", then "HH:MM", then "09:05".
                datePattern = this.mDescriptor.getFdtFormat().replace("Numerical - ", "").replace("HM", "H" + delimiter + "M").replace("MH", "M" + delimiter + "H").replace("HH", this.hh).replace("MM", this.mm);


                // If both parts are empty only delimiters remain, so the check below returns ""
                // instead of a bare delimiter.
                localCombo = datePattern.replace(delimiter, "");

                if (localCombo.equals("")) {
                    return "";
                }

                return datePattern;

            case 13:
            case 14:
            case 20:
            case 21:
            case 22:
            case 23:
                if (this.year == null) this.year = "";
                if (this.month == null) this.month = "";
                if (this.day == null) this.day = "";


                // Adjacent letter pairs get the delimiter between them, YYYY is cut to YY so one
                // year text fills either width, then the parts are substituted. With "Numerical -
                // DDMMYYYY", delimiter "/", day "07", month "03" and year "99", the result is
                // "07/03/99".
                datePattern = this.mDescriptor.getFdtFormat().replace("Numerical - ", "").replace("YM", "Y" + delimiter + "M").replace("MD", "M" + delimiter + "D").replace("DM", "D" + delimiter + "M").replace("MY", "M" + delimiter + "Y").replace("DY", "D" + delimiter + "Y").replace("YD", "Y" + delimiter + "D").replace("YYYY", "YY").replace("YY", this.year).replace("MM", this.month).replace("DD", this.day);


                localCombo = datePattern.replace(delimiter, "");

                if (localCombo.equals("")) {
                    return "";
                }

                return datePattern;

        }

        return "";
    }


    /**
     * Keeps only y, m and d letters in either case, dropping delimiters and other characters;
     * "DD/MM/YY" gives "DDMMYY".
     */
    String getPurifiedDate(String date) {
        String purifiedDate = "";


        for (int i = 0; i < date.length(); i++) {
            if ((date.charAt(i) == 'y') || (date.charAt(i) == 'Y') || (date.charAt(i) == 'm') || (date.charAt(i) == 'M') || (date.charAt(i) == 'd') || (date.charAt(i) == 'D')) {

                purifiedDate = purifiedDate + date.charAt(i);
            }
        }
        return purifiedDate;
    }

    /**
     * The format is lowercased and stripped of its prefix, '-', '/' and the descriptor's
     * delimiter, leaving letters such as "ddmmyy". A "yyyy" in it keeps the full year, otherwise a
     * four-digit year keeps its last two digits; month and day are padded to two digits. Each
     * character of the filled format then goes to its own box: format "DD/MM/YY" with year 1999,
     * month 3 and day 7 gives "0","7","0","3","9","9".
     */
    public void setDate(int year, int monthOfYear, int dayOfMonth) {
        String fdtFormat = this.mDescriptor.getFdtFormat();
        String realYYYY = "yyyy";

        // fullYear keeps the year at full length for getDate, whatever the format.
        this.fullYear = String.valueOf(year);

        String fdtFormat_copy = fdtFormat.toLowerCase().replace("numerical - ", "").replace("-", "").replace("/", "");


        if (this.mDescriptor.getFdtDelimiter() != null && !this.mDescriptor.getFdtDelimiter().equals("")) {
            fdtFormat_copy = fdtFormat_copy.replace(this.mDescriptor.getFdtDelimiter(), "");
        }

        int yyyy_idx = fdtFormat_copy.toLowerCase().indexOf(realYYYY);

        if (yyyy_idx == -1)
            realYYYY = "yy";

        String actualYear = "";

        if (realYYYY.equals("yyyy")) {
            actualYear = "" + year;
        } else {
            if (year > 99)
                actualYear = (actualYear + year).substring(2, 4);
            else {
                actualYear = "" + year;
            }
        }

        String actualMonth = "";

        if (monthOfYear < 10)
            actualMonth = actualMonth + "0" + monthOfYear;
        else {
            actualMonth = actualMonth + "" + monthOfYear;
        }


        String actualDay = "";

        if (dayOfMonth < 10)
            actualDay = actualDay + "0" + dayOfMonth;
        else {
            actualDay = actualDay + "" + dayOfMonth;
        }

        this.year = actualYear;
        this.month = actualMonth;
        this.day = actualDay;


        String tempDate = fdtFormat_copy.replace(realYYYY, actualYear).replace("mm", actualMonth).replace("dd", actualDay);


        int size = tempDate.length();
        String[] finalDate = new String[size];

        for (int i = 0; i < size; i++) {
            finalDate[i] = ("" + tempDate.charAt(i));
        }





        setValue(finalDate);
    }

    /**
     * Pads hour and minute to two digits; both must stay below 100, since exactly two characters
     * of each are read. An unchanged time returns early, so setValue and the condition trigger are
     * skipped.
     */
    public void setTime(int hourOfDay, int minute) {
        String hour = "" + hourOfDay;
        String mins = "" + minute;

        if (hour.length() == 1) {
            hour = "0" + hour;
        }
        if (mins.length() == 1) {
            mins = "0" + mins;
        }

        if ((hour.equals(this.hh)) && (mins.equals(this.mm))) {
            return;
        }

        this.hh = hour;
        this.mm = mins;

        String[] finalTime = {"" + hour.charAt(0), "" + hour.charAt(1), "" + mins.charAt(0), "" + mins.charAt(1)};
        setValue(finalTime);
    }

    /**
     * One character box per rectangle in the descriptor.
     */
    public int getCharCount() {
        return this.mDescriptor.getRects().size();
    }

    public void onTextKeyPressed(String keyValue, KeyEvent event) {
        next(keyValue);
    }

    /**
     * Writes the key into the box at the cursor and moves focus to the next box; the cursor stops
     * at the last index, so further keys overwrite the last box.
     */
    void next(String value) {
        InkworksService.getInstance().setDataEntered(true);
        int counter = 0;

        ((EditTextCustom) this.mInputFields.get(this.cursor)).setText(value);

        // Views that are not input boxes are skipped when moving the cursor
        for (View v : this.mInputFields) {
            if (!(v instanceof EditTextCustom)) {
                counter++;
            }
        }

        this.cursor += 1;

        // Last valid index is the box count plus the counted non-input views, minus one; 4 boxes
        // and no other views give 3.
        if (this.cursor > getCharCount() + counter - 1) {
            this.cursor = (getCharCount() + counter - 1);
        }

        View nextEntry = this.mInputFields.get(this.cursor);

        // If only non-input views follow, the cursor runs past the end and focus is left where it
        // was.
        while (!(nextEntry instanceof EditTextCustom)) {
            this.cursor += 1;

            if (this.cursor > getCharCount() + counter - 1) {
                return;
            }
            nextEntry = this.mInputFields.get(this.cursor);
        }

        ((EditTextCustom) nextEntry).requestFocus();
    }

    public String getFullYear() {
        return this.fullYear;
    }

    public void onDeleteKeyPressed() {
        deleteLastCharacter();
    }

    /**
     * The cursor points at the box the next key fills, so deleting normally steps back one and
     * clears that earlier box. On the last box, while it still holds text, the cursor stays and
     * that box is cleared; at index 0 the cursor is held at 0. With four boxes and cursor 3
     * holding "5", one press clears box 3 and the next clears box 2.
     */
    void deleteLastCharacter() {
        InkworksService.getInstance().setDataEntered(true);
        int counter = 0;
        String currentValue = ((EditTextCustom) this.mInputFields.get(this.cursor)).getText().toString();

        for (View v : this.mInputFields) {
            if (!(v instanceof EditTextCustom)) {
                counter++;
            }
        }

        if ((this.cursor < getCharCount() + counter - 1) || ((this.cursor == getCharCount() + counter - 1) && (currentValue.equals("")))) {
            this.cursor -= 1;
        }


        if (this.cursor < 0) {
            this.cursor = 0;
        }

        View previousEntry = this.mInputFields.get(this.cursor);

        while (!(previousEntry instanceof EditTextCustom)) {
            this.cursor -= 1;

            if (this.cursor < 0) {
                return;
            }
            previousEntry = this.mInputFields.get(this.cursor);
        }

        EditTextCustom previousEditText = (EditTextCustom) previousEntry;
        previousEditText.setText("");
        previousEditText.requestFocus();
    }



    /**
     * Returns false on every path, so the touch is not consumed here. For date ids and id 15 only
     * a release (action 1) acts: boxes lose focus and a date or time picker opens with this
     * manager as its target, the date picker tagged with the field id.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (this.mDescriptor.getFdtLexiconId()) {
            case 13:
            case 14:
            case 20:
            case 21:
            case 22:
            case 23:
                if (event.getAction() != 1)
                    break;
                blur();
                DatePickerFragment mDatePicker = new DatePickerFragment(this);
                mDatePicker.show(InkworksService.getInstance().getMainInstance().getFragmentManager(), this.mDescriptor.getFieldId() + "");
                return false;
            case 15:
                if (event.getAction() != 1)
                    break;
                blur();
                TimePickerFragment dialogFragment = TimePickerFragment.newInstance(InkworksService.getInstance().getMainInstance(), this);
                dialogFragment.show();
                return false;
            case 18:
                // Action 0 is a press, 1 a release and 2 a move, matching MotionEvent's constants.
                int action = event.getAction();

                switch (action) {
                    case 0:
                        this.lastX = event.getX();
                        this.lastY = event.getY();
                        this.mMovedSinceDown = false;
                        break;

                    case 1:
                        // A drag since ACTION_DOWN is not treated as a tap
                        if (this.mMovedSinceDown) return false;

                        // The touched view's position becomes the cursor, so the next key writes
                        // into the tapped box.
                        this.cursor = this.mInputFields.indexOf(v);

                        if (event.getRawY() > 360.0f) {
                            event.getRawY();
                        }
                        // The match below is on exact class, and if no box lies at or before the
                        // touched index the touch ends without moving focus.
                        View targetView = (View) this.mInputFields.get(this.cursor);
                        int counter = 0;

                        // Walk back to the nearest input box
                        while (!targetView.getClass().equals(EditTextCustom.class)) {
                            counter++;

                            if (this.cursor - counter < 0) {
                                return false;
                            }
                            targetView = (View) this.mInputFields.get(this.cursor - counter);
                        }

                        this.cursor -= counter;
                        EditTextCustom etc = (EditTextCustom) targetView;
                        etc.requestFocus();
                        etc.requestFocusFromTouch();

                        break;

                    case 2:
                        // Movement counts only when both x and y differ by more than 2 pixels from
                        // the press; once set, the flag stays until the next press.
                        if ((this.mMovedSinceDown) || (Math.abs(this.lastX - event.getX()) <= 2.0f) || (Math.abs(this.lastY - event.getY()) <= 2.0f))
                            break;
                        this.mMovedSinceDown = true;
                        break;
                }
                return false;
        }

        return false;
    }

    public SpecialISODescriptor getDescriptor() {
        return this.mDescriptor;
    }
}
