/*
 * Pairs a form element's descriptor with its field id so both travel together as a view tag.
 */
package com.dalnenex.inkworks.form;

import com.dalnenex.inkworks.form.descriptor.ElementDescriptor;

public class TagInfo {
    private String mFieldId;

    public TagInfo(ElementDescriptor desc) {
        init(desc, false);
    }

    /**
     * With rightSide true the id gets "__right" appended and is written back into the descriptor;
     * the constructor passes false, keeping the descriptor's id unchanged.
     */
    private void init(ElementDescriptor desc, boolean rightSide) {
        String suffix = rightSide ? "__right" : "";
        String name = desc.getFieldId() + suffix;
        this.mFieldId = name;
        this.mFieldDescriptor = desc;
        if (rightSide) {
            desc.setFieldId(name);
        }

    }

    private ElementDescriptor mFieldDescriptor;

    public String getFieldId() {
        return this.mFieldId;
    }


    public ElementDescriptor getFieldDescriptor() {
        return this.mFieldDescriptor;
    }
}
