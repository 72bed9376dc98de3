/*
 * Declares an asynchronous form of the same text-messaging operations that TextMessageClient
 * offers, with the same request and result types. Every method takes a CallerIdentity as its first
 * argument and returns void. Results therefore reach the caller only through the Callback it
 * passes in, never as a return value. The four setOn… methods differ from the rest: they hand over
 * a listener together with a caller identity instead of requesting one result.
 */
package com.obsatro.telematics.proconnectsdk.commons.textmessage.service;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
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

public interface TextMessageService {

    /**
     * The callback receives a TextMessageSendStatus, the same type that
     * TextMessageClient.sendTextMessage returns directly.
     */
    void sendTextMessage(CallerIdentity callerIdentity, SendTextMessageRequest request, Callback<TextMessageSendStatus> callback);

    void sendTextStatusMessage(CallerIdentity callerIdentity, SendTextStatusMessageRequest request, Callback<TextStatusMessageSendStatus> callback);

    /**
     * Marking a message read delivers the resulting TextMessage, not a status flag, matching
     * setTextMessageNotified below.
     */
    void setTextMessageRead(CallerIdentity callerIdentity, SetTextMessageReadRequest request, Callback<TextMessage> callback);

    void setTextMessageNotified(CallerIdentity callerIdentity, SetTextMessageNotifiedRequest request, Callback<TextMessage> callback);

    void deleteTextMessage(CallerIdentity callerIdentity, DeleteTextMessageRequest request, Callback<TextMessageDeleted> callback);

    /**
     * The count arrives as a boxed Long through the callback, so a receiver that unboxes it must
     * allow for null.
     */
    void getNumberOfUnreadMessages(CallerIdentity callerIdentity, Callback<Long> callback);

    void getTextMessageList(CallerIdentity callerIdentity, Callback<List<TextMessage>> callback);

    /**
     * Delivers the List of status messages in the same shape that the reconfiguration listener
     * receives.
     */
    void getTextStatusMessageList(CallerIdentity callerIdentity, Callback<List<TextStatusMessage>> callback);

    void setOnNewTextMessageCallback(CallerIdentity callerIdentity, Callback<TextMessage> callback);

    void setOnTextMessageDeletedCallback(CallerIdentity callerIdentity, Callback<TextMessageDeleted> callback);

    /**
     * The listener receives a full List of status messages each time, not a single changed
     * message.
     */
    void setOnTextStatusMessageListReconfiguredCallback(CallerIdentity callerIdentity, Callback<List<TextStatusMessage>> callback);

    void setOnTextMessageUpdatedCallback(CallerIdentity callerIdentity, Callback<TextMessage> callback);

}
