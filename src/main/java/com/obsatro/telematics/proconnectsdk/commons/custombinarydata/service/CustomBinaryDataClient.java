package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.service;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryData;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataDeleted;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataQuota;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataRequest;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataSendStatus;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.DeleteCustomBinaryDataRequest;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.SendCustomBinaryDataRequest;

import java.util.List;

/**
 * Client interface class for custom binary data operations.
 */
public interface CustomBinaryDataClient extends InitializableClient {

    /**
     * Request the specified custom binary data to be retrieved from the device. Returns its status
     * and data contents.
     *
     * @param customBinaryDataRequest The custom binary data request
     * @return The custom binary data
     */
    CustomBinaryData getCustomBinaryData(CustomBinaryDataRequest customBinaryDataRequest);

    /**
     * Get the list of the stored custom binary data.
     *
     * @return List of get custom binary data
     */
    List<CustomBinaryData> getCustomBinaryDataList();

    /**
     * Send the requested custom binary data to the cloud. Checking the response will provide us
     * with the status.
     *
     * @param sendCustomBinaryDataRequest The send custom binary data request
     * @return The custom binary data send status
     */
    CustomBinaryDataSendStatus sendCustomBinaryData(SendCustomBinaryDataRequest
                                                            sendCustomBinaryDataRequest);

    /**
     * Delete the selected custom binary data.
     *
     * @param deleteCustomBinaryDataRequest Custom binary data request
     * @return Custom binary data deleted
     */
    CustomBinaryDataDeleted deleteCustomBinaryData(DeleteCustomBinaryDataRequest
                                                           deleteCustomBinaryDataRequest);

    /**
     * Get a notification whenever a new custom binary data is retrieved.
     *
     * @param callback Callback to run when a new custom binary data is available
     */
    void setOnNewCustomBinaryDataCallback(Callback<CustomBinaryData> callback);

    /**
     * Get a notification whenever the quota status has changed.
     *
     * @param callback Callback to run when the quota status has changed
     */
    void setOnQuotaStatusChangedCallback(Callback<CustomBinaryDataQuota> callback);

    /**
     * Get a notification whenever a new custom binary data is sent.
     *
     * @param callback Callback to run when a new custom binary data is sent
     */
    void setOnCustomBinaryDataSentCallback(Callback<CustomBinaryDataSendStatus> callback);

    /**
     * Get a notification whenever a new custom binary data is deleted.
     *
     * @param callback Callback to run when a new custom binary data is deleted
     */
    void setOnCustomBinaryDataDeletedCallback(Callback<CustomBinaryDataDeleted> callback);

}
