/*
 * Holds app-wide constants: menu and intent keys, status tokens, preference values, error and
 * request codes, plus three parallel lists of per-environment service endpoints and the
 * build-selected server. None of this has behavior. Changing a literal changes every match made
 * against it.
 */
package com.dalnenex.inkworks.core;

import com.dalnenex.inkworks.BuildConfig;
import com.dalnenex.inkworks.enums.Server;

@SuppressWarnings("WeakerAccess")
public class DestinyConstants {

    /**
     * The three arrays list environments in the same order (live, prelive, dev, n3, workstreme,
     * enterprise), so one index picks matching entries from each, and a new environment must go in
     * at the same position in all three. The fields are named through the class because they are
     * declared further down, and an unqualified forward reference in a static initializer does not
     * compile. Being constant strings, their values are already set when the arrays are built.
     */
    private static final String[] sUrls = {DestinyConstants.sLiveURL, DestinyConstants.sPreliveURL, DestinyConstants.sDevURL, DestinyConstants.sN3URL, DestinyConstants.workstremeURL, DestinyConstants.enterpriseURL};
    private static final String[] sNewUrls = {DestinyConstants.sNewLiveURL, DestinyConstants.sNewPreliveURL, DestinyConstants.sNewDevURL, DestinyConstants.sNewN3URL, DestinyConstants.workstremeNewURL, DestinyConstants.enterpriseNewURL};
    private static final String[] sSvcUrls = {DestinyConstants.sLiveSvcURL, DestinyConstants.sPreliveSvcURL, DestinyConstants.sDevSvcURL, DestinyConstants.sN3SvcURL, DestinyConstants.workstremeSvcURL, DestinyConstants.enterpriseSvcURL};

    /**
     * The two request codes only need to differ from each other, so result callbacks can tell a
     * camera return from a permission answer.
     */
    public static final int REQUEST_CODE_CAMERA = 111;
    public static final int CAMERA_PERMISSIONS_REQUEST_CODE = 15;

    //Main Activity Menu items
    public static final String CLEAR = "CLEAR";
    /**
     * Has the same value as PATIENT_SCREEN, so a string match cannot tell the two apart.
     */
    public static final String PATIENT = "PATIENT";
    /**
     * Taken from the generated BuildConfig, so the target server is fixed per build variant when
     * it is compiled, not chosen at runtime.
     */
    public final static Server sServer = BuildConfig.SERVER;

    public static final String HIDE_SEND_NOTIFICATION = "HIDE_SEND_NOTIFICATION";
    public static final String HIDE_CLEAR_NOTIFICATION = "HIDE_CLEAR_NOTIFICATION";
    public static final String HIDE_PARK_NOTIFICATION = "HIDE_PARK_NOTIFICATION";

    public static final String FORM_LIST = "FORM_LIST";
    /**
     * Same text as ATTACH_PHOTO_FALSE_VALUE, so photo attachment defaults to off.
     */
    public static final String ATTACH_PHOTO_DEFAULT = "false";
    public static final String DIFFERENT_USER = "differentUser";
    public static final String PREPOP = "PREPOP";
    public static final String PATIENT_SCREEN = "PATIENT";
    public static final String REMEMBER_PASSWORD = "REMEMBER_PASSWORD";

    //Error Codes
    public static final String ERRORCODE_SUCCESSFUL = "0";
    /**
     * Success is the string "0" while these failure codes are ints, so comparing with success and
     * comparing with these codes need different types.
     */
    public static final int ERRORCODE_SERVERDATABASE = 10;
    public static final int ERRORCODE_INCORRECTFILESIZE = 130;


    public static final String AUTO_SAVED = "AUTO_SAVED";

    /**
     * The calculation kinds use distinct codes 1 to 4, and any dispatch on them depends on these
     * exact numbers.
     */
    public static final int CALCULATION_VALUE = 1;
    public static final int CALCULATION_SYMBOL = 2;
    public static final int CALCULATION_FIELD = 3;
    public static final int CALCULATION_SUM = 4;

    /**
     * These two are full readable sentences, unlike the short status tokens that follow.
     */
    public static final String STATUS_MANDATORY_REQUIREMENT = "Form not sent - please complete mandatory fields highlighted in red";
    public static final String STATUS_INVALID_DATA = "Form not sent - There is invalid data on your form.";
    public static final String STATUS_HIDDEN = "Hidden";
    public static final String FORM_VIEW = "FORM_VIEW";
    public static final String STATUS_PREPOP_VISIBLE = "PrepopVisible";
    /**
     * Status tokens mix lower case ("saved", "notfound") and capitalized forms ("Sent");
     * String.equals is case-sensitive, so the exact spelling matters.
     */
    public static final String STATUS_SAVED = "saved";
    public static final String STATUS_NOT_FOUND = "notfound";
    public static final String STATUS_EFORM_RENDERED = "rendered";
    public static final String STATUS_EFORM_PENDING = "pending";
    public static final String STATUS_SENT = "Sent";
    public static final String STATUS_SENDING = "Sending";
    public static final String STATUS_AVAILABLE = "Available";
    public static final String STATUS_BROKEN = "Broken";
    public static final String STATUS_NO_DATA = "empty";
    public static final String STATUS_AWAITING = "Awaiting";
    public static final String STATUS_AUTOSAVED = "AutoSaved";
    public static final String STATUS_PARKED = "Parked";
    /**
     * Same text that Boolean.toString produces, so Boolean.parseBoolean reads these back.
     */
    public static final String TRUE_VALUE_STRING = "true";
    public static final String FALSE_VALUE_STRING = "false";
    public static final String KEYBOARD_HEIGHT = "KEYBOARD_HEIGHT";
    public static final String FOLDER_DELETE = "FOLDER_DELETE";
    public static final String FORM_COPY = "FORM_COPY";

    public static final String FORM_DELETE = "FORM_DELETE";
    public static final String BACK = "BACK";
    public static final String INTENT_EXTRA_RETURNATTACHMENT = "INTENT_EXTRA_RETURNATTACHMENT";
    public static final String ATTACH_PHOTO_FILE_NAME_POSTFIX = "AttachPhoto";
    public static final String HOME = "HOME";
    public static final String REFRESH = "REFRESH";
    public static final String SAVE = "SAVE";
    public static final String SEND = "SEND";
    public static final String HISTORY = "HISTORY";
    public static final String FILE_NOT_FOUND_ON_DEVICE = "fileNotFoundOnDevice";

    public static final String HISTORY_SENDING = "HISTORY_SENDING";
    public static final String HISTORY_SAVED = "HISTORY_SAVED";
    public static final String HISTORY_SENT = "HISTORY_SENT";
    //Encryption
    public static final String ENCRYPTION_SIGINIFIER = "{ENC}";
    public static final String FOLDER_MOVE = "FOLDER_MOVE";
    /**
     * Begins with a newline, so when appended to a message the field label starts on its own line.
     */
    public static final String FOR_FIELD = "\nFor Field: ";
    /**
     * Each environment host has three endpoints: a ServiceCenterService.svc address, a
     * formdataws.asmx address and a DestFormService.svc address. They feed sSvcUrls, sUrls and
     * sNewUrls respectively.
     */
    private static final String sDevSvcURL = "http://dev.formsvc.example/servicecenter/service/ServiceCenterService.svc";
    private static final String sLiveSvcURL = "https://cloud.formsvc.example/servicecenter/service/ServiceCenterService.svc";
    private static final String sN3SvcURL = "http://n3.formsvc.example/servicecenter/service/ServiceCenterService.svc";
    private static final String sPreliveSvcURL = "https://prelive.formsvc.example/servicecenter/service/ServiceCenterService.svc";
    private static final String workstremeSvcURL = "https://user.partnersvc.example/servicecenter/service/ServiceCenterService.svc";
    private static final String enterpriseSvcURL = "";
    private static final String sDevURL = "http://dev.formsvc.example/formdataws.asmx";
    private static final String sLiveURL = "https://cloud.formsvc.example/formdataws.asmx?WSDL";
    private static final String sN3URL = "http://n3.formsvc.example/formdataws.asmx?WSDL";
    private static final String sPreliveURL = "https://prelive.formsvc.example/formdataws.asmx?WSDL";
    private static final String workstremeURL = "https://user.partnersvc.example/formdataws.asmx?WSDL";
    private static final String sNewPreliveURL = "https://prelive.formsvc.example/formmanager/service/DestFormService.svc?wsdl";
    private static final String sNewDevURL = "http://dev.formsvc.example/formmanager/service/DestFormService.svc?wsdl";
    private static final String sNewN3URL = "http://n3.formsvc.example/formmanager/service/DestFormService.svc?wsdl";
    private static final String sNewLiveURL = "https://cloud.formsvc.example/formmanager/service/DestFormService.svc?wsdl";
    private static final String workstremeNewURL = "https://user.partnersvc.example/formmanager/service/DestFormService.svc?wsdl";
    private static final String enterpriseURL = "";
    private static final String enterpriseNewURL = "";
    public static final String INTENT_EXTRA_ORDER_NUMBER = "INTENT_EXTRA_ORDER_NUMBER";
    //Preference Names
    public static final String SAVED_PASSWORD = "SAVED_PASSWORD";
    public static final String SAVED_USERNAME = "SAVED_USERNAME";
    public static final String CAMERA_APP = "CAMERA_APP";
    public static final String ATTACH_PHOTO_FALSE_VALUE = "false";
    public static final String ATTACH_PHOTO_TRUE_VALUE = "true";
    /**
     * Preference values are stored as strings, and each default here equals its off value: GPS
     * "false", OBEX "off".
     */
    public static final String GPS_DEFAULT = "false";
    public static final String GPS_FALSE_VALUE = "false";
    public static final String GPS_TRUE_VALUE = "true";
    public static final String OBEX_DEFAULT = "off";
    public static final String OBEX_ON_VALUE = "on";
    public static final String OBEX_OFF_VALUE = "off";
    public static final String FOLDER_CREATE = "FOLDER_CREATE";
    //Markers in delimited value strings flagging dynamic content
    public static final String SEPARATOR_DYNAMIC = "DYNAMIC\u00ac\u00ac";
    public static final String SEPARATOR_DYNAMICPANEL = "DYNAMICPANEL\u00ac\u00ac";
    public static final String SEPARATOR_DYNAMICSTROKES = "DYNAMICSTROKES\u00ac\u00ac";
    public static final String SEPARATOR_DYNAMICTICKED = "DYNAMICTICKED\u00ac\u00ac";
}
