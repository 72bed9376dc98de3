package com.obsatro.telematics.proconnectsdk.commons;

/**
 * An interface containing all action and extra fields
 */
public interface ProConnectSdkIntents {

    /** The action for a new order. */
    String ACTION_NEW_ORDER = "com.obsatro.telematics.proconnectsdk.action.NEW_ORDER";
    /** The extra data of the {@link #ACTION_NEW_ORDER}. */
    String EXTRA_ORDER = "order";

    /** The action for a new text message. */
    String ACTION_NEW_TEXT_MESSAGE = "com.obsatro.telematics.proconnectsdk.action.NEW_TEXT_MESSAGE";
    /** The extra data of the {@link #ACTION_NEW_TEXT_MESSAGE}. */
    String EXTRA_TEXT_MESSAGE = "textMessage";

    /** The action for an updated order. */
    String ACTION_ORDER_UPDATED = "com.obsatro.telematics.proconnectsdk.action.ORDER_UPDATED";
    /** The extra data of the {@link #ACTION_ORDER_UPDATED}. */
    String EXTRA_ORDER_UPDATED = "orderUpdated";

    /** The action for an order that has been deleted. */
    String ACTION_ORDER_DELETED = "com.obsatro.telematics.proconnectsdk.action.ORDER_DELETED";
    /** The extra data of the {@link #ACTION_ORDER_DELETED}. */
    String EXTRA_ORDER_DELETED = "orderDeleted";

    /** The action for an updated text message. */
    String ACTION_TEXT_MESSAGE_UPDATED = "com.obsatro.telematics.proconnectsdk.action.TEXT_MESSAGE_UPDATED";
    /** The extra data of the {@link #ACTION_TEXT_MESSAGE_UPDATED}. */
    String EXTRA_TEXT_MESSAGE_UPDATED = "textMessageUpdated";

    /** The action for a text message that has been deleted. */
    String ACTION_TEXT_MESSAGE_DELETED = "com.obsatro.telematics.proconnectsdk.action.TEXT_MESSAGE_DELETED";
    /** The extra data of the {@link #ACTION_TEXT_MESSAGE_DELETED}. */
    String EXTRA_TEXT_MESSAGE_DELETED = "textMessageDeleted";

    /** The action for reconfigured text status messages. */
    String ACTION_TEXT_STATUS_MESSAGE_RECONFIGURED = "com.obsatro.telematics.proconnectsdk.action.TEXT_STATUS_MESSAGE_RECONFIGURED";
    /** The extra data of the {@link #ACTION_TEXT_STATUS_MESSAGE_RECONFIGURED}. */
    String EXTRA_TEXT_STATUS_MESSAGE_LIST = "textStatusMessageList";

    /** The action for reconfigured order status messages. */
    String ACTION_ORDER_STATUS_MESSAGE_RECONFIGURED = "com.obsatro.telematics.proconnectsdk.action.ORDER_STATUS_MESSAGE_RECONFIGURED";
    /** The extra data of the {@link #ACTION_ORDER_STATUS_MESSAGE_RECONFIGURED}. */
    String EXTRA_ORDER_STATUS_MESSAGE_LIST = "orderStatusMessageList";

    /** The action for custom binary data message. */
    String ACTION_NEW_CUSTOM_BINARY_DATA = "com.obsatro.telematics.proconnectsdk.action.NEW_CUSTOM_BINARY_DATA";
    /** The extra data of the {@link #ACTION_NEW_CUSTOM_BINARY_DATA}. */
    String EXTRA_CUSTOM_BINARY_DATA_ID = "customBinaryDataId";

    /** The action for handling a new order. */
    String HANDLE_NEW_ORDER = "com.obsatro.telematics.proconnectsdk.action.HANDLE_NEW_ORDER";

    /** The action for handling a new text message. */
    String HANDLE_NEW_TEXT_MESSAGE = "com.obsatro.telematics.proconnectsdk.action.HANDLE_NEW_TEXT_MESSAGE";

    /** The action for handling an updated or deleted order. */
    String HANDLE_UPDATED_OR_DELETED_ORDER = "com.obsatro.telematics.proconnectsdk.action.HANDLE_UPDATED_OR_DELETED_ORDER";

    /** The action for handling auto navigation. */
    String HANDLE_AUTO_NAVIGATION = "com.obsatro.telematics.proconnectsdk.action.HANDLE_AUTO_NAVIGATION";

}
