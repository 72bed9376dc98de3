/*
 * String keys for arguments handed to a form view, nested under FormViewArguments so callers write
 * FragmentArguments.FormViewArguments.KEY.
 */
package com.dalnenex.inkworks.constants;

public class FragmentArguments {
    public class FormViewArguments {
        public static final String AUTO_SAVE_ITEM = "AutoSaveItem";
        public static final String COPY_PARKED = "CopyParked";
        public static final String LIST_ITEM = "ListItem";
        public static final String LOAD_FROM_PARKED = "LoadFromParked";
        public static final String LONG_TITLE = "LongTitle";
        public static final String OPEN_AUTO_SAVE = "OpenAutoSave";
        public static final String ORDER_NUMBER = "OrderNumber";
        public static final String PREPOP_FIELDS = "PrepopFields";
        public static final String PREPOP_FORM = "PrepopForm";
        public static final String SAVE_LOCKED = "SaveLocked";
        public static final String SHORT_TITLE = "ShortTitle";
        /**
         * The key text is "BaseTitle", not "Title", so anything that writes or reads this argument
         * by raw string must use "BaseTitle".
         */
        public static final String TITLE = "BaseTitle";
        public static final String TRANSACTION = "Transaction";
    }
}
