/*
 * Downloads one form package from the service in the background, installs it on disk, and reports
 * success to a callback on the UI thread. downloadApp sends a getzipformsecure request through
 * SendData and reads errorcode, message and bytedata from the reply XML. On success it hands
 * bytedata, a Base64 zip, to saveZipFile, which writes it and unpacks it into the form's folder.
 * The list item's stored status moves to pending before the files are written and to rendered
 * after they are written. onPostExecute turns the string result into a boolean for
 * DownloadAppHandler, and only "0" counts as success.
 */
package com.dalnenex.inkworks.connect.SecurityModule;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.dalnenex.inkworks.api.base.send.SendData;
import com.dalnenex.inkworks.constants.ServiceType;
import com.dalnenex.inkworks.core.InkworksService;
import com.dalnenex.inkworks.data.EFormListDataSource;
import com.dalnenex.inkworks.data.table.InkworksListItem;
import com.dalnenex.inkworks.util.FileSystemAPI;
import com.dalnenex.inkworks.util.UnzipUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DownloadAppAsync extends AsyncTask<InkworksListItem, Void, String> {
    private static final String TAG = DownloadAppAsync.class.getName();

    private String mTabletID = null;
    private Context mContext = null;
    private String mUsername = null;
    private String mPasswordHashed = null;
    /**
     * Must be non-null, because onPostExecute calls it without a check.
     */
    private DownloadAppHandler mHandler = null;

    public interface DownloadAppHandler {
        /**
         * Receives true only when the package was saved and unpacked and the item was marked
         * rendered.
         */
        void handleDownloadApp(Boolean success);
    }

    public DownloadAppAsync(Context context,
                            String username, String passwordHashed,
                            String tabletID, DownloadAppHandler handler) {
        this.mContext = context;
        this.mTabletID = tabletID;
        this.mUsername = username;
        this.mPasswordHashed = passwordHashed;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(InkworksListItem... params) {
        // Only the first item is downloaded; any further arguments are ignored.
        return downloadApp(params[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result == null) {
            mHandler.handleDownloadApp(false);
        }
        else {
            // A non-empty server message is non-null but is not "0", so it is reported as failure,
            // the same as null.
            mHandler.handleDownloadApp(result.equals("0"));
        }
    }

    public String downloadApp(InkworksListItem listItem) {
        InputStream input = null;
        try {
            // The request uses the list item's form id as applicationkey; the device and user
            // fields come from the constructor.
            String xmlRequest = "<data><device><tabletID>" + mTabletID + "</tabletID></device>" +
                    "<function>getzipformsecure</function><username>" + mUsername + "</username>" +
                    "<password>" + mPasswordHashed + "</password><applicationkey>" +
                    listItem.getFormId() + "</applicationkey><fulllexicon>true</fulllexicon></data>";

            SendData sendData = new SendData();

            String sendResult = sendData.sendDataCall(xmlRequest, ServiceType.SERVICE_CENTER);

            // errorcode defaults to -2, so a reply with no errorcode element counts as failure.
            // bytedata and message default to empty.
            String errorcode = "-2";
            String bytedata = "";
            String message = "";

            String xmlFile = sendResult;

            // null from sendDataCall means the call or the decryption failed, so there is nothing
            // to parse.
            if (xmlFile == null) {
                return null;
            }

            input = new ByteArrayInputStream(xmlFile.getBytes("UTF-8"));

            Document xmlDoc = null;
            DocumentBuilderFactory dbf;

            dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            xmlDoc = docBuilder.parse(input);
            // The finally block closes the stream again; a second close of a ByteArrayInputStream
            // has no effect.
            input.close();

            // Only the first response element is read. If there is none, item(0) is null and
            // getChildNodes throws, which the outer catch turns into null.
            NodeList responseNodes = ((Element) xmlDoc.getElementsByTagName("response").item(0)).getChildNodes();

            int nodeCount = responseNodes.getLength();
            for (int i = 0; i < nodeCount; i++) {

                Node currentNode = responseNodes.item(i);
                // Text nodes and other non-element children are skipped. If an element name
                // repeats, the last value seen is kept.
                if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                    String nodeName = currentNode.getNodeName();
                    if (nodeName.equals("errorcode")) {
                        errorcode = currentNode.getTextContent();
                    } else if (nodeName.equals("message")) {
                        message = currentNode.getTextContent();
                    } else if (nodeName.equals("bytedata")) {
                        bytedata = currentNode.getTextContent();
                    }
                }
            }

            // On a server error, the message is returned so a direct caller can show it; null is
            // returned when the message is empty.
            if (!errorcode.equals("0")) {
                Log.w(TAG, "downloadApp - errorcode: " + errorcode + ", message: " + message);
                if (!message.equals("")) {
                    return message;
                } else {
                    return null;
                }

            } else {

                // The item is marked pending first, so a failed install leaves it pending rather
                // than rendered. If this update fails, the failure is only logged and the install
                // still goes ahead.
                EFormListDataSource dataSource = new EFormListDataSource(mContext);
                try {
                    dataSource.open(true);
                    listItem.setStatus("pending");
                    dataSource.updateListItem(listItem);
                } catch (Exception e) {
                    Log.e(DownloadAppAsync.class.getName(), "Exception updating InkworksListItem status: " + e.toString(), e);
                } finally {
                    dataSource.close();
                }

                // saveZipFile returns false if writing or unzipping fails; the item then stays
                // pending and null is returned.
                if (!saveZipFile(bytedata, listItem.getFormId())) {
                    return null;
                }

                try {
                    // The same data source is reopened here after the finally above closed it.
                    dataSource.open(true);
                    listItem.setStatus("rendered");
                    boolean updateResult = dataSource.updateListItem(listItem);
                    // This is the only path that returns "0". If the rendered update fails or
                    // throws, the files are already unpacked but null is returned.
                    if (updateResult) {
                        return "0";
                    }
                    else {
                        return null;
                    }
                } catch (Exception e) {
                    Log.e(HandleDownloadAppResult.class.getName(), "Exception updating InkworksListItemStatus: " + e.toString(), e);
                } finally {
                    dataSource.close();
                }
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "downloadApp - Exception downloading app update for form id: " + listItem.getFormId(), e);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, "downloadApp - IOException closing input stream: " + e.toString(), e);
                }
            }
        }
    }

    private boolean saveZipFile(String data, long id) {
        // Decoding happens before the try, so malformed bytedata throws IllegalArgumentException
        // out to downloadApp, whose catch returns null.
        byte[] decodedStr = Base64.decode(data, Base64.DEFAULT);
        FileOutputStream os = null;
        String path;
        try {
            FileSystemAPI fileSystem = FileSystemAPI.getInstance();
            path = fileSystem.getEFormDescDirectory(InkworksService.getInstance().getMainInstance(), id + "");
            fileSystem.createFormFolder(path);
            // The zip is named after the form id and placed in the form's description directory,
            // which is also the directory it unpacks into.
            String zipLocation = path + id + ".zip";
            File zipFile = new File(zipLocation);
            // FileOutputStream truncates an existing file, so an old zip with the same name is
            // overwritten.
            if (!zipFile.exists()) {
                    zipFile.createNewFile();
            }
            os = new FileOutputStream(zipFile);
            os.write(decodedStr, 0, decodedStr.length);

            os.flush();
            // The stream must be closed before unzipping so that all bytes are on disk. The close
            // in finally then does nothing and only matters when write throws.
            os.close();
            boolean unzipped = UnzipUtility.unzip(zipFile.getPath(), path);
            // The zip is deleted whether or not unpacking succeeded; the result of unzip alone
            // decides the return value.
            zipFile.delete();
            return unzipped;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if(os != null)
                    os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
