/*
 * Sends one encrypted SOAP request to a service endpoint and returns the decrypted reply text, or
 * null. sendDataCall has SendDataFrame build and encrypt the request envelope, posts it over
 * HttpTransportSE, and decrypts the reply through convertData, which builds the key from the
 * reply's timestamp. Faults and undecodable replies are retried after a pause, but any thrown
 * exception ends the call at once. The outcome is also reported to the main InkworksService
 * instance as connected or not connected.
 */
package com.dalnenex.inkworks.api.base.send;

import com.dalnenex.inkworks.connect.SecurityModule.Encryption;
import com.dalnenex.inkworks.constants.ServiceType;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.util.BaseLogger;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.transport.HttpTransportSE;

import javax.crypto.Cipher;

public class SendData {
    public static final String TAG = SendData.class.getSimpleName();
    /**
     * Passed with NAMESPACE to SendDataFrame for the request body; NAMESPACE also starts the
     * SOAPAction built below.
     */
    private static final String GET_DATA_NAME = "DestInputMsg";
    private static final String NAMESPACE = "http://service.example/";
    private static final int ONE_MINUTE_TIMEOUT_MILLS = 60000;
    private static final int FAULT_TIMEOUT_MILLS = 3000;
    private static final int FINISHED_REQUEST_TIMEOUT_MILLS = 100;
    private static final int ATTEMPTS_COUNT = 3;

    /**
     * This attempts a communication up to 3 times before giving up.
     * Waits for 3 seconds after a fault error, and 0.1 seconds after a response that could not be decoded
     */
    public String sendDataCall(String data, ServiceType serviceType) {
        BaseLogger.INSTANCE.logDebugMessage(TAG, "Request: " + data);
        String requestSettings;

        SendDataFrame request = new SendDataFrame(GET_DATA_NAME, NAMESPACE, data, serviceType);
        // A frame whose payload failed to encrypt is never sent, and the connection flag is left
        // unchanged.
        if (!request.isEncryptedOk())
            return null;

        HttpTransportSE httpTransport = new HttpTransportSE(request.getUsedURL(), ONE_MINUTE_TIMEOUT_MILLS);
        // With debug on, the transport keeps the request text, so requestDump can be logged after
        // the last failed attempt.
        httpTransport.debug = true;
        // The SOAPAction is the namespace, the service name and the upload method name joined in
        // that order, with no separator added here.
        String uploadMethodName = NAMESPACE + request.getUsedService() + SendDataFrame.Companion.getUploadMethodOfGetData();
        int attempts = 0;

        // The loop always makes at least one call, and attempts counts only calls that came back
        // as a fault or as an undecodable reply.
        do {
            try {

                BaseLogger.INSTANCE.logDebugMessage(TAG, request.getUsedURL());
                httpTransport.call(uploadMethodName, request, request.getHeaderProperties()); // Send the header properties we got from SendDataFrame

                // A fault does not change the connection flag and is retried after
                // FAULT_TIMEOUT_MILLS.
                if(request.bodyIn instanceof SoapFault) {
                    SoapFault errorResponse = (SoapFault) request.bodyIn;
                    BaseLogger.INSTANCE.logWarningMessage(TAG, "sendDataCall - SOAP Fault: " + errorResponse.toString());
                    sleepForTime(FAULT_TIMEOUT_MILLS);
                } else {
                    SoapObject response = ((SoapObject)request.bodyIn);
                    // Property 1 holds the encrypted payload and property 0 holds the timestamp
                    // the key is built from. A reply with fewer than two properties throws and
                    // ends in the catch below.
                    requestSettings = convertData(response.getProperty(1).toString(),
                                                                            response.getProperty(0).toString(),
                                                                            Cipher.DECRYPT_MODE);
                    if (requestSettings != null) {
                        // Only a decoded reply marks the main instance as connected; the null
                        // check covers calls made before that instance exists.
                        if (InkworksService.getInstance().getMainInstance() != null)
                            InkworksService.getInstance().getMainInstance().setConnection(true);

                        BaseLogger.INSTANCE.logDebugMessage(TAG, "Response: " + requestSettings);
                        return requestSettings;
                    }
                    sleepForTime(FINISHED_REQUEST_TIMEOUT_MILLS);
                }
                attempts++;
            } catch (Exception e) {
                // Transport and parsing errors are not retried: even on the first attempt the
                // connection is marked lost and null is returned.
                BaseLogger.INSTANCE.logError(TAG, "sendDataCall - Exception with soap request: " + e.toString());
                if (InkworksService.getInstance().getMainInstance() != null)
                    InkworksService.getInstance().getMainInstance().setConnection(false);
                return null;
            }
        } while (attempts < ATTEMPTS_COUNT);

        BaseLogger.INSTANCE.logWarningMessage(TAG, "sendDataCall - Too many unsuccessful send attempts on packet, Request Dump: " + httpTransport.requestDump);
        return null;
    }

    // convert data using timestamp value (mode value depends on encoding or decoding)
    private String convertData(String dataXML, String timestampString, int mode) {
        // The key is the timestamp from index 9 on, then the fixed text, then its first 8
        // characters, so the character at index 8 is dropped. For example, ABCDEFGHIJKL gives JKL,
        // the fixed text, then ABCDEFGH. A timestamp shorter than 9 characters throws, and
        // sendDataCall treats that as a failed call.
        String key = timestampString.substring(9) +
                "SECRET_KEY_PLACEHOLDER" + timestampString.substring(0, 8);

        // localDB is false, so no {ENC} prefix is expected. Encryption returns null on any
        // failure, which the caller treats as an undecodable reply.
        String dataResult = Encryption.convertData(dataXML, key, mode, false);

        return dataResult;
    }

    private void sleepForTime(long millis) {
        try {
            // An interrupt is only logged; the pause ends early and the retry loop carries on.
            Thread.sleep(millis);
        } catch (Exception e) {
            BaseLogger.INSTANCE.logError(TAG, "Exception Sleeping: " + e.toString());
        }
    }
}
