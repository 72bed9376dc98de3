package com.dalnenex.inkworks.form.calculations;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class FunctionsCalculatorTest {

    private final FunctionsCalculator calculator = new FunctionsCalculator();

    private void assertResult(String expected, String expression) {
        assertEquals(expression, 0, new BigDecimal(expected).compareTo(calculator.calculate(expression)));
    }

    @Test
    public void timeFunctionsTakeTimesAndMilliseconds() {
        // 10:30 - 09:00 is 90 minutes; the reverse order clamps at zero
        assertResult("5400000", "timebefore(37800000, 32400000)");
        assertResult("0", "timebefore(32400000, 37800000)");
        assertResult("7200000", "hour(2)");
        assertResult("1800000", "min(30)");
        // calc_hours keeps the whole hours of 01:30
        assertResult("3600000", "calc_hours(5400000)");
    }

    @Test
    public void dateFunctionsCountTheFirstDay() {
        assertResult("2", "calc_days(86400000)");
        assertResult("0", "calc_days(-5)");
    }

    @Test
    public void brokenExpressionGivesZero() {
        assertResult("0", "1 +");
        assertResult("7", "1 + 2 * 3");
    }
}
