/*
 * Stand-in for the EtOne SMS gateway: the HTTP interface that EToneSMSSender calls with
 * command=MT_REQUEST / MULTI_MT_REQUEST / MULTIX_MT_REQUEST and that posts each message's delivery
 * report (command=RT_REQUEST, with the request's spid and sppassword) back to the program's
 * EToneSingleReportReceiver (/etone/report).
 * It is not the vendor's gateway: it keeps in memory the messages it accepts and reports on them.
 *
 *   java stubs/etone/EtoneSmsGateway.java [port] [report URL]
 *       (defaults 9482 on 127.0.0.1, http://127.0.0.1:8080/etone/report)
 *
 * A request needs spid and sppassword (else mterrcode=100); each number (86 + 11 digits starting
 * with 1) is accepted with its own mtmsgid, its content decoded from hex (GBK, dc=15). About a second
 * later the report is posted: mtstat=DELIVRD, mterrcode=000 for a well-formed number, else
 * mtstat=UNDELIV, mterrcode=500. GET /messages lists what was accepted and reported.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EtoneSmsGateway {
    static class Message {
        String id, spid, mobile, content, state, errCode, reportAnswer;
    }

    static final List<Message> messages = new ArrayList<Message>();
    static String reportUrl;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9482;
        reportUrl = args.length > 1 ? args[1] : "http://127.0.0.1:8080/etone/report";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", EtoneSmsGateway::handle);
        server.start();
        System.out.println("EtOne SMS gateway stand-in on http://127.0.0.1:" + port + "/sms, reports to " + reportUrl);
    }

    static void handle(HttpExchange ex) {
        try {
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
            Map<String, String> p = parse(query);
            p.putAll(parse(body));
            String command = p.get("command");
            if (command == null) {
                StringBuilder sb = new StringBuilder();
                synchronized (messages) {
                    for (Message m : messages)
                        sb.append(m.id).append('\t').append(m.mobile).append('\t').append(m.state).append('\t')
                          .append(m.reportAnswer).append('\t').append(m.content).append('\n');
                }
                reply(ex, sb.toString());
                return;
            }
            String answer = command.replace("_REQUEST", "_RESPONSE");
            String spid = p.get("spid");
            if (isEmpty(spid) || isEmpty(p.get("sppassword"))) {
                reply(ex, "command=" + answer + "&spid=" + (spid == null ? "" : spid) + "&mtstat=REJECTD&mterrcode=100");
                return;
            }
            List<Message> accepted = new ArrayList<Message>();
            if ("MT_REQUEST".equals(command)) {
                accepted.add(accept(spid, p.get("da"), p.get("sm")));
            } else if ("MULTI_MT_REQUEST".equals(command)) {
                for (String da : p.getOrDefault("das", "").split(","))
                    accepted.add(accept(spid, da, p.get("sm")));
            } else if ("MULTIX_MT_REQUEST".equals(command)) {
                for (String dasm : p.getOrDefault("dasm", "").split(",")) {
                    int slash = dasm.indexOf('/');
                    accepted.add(accept(spid, slash < 0 ? dasm : dasm.substring(0, slash), slash < 0 ? "" : dasm.substring(slash + 1)));
                }
            } else {
                reply(ex, "command=" + answer + "&spid=" + spid + "&mtstat=REJECTD&mterrcode=100");
                return;
            }
            StringBuilder ids = new StringBuilder();
            for (Message m : accepted) ids.append(ids.length() > 0 ? "," : "").append(m.id);
            String idKey = "MT_REQUEST".equals(command) ? "mtmsgid" : "mtmsgids";
            reply(ex, "command=" + answer + "&spid=" + spid + "&" + idKey + "=" + ids + "&mtstat=ACCEPTD&mterrcode=000");
            new Thread(() -> report(accepted, p.get("sppassword"))).start();
        } catch (Exception e) {
            try { reply(ex, "mterrcode=600&mtstat=" + e); } catch (Exception ignored) { }
        }
    }

    static Message accept(String spid, String mobile, String hexContent) {
        Message m = new Message();
        synchronized (messages) {
            m.id = String.valueOf(5000000 + messages.size() + 1);
            messages.add(m);
        }
        m.spid = spid;
        m.mobile = mobile;
        m.content = decode(hexContent);
        boolean ok = mobile != null && mobile.matches("861\\d{10}");
        m.state = ok ? "DELIVRD" : "UNDELIV";
        m.errCode = ok ? "000" : "500";
        return m;
    }

    static void report(List<Message> accepted, String password) {
        try { Thread.sleep(1000); } catch (InterruptedException e) { return; }
        for (Message m : accepted) {
            try {
                String form = "command=RT_REQUEST&spid=" + enc(m.spid) + "&sppassword=" + enc(password) + "&mtmsgid=" + m.id + "&sa=" + enc(m.mobile)
                    + "&mtstat=" + m.state + "&mterrcode=" + m.errCode
                    + "&rttime=" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                HttpURLConnection c = (HttpURLConnection) new URL(reportUrl).openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(form.getBytes(StandardCharsets.ISO_8859_1));
                m.reportAnswer = new String(readAll(c.getInputStream()), StandardCharsets.ISO_8859_1);
            } catch (Exception e) {
                m.reportAnswer = "report not taken: " + e;
            }
        }
    }

    static String decode(String hex) {
        if (hex == null) return "";
        try {
            byte[] b = new byte[hex.length() / 2];
            for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            return new String(b, "GBK");
        } catch (Exception e) {
            return hex;
        }
    }

    static Map<String, String> parse(String s) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "ISO-8859-1"));
        }
        return map;
    }

    static String enc(String s) throws Exception { return URLEncoder.encode(s == null ? "" : s, "ISO-8859-1"); }

    static boolean isEmpty(String s) { return s == null || s.isEmpty(); }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void reply(HttpExchange ex, String body) throws Exception {
        byte[] data = body.getBytes(StandardCharsets.ISO_8859_1);
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(200, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }
}
