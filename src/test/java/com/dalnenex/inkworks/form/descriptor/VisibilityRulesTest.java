/*
 * Builds one page of tick boxes a and b, a tick box c inside panel pAnd, and conditional panels
 * whose rules are "a and b", "a or b", "!a" and "c". It then ticks and unticks boxes through
 * triggerField and lists the panels whose shouldShow is true. The steps share one page and run in
 * order, so each expectation rests on every tick made before it.
 */
package com.dalnenex.inkworks.form.descriptor;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The conditional-visibility rules the form's panels rest on: "and", "or", "!" and hiding a trigger field. */
@RunWith(RobolectricTestRunner.class)
public class VisibilityRulesTest {

    static String tick(String name, int y) {
        // A panel's rule refers to a tick box by its fdtFieldName.
        return "<g id=\"f" + name + "\" fdtType=\"tickBox\" fdtFieldName=\"" + name + "\"><rect x=\"20\" y=\"" + y + "\" width=\"24\" height=\"24\"/></g>";
    }

    static String panel(String id, String conditions, int y, String content) {
        // The rect carries the conditional panel type and its rule; content placed after it lies
        // inside the panel group.
        return "<g id=\"" + id + "\" panelContainer=\"true\"><rect x=\"10\" y=\"" + y + "\" width=\"700\" height=\"90\" fdtpaneltype=\"conditional\" fdtconditionalfields=\""
                + conditions + "\"/>" + content + "</g>";
    }

    static PageDescriptor page() throws Exception {
        return FormDescriptorTest.form(tick("a", 10) + tick("b", 40)
                + panel("pAnd", "a and b", 100, tick("c", 110)) + panel("pOr", "a or b", 200, "") + panel("pNot", "!a", 300, "")
                + panel("pC", "c", 400, ""), false).getPageDescriptors().get(0);
    }

    static String shown(PageDescriptor page) {
        List<String> shown = new ArrayList<>();
        for (DynamicPanel panel : page.getDynamicPanelList()) if (panel.shouldShow()) shown.add(panel.getFieldId());
        // Sorting keeps the expected text independent of the order the page holds its panels in.
        Collections.sort(shown);
        return shown.toString();
    }

    @Test
    public void andNeedsEveryTriggerOrAnyNotItsAbsenceAndAHiddenTriggerHidesWhatItShows() throws Exception {
        PageDescriptor page = page();
        List<PageDescriptor> pages = Collections.singletonList(page);
        // Nothing is ticked yet, so only "!a" holds.
        assertEquals("[pNot]", shown(page));

        page.triggerField("a", true, pages, null);
        // With only a ticked, "or" holds, "and" does not, and "!a" now fails.
        assertEquals("[pOr]", shown(page));

        page.triggerField("b", true, pages, null);
        assertEquals("[pAnd, pOr]", shown(page));

        page.triggerField("c", true, pages, null);
        // Ticking c, which sits inside the shown pAnd, adds pC.
        assertEquals("[pAnd, pC, pOr]", shown(page));

        // "a" off hides pAnd, and with it its tick box "c": what "c" showed goes too, and "!a" holds again.
        page.triggerField("a", false, pages, null);
        assertEquals("[pNot, pOr]", shown(page));
    }
}
