/*
 * Declares a client-side text-messaging contract that returns each result directly. It marks
 * messages read or notified, counts unread messages, lists, sends and deletes text messages, and
 * sends and lists status messages. Four setter methods register Callback listeners for later
 * events: message updates, new messages, deletions, and reconfiguration of the status-message
 * list. It extends InitializableClient.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.service;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.DeleteTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SetTextMessageNotifiedRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SetTextMessageReadRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessage;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessageDeleted;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessageSendStatus;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextStatusMessage;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextStatusMessageSendStatus;

import java.util.List;

public interface TextMessageClient extends InitializableClient {

    TextMessage setTextMessageRead(SetTextMessageReadRequest request);

    TextMessage setTextMessageNotified(SetTextMessageNotifiedRequest request);

    /**
     * The count is a boxed Long, so a null result is possible, and unboxing it into a long without
     * a check would throw NullPointerException.
     */
    Long getNumberOfUnreadMessages();

    List<TextMessage> getTextMessageList();

    TextMessageSendStatus sendTextMessage(SendTextMessageRequest request);

    /**
     * Status messages have their own request and send-status types, separate from those used by
     * sendTextMessage.
     */
    TextStatusMessageSendStatus sendTextStatusMessage(SendTextStatusMessageRequest request);

    List<TextStatusMessage> getTextStatusMessageList();

    TextMessageDeleted deleteTextMessage(DeleteTextMessageRequest request);

    void setOnTextMessageUpdatedCallback(Callback<TextMessage> callback);

    void setOnNewTextMessageCallback(Callback<TextMessage> callback);

    void setOnTextMessageDeletedCallback(Callback<TextMessageDeleted> callback);

    /**
     * The callback receives a whole List of status messages rather than one entry, the same shape
     * that getTextStatusMessageList returns.
     */
    void setOnTextStatusMessageListReconfiguredCallback(Callback<List<TextStatusMessage>> callback);

}
