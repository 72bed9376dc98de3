package com.obsatro.telematics.proconnectsdk.commons;

/**
 * All ProConnect SDK sub-services, each bound to an intent action.
 */
public enum ProConnectSdkSubService {

    /**
     * The intent action strings are the contract with the binding side; changing one breaks
     * resolution in from.
     */
    VERSION                 ("com.obsatro.telematics.proconnectsdk.service.VERSION"),
    ORDER                   ("com.obsatro.telematics.proconnectsdk.service.ORDER"),
    TEXT_MESSAGE            ("com.obsatro.telematics.proconnectsdk.service.TEXT_MESSAGE"),
    CUSTOM_BINARY_DATA      ("com.obsatro.telematics.proconnectsdk.service.CUSTOM_BINARY_DATA"),
    AUTHENTICATION          ("com.obsatro.telematics.proconnectsdk.service.AUTHENTICATION"),
    FEATURE                 ("com.obsatro.telematics.proconnectsdk.service.FEATURE"),
    ACTIVATION              ("com.obsatro.telematics.proconnectsdk.service.ACTIVATION");

    /** Android framework intent action of the sub-service. */
    public final String intentAction;

    ProConnectSdkSubService(String intentAction) {
        this.intentAction = intentAction;
    }

    /**
     * Resolves {@link com.obsatro.telematics.proconnectsdk.commons.ProConnectSdkSubService} based on given intent action
     *
     * @param intentAction intent action to resolve
     * @return resolved suitable {@link com.obsatro.telematics.proconnectsdk.commons.ProConnectSdkSubService}, or null if none matches
     */
    public static ProConnectSdkSubService from(String intentAction) {
        // Compares each action in turn; a null intentAction throws NullPointerException rather
        // than returning null.
        if(intentAction.equals(ORDER.intentAction)) {
            return ORDER;
        } else if(intentAction.equals(VERSION.intentAction)) {
            return VERSION;
        } else if(intentAction.equals(TEXT_MESSAGE.intentAction)) {
            return TEXT_MESSAGE;
        } else if(intentAction.equals(CUSTOM_BINARY_DATA.intentAction)) {
            return CUSTOM_BINARY_DATA;
        } else if(intentAction.equals(AUTHENTICATION.intentAction)) {
            return AUTHENTICATION;
        } else if(intentAction.equals(FEATURE.intentAction)) {
            return FEATURE;
        } else if(intentAction.equals(ACTIVATION.intentAction)) {
            return ACTIVATION;
        } else {
            return null;
        }
    }
}
