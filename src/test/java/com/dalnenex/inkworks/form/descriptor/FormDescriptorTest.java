/*
 * Builds a form's page XML in code, reads it into a FormDescriptor both as a preview and in full,
 * and checks two things. Both readings must agree on the page size, and a 1.5 stroke width must be
 * read as 2.
 */
package com.dalnenex.inkworks.form.descriptor;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A form descriptor read from its page XML, as a download's preview and an opened form read it. */
@RunWith(RobolectricTestRunner.class)
public class FormDescriptorTest {

    /** A one-page form whose main group holds the given elements. */
    public static FormDescriptor form(String content, boolean preview) throws Exception {
        // Other test classes build their forms through this wrapper, which puts an 800 by 1100
        // viewBox around the Main group, so changing it changes what they read.
        String xml = "<form><page><svg><svg viewBox=\"0 0 800 1100\"><g id=\"Main\">" + content + "</g></svg></svg></page></form>";
        return new FormDescriptor(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))), 1, preview);
    }

    @Test
    public void aPreviewHasItsPageSizeAndAFractionalStrokeWidthIsRounded() throws Exception {
        String line = "<line x1=\"10\" y1=\"10\" x2=\"300\" y2=\"10\" stroke=\"#000000\" stroke-width=\"1.5\"/>";
        FormDescriptor form = form(line, false);
        FormDescriptor preview = form(line, true);

        assertEquals(form.getFormWidth(), preview.getFormWidth());
        assertEquals(form.getFormHeight(), preview.getFormHeight());
        assertEquals(2, form.getPageDescriptors().get(0).getShapeDescriptorList().get(0).getStrokeWidth());
    }
}
