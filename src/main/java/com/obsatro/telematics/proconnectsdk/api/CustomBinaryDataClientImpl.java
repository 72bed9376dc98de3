/*
 * Client for the remote custom binary data service, mapping each interface method onto one remote
 * call run through the base class's execute. The request-style methods (send, get, delete, list)
 * use the blocking form and return the payload the service delivers. The set-callback methods use
 * the asynchronous form, handing the service a stub that wraps the caller's callback so later
 * notifications reach it. Each call passes the base class's caller identity as its first argument.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryData;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataDeleted;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataQuota;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataRequest;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataSendStatus;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.DeleteCustomBinaryDataRequest;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.SendCustomBinaryDataRequest;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.service.CustomBinaryDataClient;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.service.CustomBinaryDataServiceAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

import java.util.List;

class CustomBinaryDataClientImpl extends AbstractClientImpl<CustomBinaryDataServiceAidl> implements
                CustomBinaryDataClient {

    CustomBinaryDataClientImpl(CallerIdentity callerIdentity) {
        super(callerIdentity);
    }

    @Override
    CustomBinaryDataServiceAidl createFrom(IBinder service) {
        return CustomBinaryDataServiceAidl.Stub.asInterface(service);
    }

    @Override
    public void setOnCustomBinaryDataSentCallback(Callback<CustomBinaryDataSendStatus> callback) {
        execute(callback, new ClientCall<CustomBinaryDataSendStatus>() {
            @Override
            public void doIt(CallerIdentity callerIdentity, OnResultStubImpl<CustomBinaryDataSendStatus> callback) throws RemoteException {
                service.setOnCustomBinaryDataSentCallback(callerIdentity, callback);
            }
        });
    }

    @Override
    public CustomBinaryDataSendStatus sendCustomBinaryData(final SendCustomBinaryDataRequest request) {
        return execute(new ClientCall<CustomBinaryDataSendStatus>() {
            @Override
            public void doIt(CallerIdentity callerIdentity, OnResultStubImpl<CustomBinaryDataSendStatus> callback) throws RemoteException {
                service.sendCustomBinaryData(callerIdentity, AssertTool.notNull(request), callback);
            }
        });
    }

    @Override
    public CustomBinaryData getCustomBinaryData(final CustomBinaryDataRequest request) {
        return execute(new ClientCall<CustomBinaryData>() {

            @Override
            public void doIt(CallerIdentity callerIdentity, OnResultStubImpl<CustomBinaryData> callback) throws RemoteException {
                service.getCustomBinaryData(callerIdentity, AssertTool.notNull(request), callback);
            }
        });
    }

    @Override
    public CustomBinaryDataDeleted deleteCustomBinaryData(final DeleteCustomBinaryDataRequest deleteRequest) {
        return execute(new ClientCall<CustomBinaryDataDeleted>() {
            @Override
            public void doIt(CallerIdentity callerIdentity, OnResultStubImpl<CustomBinaryDataDeleted> callback) throws RemoteException {
                service.deleteCustomBinaryData(callerIdentity, AssertTool.notNull(deleteRequest), callback);
            }
        });
    }

    @Override
    public List<CustomBinaryData> getCustomBinaryDataList() {
        return execute(new ClientCall<List<CustomBinaryData>>() {
            @Override
            public void doIt(CallerIdentity callerIdentity, OnResultStubImpl<List<CustomBinaryData>> callback) throws RemoteException {
                service.getCustomBinaryDataList(callerIdentity, callback);
            }
        });
    }

    @Override
    public void setOnNewCustomBinaryDataCallback(Callback<CustomBinaryData> callback) {
        execute(callback, new ClientCall<CustomBinaryData>() {
            @Override
            public void doIt(CallerIdentity callerIdentity, OnResultStubImpl<CustomBinaryData> callback) throws RemoteException {
                service.setOnNewCustomBinaryDataCallback(callerIdentity, callback);
            }
        });
    }

    @Override
    public void setOnQuotaStatusChangedCallback(Callback<CustomBinaryDataQuota> callback) {
        execute(callback, new ClientCall<CustomBinaryDataQuota>() {
            @Override
            public void doIt(CallerIdentity callerIdentity, OnResultStubImpl<CustomBinaryDataQuota> callback) throws RemoteException {
                service.setOnQuotaStatusChangedCallback(callerIdentity, callback);
            }
        });
    }

    @Override
    public void setOnCustomBinaryDataDeletedCallback(Callback<CustomBinaryDataDeleted> callback) {
        execute(callback, new ClientCall<CustomBinaryDataDeleted>() {
            @Override
            public void doIt(CallerIdentity callerIdentity, OnResultStubImpl<CustomBinaryDataDeleted> callback) throws RemoteException {
                service.setOnCustomBinaryDataDeletedCallback(callerIdentity, callback);
            }
        });
    }

}
