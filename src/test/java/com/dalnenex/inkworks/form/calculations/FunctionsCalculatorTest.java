/*
 * Checks FunctionsCalculator's time, date and arithmetic functions against exact results, and
 * checks how a calculated field splits its formula into sections. For splitting, each formula is
 * put into a one-field form built by FormDescriptorTest.form and read through Calculation_Field.
 * The case with a time in seconds is read on a separate daemon thread, so a read that never ends
 * fails the test instead of hanging the run.
 */
package com.dalnenex.inkworks.form.calculations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dalnenex.inkworks.form.descriptor.FormDescriptorTest;
import com.dalnenex.inkworks.form.descriptor.PageDescriptor;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_Field;
import com.dalnenex.inkworks.form.descriptor.field.Calculations.Calculation_Instance_Section;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FunctionsCalculatorTest {

    private final FunctionsCalculator calculator = new FunctionsCalculator();

    private void assertResult(String expected, String expression) {
        // compareTo ignores scale, so a result of 5400000.00 still matches "5400000". The
        // expression is the failure message, naming the case that failed.
        assertEquals(expression, 0, new BigDecimal(expected).compareTo(calculator.calculate(expression)));
    }

    @Test
    public void timeFunctionsTakeTimesAndMilliseconds() {
        // 10:30 - 09:00 is 90 minutes; the reverse order clamps at zero
        assertResult("5400000", "timebefore(37800000, 32400000)");
        assertResult("0", "timebefore(32400000, 37800000)");
        // hour(2) is 2 × 3 600 000 = 7 200 000 ms and min(30) is 30 × 60 000 = 1 800 000 ms.
        assertResult("7200000", "hour(2)");
        assertResult("1800000", "min(30)");
        // calc_hours keeps the whole hours of 01:30
        assertResult("3600000", "calc_hours(5400000)");
    }

    @Test
    public void dateFunctionsCountTheFirstDay() {
        // 86 400 000 ms is one whole day, and counting the first day as well gives 2; a negative
        // span gives 0.
        assertResult("2", "calc_days(86400000)");
        assertResult("0", "calc_days(-5)");
    }

    @Test
    public void dayAndMonthCountFromOneAsADateDoes() {
        // 5 January 1970 and 1 March 1970 (UTC), 4 and 59 days after the epoch
        assertResult("345600000", "day(5)");
        // 59 days is January's 31 plus February's 28, and 59 × 86 400 000 = 5 097 600 000.
        assertResult("5097600000", "month(3)");
    }

    /** The sections a calculated field's formula is split into, or null if it could not be read. */
    private static List<String> sections(String formula) throws Exception {
        // The formula sits in the fdtCalc attribute, so each double quote becomes &quot; to keep
        // the XML well formed.
        List<PageDescriptor> pages = FormDescriptorTest.form("<g id=\"fx\" fdtType=\"iso\" fdtFieldName=\"x\" fdtFormat=\"Alpha\" fdtCalc=\""
                + formula.replace("\"", "&quot;") + "\"><rect x=\"10\" y=\"10\" width=\"25\" height=\"30\"/></g>", false).getPageDescriptors();
        Calculation_Field field = new Calculation_Field(pages.get(0).getFieldDescriptorList().get(0), null, pages);
        // A formula that could not be read comes back as null, which the callers print as "null".
        if (!field.isProcessedSuccessfully()) return null;
        List<String> sections = new ArrayList<>();
        for (Calculation_Instance_Section section : field.getCalculation_sectionList_Template()) sections.add(section.getSectionString());
        return sections;
    }

    @Test
    public void aFormulaSplitsANumberAtACommaAnOperatorOrItsEnd() throws Exception {
        assertEquals("[timebefore, (, 2, ,, 1, )]", String.valueOf(sections("timebefore(2,1)")));
        assertEquals("[2, *, 3, +, \", \"]", String.valueOf(sections("2*3+\"x\"")));
        // A number may start with its point: .5 is read as 0.5.
        assertEquals("[(, 1, +, 0.5, )]", String.valueOf(sections("(1+.5)")));

        // A time with seconds is not read, and reading it ends.
        List<Object> read = new ArrayList<>();
        Thread parse = new Thread(() -> {
            try {
                read.add(String.valueOf(sections("1:30:00")));
            } catch (Exception e) {
                read.add(e);
            }
        });
        parse.setDaemon(true);
        parse.start();
        // Waits ten seconds at most. As a daemon, a thread that is still reading cannot keep the
        // test run from ending.
        parse.join(10000);
        assertFalse("reading 1:30:00 never ends", parse.isAlive());
        // The single entry must be the printed null from sections, not an exception or a list of
        // sections.
        assertEquals("[null]", read.toString());
    }

    @Test
    public void brokenExpressionGivesZero() {
        // A dangling operator yields 0 rather than throwing. 1 + 2 * 3 gives 7, not 9, so
        // multiplication is done before addition.
        assertResult("0", "1 +");
        assertResult("7", "1 + 2 * 3");
    }
}
