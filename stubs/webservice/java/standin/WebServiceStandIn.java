/*
 * STAND-IN for the Inkworks web service (the real server can't be had). A small SOAP 1.2 server on
 * 127.0.0.1 built on the JDK's HTTP server: it decrypts each DestInputMsg with the app's own
 * Encryption rule and key strings, does the work of the function named in the request against the
 * data files in stubs/webservice/data (users, form folders, prepops, patients), and answers in the
 * encrypted form that SendData reads. What is uploaded is recorded in memory and under a folder.
 */
package standin;

import com.dalnenex.inkworks.connect.SecurityModule.Encryption;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WebServiceStandIn {

    public static final int PATIENT_PAGE_SIZE = 2;
    private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

    private final File data;
    private final File uploadDir;
    private HttpServer server;
    private int port;

    /** Every function the service was asked for, in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /** The saveeformwithxml requests received: application key, xmldata, pendata, transactionxmldata. */
    public final List<String[]> savedForms = Collections.synchronizedList(new ArrayList<>());
    /** The files received, whole or put together from their packets, by file name. */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The number of packets each file came in (1 for a file sent whole). */
    public final Map<String, Integer> packetCounts = Collections.synchronizedMap(new LinkedHashMap<>());

    private String packetFile;
    private int packetMax;
    private int packetNext;
    private ByteArrayOutputStream packetData;

    public WebServiceStandIn(File data, File uploadDir) {
        this.data = data;
        this.uploadDir = uploadDir;
    }

    /**
     * Starts on a free port of 127.0.0.1 (the same port again after a stop) and returns the base
     * URL to give BuildConfig.SERVER.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status = 200;
        try {
            Document envelope = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true);
            String stamp = envelope.getElementsByTagNameNS("*", "Date").item(0).getTextContent();
            String cipher = envelope.getElementsByTagNameNS("*", "Data").item(0).getTextContent();
            String request = Encryption.convertData(cipher,
                    stamp.substring(9) + "<ENCRYPTION_KEY_PART>" + stamp.substring(0, 8), Cipher.DECRYPT_MODE, false);
            String answer = answer(request);
            String now = new SimpleDateFormat("ddMMyyyy hhmmss", Locale.UK).format(new Date());
            String encrypted = Encryption.convertData(answer,
                    now.substring(9) + "SECRET_KEY_PLACEHOLDER" + now.substring(0, 8), Cipher.ENCRYPT_MODE, false);
            reply = ("<s:Envelope xmlns:s=\"" + SOAP12 + "\"><s:Body><SendDataResponse xmlns=\"http://service.example/\">"
                    + "<Date>" + now + "</Date><Data>" + encrypted + "</Data></SendDataResponse></s:Body></s:Envelope>")
                    .getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            reply = ("<s:Envelope xmlns:s=\"" + SOAP12 + "\"><s:Body><s:Fault><s:Code><s:Value>s:Receiver</s:Value></s:Code>"
                    + "<s:Reason><s:Text xml:lang=\"en\">" + escape(String.valueOf(e)) + "</s:Text></s:Reason></s:Fault></s:Body></s:Envelope>")
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Does the work of one decrypted request and gives the response XML. */
    String answer(String request) throws Exception {
        Element req = parse(request, false).getDocumentElement();
        String function = text(req, "function");
        calls.add(function);
        String user = text(req, "username");
        String password = text(req, "password");
        String[] account = find("users.txt", 0, user);

        if (function.equals("validateuserondevice")) {
            if (account == null) return response(2, "Unknown user", "");
            if (!account[1].equals(password)) return response(140, "The password for " + user + " is not correct", "");
            return response(0, "", "<extradata><![CDATA[<x><patientsearch>" + account[2] + "</patientsearch></x>]]></extradata>");
        }
        if (account == null || !(md5(account[1]).equals(password) || account[1].equals(password))) {
            return response(2, "Unknown user or wrong password", "");
        }
        switch (function) {
            case "getEForms":
                return response(0, "", fileData(eForms(user)));
            case "getzipformsecure":
                return zipForm(user, text(req, "applicationkey"));
            case "geteformprepopdataforuser":
                return prepops(user, Long.parseLong(text(req, "currentversion")));
            case "searchpatients":
                return searchPatients(req);
            case "saveeformwithxml":
                String[] form = {text(req, "applicationkey"), raw(request, "xmldata"), raw(request, "pendata"), raw(request, "transactionxmldata")};
                savedForms.add(form);
                record("form-" + savedForms.size() + "-" + form[0] + ".xml", String.join("\n", form).getBytes(StandardCharsets.UTF_8));
                return response(0, "", "");
            case "sendfilewithtablet":
                keepFile(text(req, "filename"), Base64.getMimeDecoder().decode(text(req, "filedata")), 1);
                return response(0, "", "");
            case "Startsendfilepacketwithtablet":
                packetFile = text(req, "filename");
                packetMax = Integer.parseInt(text(req, "maxpackets"));
                packetNext = 0;
                packetData = new ByteArrayOutputStream();
                return response(0, "", "<nextpacketid>" + packetNext + "</nextpacketid>");
            case "sendfilepacketwithtablet":
                if (packetData == null || Integer.parseInt(text(req, "packetindex")) != packetNext) {
                    return response(3, "Packet out of sequence", "");
                }
                packetData.write(Base64.getMimeDecoder().decode(text(req, "filedata")));
                packetNext++;
                return response(0, "", "<nextpacketid>" + packetNext + "</nextpacketid>");
            case "finishsendfilepacketwithtablet":
                if (packetData == null || !text(req, "filename").equals(packetFile) || packetNext != packetMax) {
                    return response(4, "File incomplete", "");
                }
                keepFile(packetFile, packetData.toByteArray(), packetMax);
                packetData = null;
                return response(0, "", "");
            default:
                return response(5, "Unknown function " + function, "");
        }
    }

    private String eForms(String user) throws IOException {
        StringBuilder xml = new StringBuilder("<eforms>");
        for (String[] form : rows("forms.txt")) {
            if (List.of(form[3].split(",")).contains(user)) {
                xml.append("<eform appkey=\"").append(form[0]).append("\"><name>").append(escape(form[1]))
                        .append("</name><amended>").append(form[2])
                        .append("</amended><resendlock>").append(form[4]).append("</resendlock><lockaftersend>")
                        .append(form[5]).append("</lockaftersend></eform>");
            }
        }
        return xml.append("</eforms>").toString();
    }

    private String zipForm(String user, String appKey) throws IOException {
        String[] form = find("forms.txt", 0, appKey);
        if (form == null || !List.of(form[3].split(",")).contains(user)) return response(6, "No such form", "");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : new File(data, "forms/" + appKey).listFiles()) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return response(0, "", "<bytedata>" + Base64.getEncoder().encodeToString(bytes.toByteArray()) + "</bytedata>");
    }

    private String prepops(String user, long currentVersion) throws IOException {
        long version = currentVersion;
        StringBuilder xml = new StringBuilder("<prepopdata><additions>");
        for (String[] prepop : rows("prepops.txt")) {
            long rowVersion = Long.parseLong(prepop[0]);
            if (!prepop[3].equals(user) || rowVersion <= currentVersion) continue;
            version = Math.max(version, rowVersion);
            xml.append("<prepop id_key=\"").append(prepop[1]).append("\" app_key=\"").append(prepop[2])
                    .append("\"><identifier>").append(escape(prepop[4])).append("</identifier><data><any>");
            for (String field : prepop[5].split(";")) {
                String[] pair = field.split("=", 2);
                xml.append("<field name=\"").append(escape(pair[0])).append("\">").append(escape(pair[1])).append("</field>");
            }
            xml.append("</any></data></prepop>");
        }
        xml.append("</additions><removals/></prepopdata>");
        return response(0, "", "<versionnumber>" + version + "</versionnumber>" + fileData(xml.toString()));
    }

    private String searchPatients(Element req) throws IOException {
        String first = text(req, "patientfirstname").toLowerCase(Locale.UK);
        String last = text(req, "patientlastname").toLowerCase(Locale.UK);
        String nhs = text(req, "patientnhsnumber");
        String dob = text(req, "patientdob");
        List<String[]> found = new ArrayList<>();
        for (String[] p : rows("patients.txt")) {
            if (p[1].toLowerCase(Locale.UK).startsWith(first) && p[2].toLowerCase(Locale.UK).startsWith(last)
                    && (nhs.isEmpty() || p[11].equals(nhs)) && (dob.isEmpty() || p[3].equals(dob))) {
                found.add(p);
            }
        }
        if (found.isEmpty()) return response(101, "No patients found", "");
        int pages = (found.size() + PATIENT_PAGE_SIZE - 1) / PATIENT_PAGE_SIZE;
        int page = Math.min(Math.max(1, Integer.parseInt(text(req, "patientpagenum"))), pages);
        StringBuilder xml = new StringBuilder("<patientsresult><pagenum>" + page + "</pagenum><totalpages>" + pages
                + "</totalpages><totalrecords>" + found.size() + "</totalrecords><pagesize>" + PATIENT_PAGE_SIZE
                + "</pagesize><patients>");
        String[] tags = {"key", "forename", "surname", "dob", "addressline1", "addressline2", "addressline3", "city",
                "county", "postcode", "country", "nhsnumber", "gender", "gp"};
        for (String[] p : found.subList((page - 1) * PATIENT_PAGE_SIZE, Math.min(found.size(), page * PATIENT_PAGE_SIZE))) {
            xml.append("<patient>");
            for (int i = 0; i < tags.length; i++) {
                xml.append('<').append(tags[i]).append('>').append(escape(p[i])).append("</").append(tags[i]).append('>');
            }
            xml.append("</patient>");
        }
        return response(0, "", fileData(xml.append("</patients></patientsresult>").toString()));
    }

    private void keepFile(String name, byte[] bytes, int packets) throws IOException {
        files.put(name, bytes);
        packetCounts.put(name, packets);
        record(new File(name).getName(), bytes);
    }

    private void record(String name, byte[] bytes) throws IOException {
        uploadDir.mkdirs();
        Files.write(new File(uploadDir, name).toPath(), bytes);
    }

    private List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(data, file).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\\|", -1));
        }
        return rows;
    }

    private String[] find(String file, int column, String value) throws IOException {
        for (String[] row : rows(file)) {
            if (row[column].equals(value)) return row;
        }
        return null;
    }

    private static String response(int code, String message, String more) {
        return "<response><errorcode>" + code + "</errorcode><message><![CDATA[" + message + "]]></message>" + more + "</response>";
    }

    private static String fileData(String xml) {
        return "<filedata><![CDATA[" + xml + "]]></filedata>";
    }

    private static String text(Element parent, String tag) {
        Node node = parent.getElementsByTagName(tag).item(0);
        return node == null ? "" : node.getTextContent().trim();
    }

    /** The markup between a tag and its closing tag, as sent (xmldata and pendata carry XML). */
    private static String raw(String xml, String tag) {
        int start = xml.indexOf("<" + tag + ">");
        int end = xml.lastIndexOf("</" + tag + ">");
        return start < 0 || end < 0 ? "" : xml.substring(start + tag.length() + 2, end);
    }

    private static Document parse(String xml, boolean namespaces) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(namespaces);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static String md5(String password) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
