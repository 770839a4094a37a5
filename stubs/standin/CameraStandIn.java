/*
 * Stand-in for the Wi-Fi camera (a device, not available here). It answers the camera's HTTP
 * commands on port 80 (http://<ip>/?custom=1&cmd=NNNN[&par=N|&str=S], XML replies) and pushes
 * camera-side events on TCP port 3333 of the given address. It keeps real state: mode, recording,
 * settings of its menu, Wi-Fi name and password, and a media folder whose files it lists, serves,
 * thumbnails (cmd 4001), creates (photo, recording) and deletes. Cmd 3031 answers with its menu and
 * the checksum that the app's device check verifies. Unknown commands get Status -256.
 *
 * Run alone: java -cp target/classes -Ddevice.ip=127.0.0.1 standin.CameraStandIn <media folder>
 * then type lines on stdin: a number pushes that event status, "autotest P1 P2" an AutoTest event,
 * "card on|off", "silent on|off", "checksum ok|wrong", "verify ok|reject", "battery N",
 * "delay MILLIS" (late answers), "latecheck MILLIS" (a late device check), "quit".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class CameraStandIn implements HttpHandler {

    public static final int HTTP_PORT = 80;
    public static final int EVENT_PORT = 3333;
    public static final int MODE_PHOTO = 0, MODE_MOVIE = 1, MODE_PLAYBACK = 2;

    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
    private static final String PHOTO_DIR = "CARDV/PHOTO";
    private static final String MOVIE_DIR = "CARDV/MOVIE";

    /** The camera's menu (cmd 3031): command, its name and its options in index order. */
    private static final String[][] MENU = {
            {"1002", "Photo Size", "12M", "10M", "8M", "5M", "3M", "VGA"},
            {"2002", "Movie Resolution", "1080FHD", "720P", "WVGA", "VGA"},
            {"2003", "Cyclic Recording", "OFF", "3MIN", "5MIN", "10MIN"},
            {"2004", "WDR", "OFF", "ON"},
            {"2005", "Exposure", "+2.0", "+1.3", "+0.7", "0.0", "-0.7", "-1.3", "-2.0"},
            {"2006", "Motion Detection", "OFF", "ON"},
            {"2007", "Record Audio", "OFF", "ON"},
            {"2008", "Date Stamp", "OFF", "ON"},
            {"2011", "G-Sensor", "OFF", "LOW", "MED", "HIGH"},
            {"3007", "Auto Power Off", "OFF", "3MIN", "5MIN", "10MIN"},
            {"3008", "Language", "English", "Deutsch", "Francais", "Espanol"},
            {"3009", "TV Mode", "NTSC", "PAL"},
    };
    private static final String[] DEFAULTS = {"0", "0", "1", "0", "3", "0", "1", "1", "2", "0", "0", "0"};

    private final File root;
    private final String ip;
    private HttpServer http;
    private ServerSocket events;
    private final List<Socket> eventClients = new CopyOnWriteArrayList<Socket>();

    // state
    private final Map<String, String> settings = new LinkedHashMap<String, String>();
    private int mode = MODE_MOVIE;
    private long recordingSince = -1;
    private boolean sessionClosed = false;
    private boolean liveView = true;
    private String ssid = "WIFICAM_0001";
    private String passphrase = "12345678";
    private String date = "";
    private String time = "";
    private String hotspot = "";
    private boolean stationMode = false;
    private int fileCounter = 0;
    private final Map<Integer, Integer> commandCounts = new HashMap<Integer, Integer>();

    // conditions a test or the stdin console sets
    private volatile boolean cardInserted = true;
    private volatile boolean silent = false;
    private volatile boolean wrongChecksum = false;
    private volatile boolean rejectVerify = false;
    private volatile String battery = "0";
    private volatile long replyDelay = 0;
    private volatile long lateCheck = 0;
    private volatile boolean garbled = false;

    public CameraStandIn(File mediaFolder, String ip) {
        this.root = mediaFolder;
        this.ip = ip;
        resetSettings();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: CameraStandIn <media folder>   (address: -Ddevice.ip, default 127.0.0.1)");
            System.exit(2);
        }
        CameraStandIn camera = new CameraStandIn(new File(args[0]), System.getProperty("device.ip", "127.0.0.1"));
        camera.start();
        System.out.println("camera stand-in on " + camera.ip + ":" + HTTP_PORT + " (events " + EVENT_PORT + "), media " + args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            System.out.println(camera.console(line.trim()));
        }
        camera.stop();
    }

    /** One console line: a number pushes that event; other words set the camera's conditions. */
    String console(String line) {
        String[] w = line.split("\\s+");
        boolean on = w.length > 1 && (w[1].equals("on") || w[1].equals("ok"));
        if (w[0].matches("-?\\d+")) {
            pushEvent(w[0]);
        } else if (w[0].equals("autotest") && w.length > 2) {
            pushAutoTest(w[1], w[2]);
        } else if (w[0].equals("card") && w.length > 1) {
            setCardInserted(on);
        } else if (w[0].equals("silent") && w.length > 1) {
            setSilent(on);
        } else if (w[0].equals("checksum") && w.length > 1) {
            setWrongChecksum(!on);
        } else if (w[0].equals("verify") && w.length > 1) {
            setRejectVerify(!on);
        } else if (w[0].equals("battery") && w.length > 1) {
            setBattery(w[1]);
        } else if (w[0].equals("delay") && w.length > 1) {
            setReplyDelay(Long.parseLong(w[1]));
        } else if (w[0].equals("latecheck") && w.length > 1) {
            setLateCheck(Long.parseLong(w[1]));
        } else {
            return "? " + line;
        }
        return "ok " + line;
    }

    public void start() throws IOException {
        InetAddress address = InetAddress.getByName(ip);
        events = new ServerSocket();
        events.setReuseAddress(true);
        events.bind(new InetSocketAddress(address, EVENT_PORT));
        http = HttpServer.create(new InetSocketAddress(address, HTTP_PORT), 50);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        Thread acceptor = new Thread("camera events") {
            @Override
            public void run() {
                acceptEventClients();
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        try {
            if (events != null) {
                events.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        dropEventClients();
    }

    // ---- conditions ----

    public void setCardInserted(boolean inserted) {
        cardInserted = inserted;
    }

    /** Cuts every command reply short, so that it is no longer well-formed XML. */
    public void setGarbled(boolean garbled) {
        this.garbled = garbled;
    }

    /** A silent camera takes connections and answers none. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** Answers cmd 3031 with a checksum that does not match. */
    public void setWrongChecksum(boolean wrong) {
        wrongChecksum = wrong;
    }

    /** Does not know cmd 3031, so answers it with Status -256. */
    public void setRejectVerify(boolean reject) {
        rejectVerify = reject;
    }

    public void setBattery(String level) {
        battery = level;
    }

    /** Answers each command this many milliseconds late, as a busy camera does. */
    public void setReplyDelay(long millis) {
        replyDelay = millis;
    }

    /** Answers the app's device check (cmd 3031 on /test.htm) this many milliseconds late. */
    public void setLateCheck(long millis) {
        lateCheck = millis;
    }

    // ---- state, read by tests ----

    public synchronized int getMode() {
        return mode;
    }

    public synchronized boolean isRecording() {
        return recordingSince >= 0;
    }

    public synchronized String getSetting(String cmd) {
        return settings.get(cmd);
    }

    public synchronized String getSsid() {
        return ssid;
    }

    public synchronized String getPassphrase() {
        return passphrase;
    }

    public synchronized boolean isStationMode() {
        return stationMode;
    }

    public synchronized String getDate() {
        return date;
    }

    public synchronized String getTime() {
        return time;
    }

    public synchronized String getHotspot() {
        return hotspot;
    }

    /** How many times the camera was sent this command. */
    public synchronized int commandCount(int cmd) {
        Integer count = commandCounts.get(cmd);
        return count == null ? 0 : count;
    }

    /** The files of the media folder, oldest first, as the camera lists them. */
    public List<File> files() {
        List<File> list = new ArrayList<File>();
        collect(root, list);
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int c = Long.compare(a.lastModified(), b.lastModified());
                return c != 0 ? c : a.getName().compareTo(b.getName());
            }
        });
        return list;
    }

    private static void collect(File dir, List<File> list) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, list);
            } else {
                list.add(f);
            }
        }
    }

    // ---- events (port 3333) ----

    private void acceptEventClients() {
        while (!events.isClosed()) {
            final Socket client;
            try {
                client = events.accept();
            } catch (IOException e) {
                return;
            }
            eventClients.add(client);
            Thread reader = new Thread("camera event client") {
                @Override
                public void run() {
                    // the app sends heartbeats here; they need no answer
                    byte[] buffer = new byte[256];
                    try {
                        InputStream in = client.getInputStream();
                        while (in.read(buffer) >= 0) {
                            // heartbeat read
                        }
                    } catch (IOException e) {
                        // closed
                    }
                    eventClients.remove(client);
                }
            };
            reader.setDaemon(true);
            reader.start();
        }
    }

    /** Pushes a camera-side event with this status to every connected app. */
    public void pushEvent(String status) {
        push(XML_HEAD + "<Function>\n<Cmd>3020</Cmd>\n<Status>" + status + "</Status>\n</Function>\n");
    }

    /** Pushes an AutoTest event, which the app reads as "par1&par2". */
    public void pushAutoTest(String par1, String par2) {
        push(XML_HEAD + "<Function>\n<Cmd>AutoTest</Cmd>\n<Par1>" + par1 + "</Par1>\n<Par2>" + par2 + "</Par2>\n</Function>\n");
    }

    /** Number of apps connected to the event port. */
    public int eventClientCount() {
        return eventClients.size();
    }

    /** Closes every event connection, as a camera that lost its link would. */
    public void dropEventClients() {
        for (Socket s : eventClients) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        eventClients.clear();
    }

    private void push(String message) {
        for (Socket s : eventClients) {
            try {
                OutputStream out = s.getOutputStream();
                out.write(message.getBytes("UTF-8"));
                out.flush();
            } catch (IOException e) {
                eventClients.remove(s);
            }
        }
    }

    // ---- HTTP (port 80) ----

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (silent) {
                return;
            }
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                upload(exchange, path);
            } else if (query.containsKey("cmd")) {
                int cmd = leadingNumber(query.get("cmd"));
                boolean onFile = !path.equals("/") && !path.equals("/test.htm");
                if (onFile && cmd == 4001) {
                    thumbnail(exchange, path);
                } else if (onFile && cmd == 4005) {
                    reply(exchange, 200, fileInfo(path));
                } else if (onFile) {
                    reply(exchange, 200, status(cmd, "-256"));
                } else {
                    Thread.sleep(replyDelay + (cmd == 3031 && path.equals("/test.htm") ? lateCheck : 0));
                    String body = command(cmd, query.get("par"), query.get("str"));
                    reply(exchange, 200, garbled ? body.substring(0, body.length() / 2) : body);
                }
            } else {
                serveFile(exchange, path);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1");
            if (!query.containsKey(key)) {
                query.put(key, value);
            }
        }
        return query;
    }

    /** Reads "4001?custom=1" as 4001, as the camera's firmware does. */
    private static int leadingNumber(String s) {
        int end = 0;
        while (end < s.length() && (Character.isDigit(s.charAt(end)) || (end == 0 && s.charAt(0) == '-'))) {
            end++;
        }
        try {
            return Integer.parseInt(s.substring(0, end));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void reply(HttpExchange exchange, int code, String xml) throws IOException {
        byte[] body = xml.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }

    private static String status(int cmd, String status) {
        return XML_HEAD + "<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n</Function>\n";
    }

    private static String value(int cmd, String value) {
        return XML_HEAD + "<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>0</Status>\n<Value>" + value + "</Value>\n</Function>\n";
    }

    private static String string(int cmd, String string) {
        return XML_HEAD + "<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>0</Status>\n<String>" + string + "</String>\n</Function>\n";
    }

    private synchronized String command(int cmd, String par, String str) throws IOException {
        commandCounts.put(cmd, commandCount(cmd) + 1);
        switch (cmd) {
            case 1001:
                return takePhoto();
            case 1003:
                return value(cmd, String.valueOf(freePhotos()));
            case 2001:
                return record("1".equals(par));
            case 2009:
                return value(cmd, String.valueOf(freeBytes() / (1L << 20)));
            case 2015:
                liveView = "1".equals(par);
                return status(cmd, "0");
            case 2016:
                return value(cmd, String.valueOf(isRecording() ? (System.currentTimeMillis() - recordingSince) / 1000 : 0));
            case 2017:
                if (!isRecording() || !cardInserted) {
                    return status(cmd, "-1");
                }
                createPhoto();
                return status(cmd, "0");
            case 2018:
                return status(cmd, liveView ? "0" : "-1");
            case 2019:
                return XML_HEAD + "<LIST>\n<MovieLiveViewLink>rtsp://" + ip + "/xxx.mov</MovieLiveViewLink>\n"
                        + "<PhotoLiveViewLink>http://" + ip + ":8192</PhotoLiveViewLink>\n</LIST>\n";
            case 3001:
                if (par == null || leadingNumber(par) < MODE_PHOTO || leadingNumber(par) > MODE_PLAYBACK) {
                    return status(cmd, "-1");
                }
                mode = leadingNumber(par);
                return status(cmd, "0");
            case 3002:
                return commandList();
            case 3003:
                ssid = str;
                return status(cmd, "0");
            case 3004:
                passphrase = str;
                return status(cmd, "0");
            case 3005:
                date = str;
                return status(cmd, "0");
            case 3006:
                time = str;
                return status(cmd, "0");
            case 3010:
            case 4004:
                // formatting the card and deleting all files both leave it empty
                for (File f : files()) {
                    f.delete();
                }
                return status(cmd, "0");
            case 3011:
                resetSettings();
                return status(cmd, "0");
            case 3012:
                return string(cmd, "STANDIN_V1.0");
            case 3013:
                // no firmware has been uploaded
                return status(cmd, "-1");
            case 3014:
                return deviceStatus();
            case 3015:
                return fileList();
            case 3016:
                return status(cmd, sessionClosed ? "-22" : "0");
            case 3017:
                return value(cmd, String.valueOf(freeBytes()));
            case 3018:
            case 3021:
            case 3023:
            case 3034:
                return status(cmd, "0");
            case 3019:
                return value(cmd, battery);
            case 3022:
                return value(cmd, "0");
            case 3024:
                return value(cmd, cardInserted ? "1" : "0");
            case 3026:
                return string(cmd, "http://" + ip + "/FW96658A.bin");
            case 3029:
                return XML_HEAD + "<LIST>\n<SSID>" + ssid + "</SSID>\n<PASSPHRASE>" + passphrase + "</PASSPHRASE>\n</LIST>\n";
            case 3030:
                return movieSizes();
            case 3031:
                return rejectVerify ? status(cmd, "-256") : menu(str);
            case 3032:
                hotspot = str;
                return status(cmd, "0");
            case 3033:
                stationMode = "1".equals(par);
                return status(cmd, "0");
            case 3035:
                sessionClosed = false;
                return status(cmd, "0");
            case 3036:
                sessionClosed = true;
                return status(cmd, "0");
            case 3037:
                return value(cmd, String.valueOf(mode));
            case 4003:
                return status(cmd, str != null && fileAt(str).delete() ? "0" : "-1");
            default:
                if (settings.containsKey(String.valueOf(cmd))) {
                    return setting(cmd, par);
                }
                return status(cmd, "-256");
        }
    }

    private String setting(int cmd, String par) {
        String[] item = menuItem(String.valueOf(cmd));
        int index = par == null ? -1 : leadingNumber(par);
        if (index < 0 || index >= item.length - 2) {
            return status(cmd, "-1");
        }
        settings.put(item[0], String.valueOf(index));
        return status(cmd, "0");
    }

    private static String[] menuItem(String cmd) {
        for (String[] item : MENU) {
            if (item[0].equals(cmd)) {
                return item;
            }
        }
        return null;
    }

    private void resetSettings() {
        for (int i = 0; i < MENU.length; i++) {
            settings.put(MENU[i][0], DEFAULTS[i]);
        }
    }

    private long freeBytes() {
        // The free space reported is that of the host disk holding the media folder, not that of a
        // memory card. With the card marked out it is 0.
        return cardInserted ? root.getUsableSpace() : 0;
    }

    /** Photos of about 3 MB that still fit on the card. */
    private long freePhotos() {
        return freeBytes() / (3L << 20);
    }

    private String commandList() {
        StringBuilder sb = new StringBuilder(XML_HEAD + "<Function>\n");
        for (String cmd : Arrays.asList("1001", "1002", "1003", "2001", "2002", "2003", "2004", "2005", "2006", "2007",
                "2008", "2009", "2011", "2015", "2016", "2017", "2019", "3001", "3003", "3004", "3005", "3006", "3007",
                "3008", "3009", "3010", "3011", "3014", "3015", "3016", "3017", "3019", "3024", "3029", "3030", "3031",
                "3035", "3036", "3037", "4001", "4003", "4004")) {
            sb.append("<Cmd>").append(cmd).append("</Cmd>\n");
        }
        return sb.append("</Function>\n").toString();
    }

    private String deviceStatus() {
        StringBuilder sb = new StringBuilder(XML_HEAD + "<Function>\n");
        for (Map.Entry<String, String> e : settings.entrySet()) {
            sb.append("<Cmd>").append(e.getKey()).append("</Cmd>\n<Status>").append(e.getValue()).append("</Status>\n");
        }
        sb.append("<Cmd>2016</Cmd>\n<Status>").append(isRecording() ? 1 : 0).append("</Status>\n");
        sb.append("<Cmd>3001</Cmd>\n<Status>").append(mode).append("</Status>\n");
        return sb.append("</Function>\n").toString();
    }

    private String movieSizes() {
        StringBuilder sb = new StringBuilder(XML_HEAD + "<LIST>\n");
        String[] item = menuItem("2002");
        for (int i = 2; i < item.length; i++) {
            sb.append("<Item>\n<Name>").append(item[i]).append("</Name>\n<Index>").append(i - 2)
                    .append("</Index>\n<Type>4</Type>\n</Item>\n");
        }
        return sb.append("</LIST>\n").toString();
    }

    /**
     * The menu, closed by the checksum of everything before its last 24 bytes, keyed by the
     * four random bytes the app sent as hex in str.
     */
    private String menu(String str) {
        StringBuilder sb = new StringBuilder(XML_HEAD + "<LIST>\n");
        for (String[] item : MENU) {
            sb.append("<Item>\n<Cmd>").append(item[0]).append("</Cmd>\n<Name>").append(item[1]).append("</Name>\n<MenuList>\n");
            for (int i = 2; i < item.length; i++) {
                sb.append("<Option>\n<Index>").append(i - 2).append("</Index>\n<Id>").append(item[i]).append("</Id>\n</Option>\n");
            }
            sb.append("</MenuList>\n</Item>\n");
        }
        String checksum = checksum(sb.toString(), str);
        if (wrongChecksum) {
            checksum = checksum.equals("0000") ? "0001" : "0000";
        }
        // 24 bytes: <CHK>XXXX</CHK>\n</LIST>\n
        return sb.append("<CHK>").append(checksum).append("</CHK>\n</LIST>\n").toString();
    }

    static String checksum(String covered, String randomHex) {
        byte[] random = new byte[4];
        for (int i = 0; randomHex != null && i < 4 && 2 * i + 2 <= randomHex.length(); i++) {
            random[i] = (byte) Integer.parseInt(randomHex.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] sums = new byte[16];
        byte[] bytes = covered.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            sums[i % 16] += bytes[i];
        }
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = random[i % 4];
        }
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] encrypted = cipher.doFinal(sums);
            byte even = 0, odd = 0;
            for (int i = 0; i < 8; i++) {
                even += encrypted[2 * i];
                odd += encrypted[2 * i + 1];
            }
            return String.format("%02X", even) + String.format("%02X", odd);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- files ----

    private static final SimpleDateFormat NAME_FORMAT = new SimpleDateFormat("yyyy_MMdd_HHmmss");
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    private String fpath(File f) {
        String relative = root.toURI().relativize(f.toURI()).getPath();
        return "A:\\" + relative.replace('/', '\\');
    }

    /** The file at a camera path (A:\CARDV\PHOTO\X.JPG) or url path (/CARDV/PHOTO/X.JPG). */
    private File fileAt(String path) {
        String relative = path.replace('\\', '/');
        if (relative.length() > 1 && relative.charAt(1) == ':') {
            relative = relative.substring(2);
        }
        return new File(root, relative);
    }

    private String fileList() {
        StringBuilder sb = new StringBuilder(XML_HEAD + "<LIST>\n");
        if (cardInserted) {
            for (File f : files()) {
                sb.append("<ALLFile><File>\n<NAME>").append(f.getName()).append("</NAME>\n<FPATH>").append(fpath(f))
                        .append("</FPATH>\n<SIZE>").append(f.length()).append("</SIZE>\n<TIMECODE>")
                        .append(f.lastModified() / 1000).append("</TIMECODE>\n<TIME>")
                        .append(TIME_FORMAT.format(new Date(f.lastModified()))).append("</TIME>\n<ATTR>32</ATTR>\n</File>\n</ALLFile>\n");
            }
        }
        return sb.append("</LIST>\n").toString();
    }

    private String fileInfo(String path) {
        File f = fileAt(path);
        if (!f.isFile()) {
            return status(4005, "-1");
        }
        return string(4005, f.getName() + " " + f.length() + " " + TIME_FORMAT.format(new Date(f.lastModified())));
    }

    private File newFile(String dir, String extension) {
        File folder = new File(root, dir);
        folder.mkdirs();
        return new File(folder, NAME_FORMAT.format(new Date()) + String.format("_%03d", ++fileCounter) + extension);
    }

    private File createPhoto() throws IOException {
        File photo = newFile(PHOTO_DIR, ".JPG");
        // Each photo is a single flat colour filling 640x480, with its hue stepped by 0.17 for
        // each file counter, so the third file gets hue 0.51. A real camera would store a picture
        // taken through its lens.
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((fileCounter * 0.17f) % 1f, 0.5f, 0.8f));
        g.fillRect(0, 0, 640, 480);
        g.dispose();
        ImageIO.write(image, "jpg", photo);
        return photo;
    }

    private String takePhoto() throws IOException {
        if (!cardInserted) {
            return status(1001, "-1");
        }
        File photo = createPhoto();
        return XML_HEAD + "<Function>\n<Cmd>1001</Cmd>\n<Status>0</Status>\n<File>\n<NAME>" + photo.getName()
                + "</NAME>\n<FPATH>" + fpath(photo) + "</FPATH>\n</File>\n<FREEPICNUM>" + freePhotos()
                + "</FREEPICNUM>\n</Function>\n";
    }

    /** Starting needs a card; stopping saves the recording as a movie file. */
    private String record(boolean start) throws IOException {
        if (start) {
            if (!cardInserted) {
                return status(2001, "-1");
            }
            if (!isRecording()) {
                recordingSince = System.currentTimeMillis();
            }
        } else if (isRecording()) {
            long seconds = Math.max(1, (System.currentTimeMillis() - recordingSince) / 1000);
            recordingSince = -1;
            FileOutputStream out = new FileOutputStream(newFile(MOVIE_DIR, ".MOV"));
            try {
                // The saved movie holds only zero bytes: 16 KB for each recorded second, capped at
                // 60 seconds, so a 5 second recording gives 80 KB. A real camera would write
                // actual video here.
                out.write(new byte[(int) Math.min(seconds, 60) * 16 * 1024]);
            } finally {
                out.close();
            }
        }
        return status(2001, "0");
    }

    private void thumbnail(HttpExchange exchange, String path) throws IOException {
        File f = fileAt(path);
        if (!f.isFile()) {
            reply(exchange, 404, status(4001, "-1"));
            return;
        }
        BufferedImage full = f.getName().toUpperCase().endsWith(".JPG") ? ImageIO.read(f) : null;
        BufferedImage thumb = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        if (full != null) {
            g.drawImage(full, 0, 0, 160, 120, null);
        } else {
            g.setColor(Color.DARK_GRAY);
            g.fillRect(0, 0, 160, 120);
            g.setColor(Color.LIGHT_GRAY);
            g.fillPolygon(new int[]{60, 60, 105}, new int[]{35, 85, 60}, 3);
        }
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", jpeg);
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, jpeg.size());
        jpeg.writeTo(exchange.getResponseBody());
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        File f = fileAt(path);
        if (!cardInserted || !f.isFile()) {
            reply(exchange, 404, status(0, "-1"));
            return;
        }
        String name = f.getName().toUpperCase();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".JPG") ? "image/jpeg" : "video/quicktime");
        exchange.sendResponseHeaders(200, f.length());
        Files.copy(f.toPath(), exchange.getResponseBody());
    }

    private void upload(HttpExchange exchange, String path) throws IOException {
        File f = fileAt(path);
        f.getParentFile().mkdirs();
        Files.copy(exchange.getRequestBody(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        reply(exchange, 200, status(0, "0"));
    }
}
