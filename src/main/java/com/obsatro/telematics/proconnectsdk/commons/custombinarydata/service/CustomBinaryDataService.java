/*
 * Declares the custom binary data operations in callback form. Each of the eight methods takes the
 * caller's identity and returns void, so any result reaches the caller only through the supplied
 * Callback, which is typed by the value it carries. The request types are the same ones
 * CustomBinaryDataClient uses, but that interface returns its results directly.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.service;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryData;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataDeleted;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataQuota;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataRequest;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataSendStatus;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.DeleteCustomBinaryDataRequest;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.SendCustomBinaryDataRequest;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

import java.util.List;

public interface CustomBinaryDataService {

    /**
     * Returns nothing itself; the send status can come back only through the callback.
     */
    void sendCustomBinaryData(CallerIdentity callerIdentity, SendCustomBinaryDataRequest
            customBinaryDataRequest, Callback<CustomBinaryDataSendStatus>
                                      callback);

    void getCustomBinaryData(CallerIdentity callerIdentity, CustomBinaryDataRequest
            customBinaryDataRequest, Callback<CustomBinaryData> callback);

    void deleteCustomBinaryData(CallerIdentity callerIdentity, DeleteCustomBinaryDataRequest
            deleteCustomBinaryDataRequest,
                                Callback<CustomBinaryDataDeleted> callback);

    /**
     * Takes no request argument; the list comes back as a single List value through the callback.
     */
    void getCustomBinaryDataList(CallerIdentity callerIdentity,
                                 Callback<List<CustomBinaryData>> callback);

    /**
     * The four setOn methods take no request, only the identity of the caller and the callback it
     * hands over.
     */
    void setOnNewCustomBinaryDataCallback(CallerIdentity callerIdentity,
                                          Callback<CustomBinaryData> callback);

    void setOnQuotaStatusChangedCallback(CallerIdentity callerIdentity,
                                         Callback<CustomBinaryDataQuota> callback);

    void setOnCustomBinaryDataSentCallback(CallerIdentity callerIdentity,
                                           Callback<CustomBinaryDataSendStatus> callback);

    void setOnCustomBinaryDataDeletedCallback(CallerIdentity callerIdentity,
                                              Callback<CustomBinaryDataDeleted> callback);
}
