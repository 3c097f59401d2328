/*
 * Stand-in for the Wemedia SMS gateway: the SOAP web service (namespace http://mms.wemediacn.com/,
 * document/literal) that the program reaches through SMSServiceSoap_PortType and its Axis stubs
 * (WemediaSMSSender, WemediaSMSReport). It is not the vendor's service: it keeps in memory the
 * messages it accepts and answers the sending and report operations from them.
 *
 *   java stubs/wemedia/WemediaSmsGateway.java [port]       (default 9481, listens on 127.0.0.1)
 *
 * Endpoint: http://127.0.0.1:9481/webservice/smsservice.asmx (SOAP 1.1 or 1.2).
 * - SendSMS(mobile, smsPriority, message, sendTime, token): "OK:[id]", or "ERROR:[reason]".
 * - SendSMSCovey(mobiles = SMSCovey XML, contents = token): an SMSCoveyResult XML with one DataTable
 *   (tid, result, messageId) per message, or "ERROR:1:[reason]" for the whole batch.
 * - QuerySMSState(messageID): the message's deliver state and time.
 * - QuerySmsSeqReport(startID, token) / QuerySmsSendRecord(queryTime, pageindex, token): the
 *   delivery reports of the token's messages from report number startID (pageindex) on, with the
 *   next number in the attribute nextID.
 * A message is accepted when the token is not empty; it is delivered (DELIVRD) when the mobile
 * number has 11 digits starting with 1, else undeliverable (UNDELIV). GET /messages lists them.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WemediaSmsGateway {
    static final String NS = "http://mms.wemediacn.com/";

    static class Message {
        int seq; String id, token, mobile, content, state; Date time;
    }

    static final List<Message> messages = new ArrayList<Message>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9481;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", WemediaSmsGateway::handle);
        server.start();
        System.out.println("Wemedia SMS gateway stand-in on http://127.0.0.1:" + port + "/webservice/smsservice.asmx");
    }

    static void handle(HttpExchange ex) {
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                StringBuilder sb = new StringBuilder();
                synchronized (messages) {
                    for (Message m : messages)
                        sb.append(m.seq).append('\t').append(m.id).append('\t').append(m.mobile).append('\t')
                          .append(m.state).append('\t').append(m.content).append('\n');
                }
                reply(ex, 200, "text/plain", sb.toString());
                return;
            }
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = f.newDocumentBuilder().parse(ex.getRequestBody());
            Element env = doc.getDocumentElement();
            Element body = firstChild(env, "Body");
            Element op = body == null ? null : firstChild(body, null);
            String soapNs = env.getNamespaceURI();
            String ct = soapNs.contains("2003/05") ? "application/soap+xml; charset=utf-8" : "text/xml; charset=utf-8";
            if (op == null) {
                reply(ex, 500, ct, fault(soapNs, "no operation"));
                return;
            }
            String name = op.getLocalName();
            String result;
            if ("SendSMS".equals(name)) {
                result = text(sendSMS(param(op, "mobile"), param(op, "message"), param(op, "token")));
            } else if ("SendSMSCovey".equals(name)) {
                result = text(sendCovey(param(op, "mobiles"), param(op, "contents")));
            } else if ("QuerySMSState".equals(name)) {
                result = queryState(param(op, "messageID"));
            } else if ("QuerySmsSeqReport".equals(name)) {
                result = reports(parseInt(param(op, "startID")), param(op, "token"));
            } else if ("QuerySmsSendRecord".equals(name)) {
                result = reports(parseInt(param(op, "pageindex")), param(op, "token"));
            } else {
                reply(ex, 500, ct, fault(soapNs, "operation not served: " + name));
                return;
            }
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + soapNs + "\"><soap:Body>"
                + "<" + name + "Response xmlns=\"" + NS + "\"><" + name + "Result>" + result + "</" + name + "Result></"
                + name + "Response></soap:Body></soap:Envelope>";
            reply(ex, 200, ct, xml);
        } catch (Exception e) {
            try { reply(ex, 500, "text/xml; charset=utf-8", fault("http://schemas.xmlsoap.org/soap/envelope/", String.valueOf(e))); } catch (Exception ignored) { }
        }
    }

    static Message accept(String mobile, String content, String token) {
        Message m = new Message();
        synchronized (messages) {
            m.seq = messages.size() + 1;
            m.id = String.valueOf(100000 + m.seq);
            m.token = token; m.mobile = mobile; m.content = content; m.time = new Date();
            m.state = mobile != null && mobile.matches("1\\d{10}") ? "DELIVRD" : "UNDELIV";
            messages.add(m);
        }
        return m;
    }

    static String sendSMS(String mobile, String content, String token) {
        if (token == null || token.isEmpty()) return "ERROR:[token required]";
        if (mobile == null || mobile.isEmpty()) return "ERROR:[mobile required]";
        return "OK:[" + accept(mobile, content, token).id + "]";
    }

    static String sendCovey(String covey, String token) throws Exception {
        if (token == null || token.isEmpty()) return "ERROR:1:[token required]";
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(covey.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        StringBuilder sb = new StringBuilder("<SMSCoveyResult>");
        int tid = 0;
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            if ("SameContent".equals(e.getNodeName())) {
                String content = param(e, "content");
                for (String mobile : param(e, "mobileList").split(",")) {
                    if (mobile.isEmpty()) continue;
                    sb.append(result(String.valueOf(tid++), mobile, content, token));
                }
            } else if ("DataTable".equals(e.getNodeName())) {
                sb.append(result(param(e, "tid"), param(e, "mobile"), param(e, "content"), token));
            }
        }
        return sb.append("</SMSCoveyResult>").toString();
    }

    static String result(String tid, String mobile, String content, String token) {
        if (mobile == null || mobile.isEmpty())
            return "<DataTable><tid>" + tid + "</tid><result>ERROR:2:[mobile required]</result><messageId></messageId></DataTable>";
        return "<DataTable><tid>" + tid + "</tid><result>OK</result><messageId>" + accept(mobile, content, token).id + "</messageId></DataTable>";
    }

    static String queryState(String id) {
        synchronized (messages) {
            for (Message m : messages)
                if (m.id.equals(id))
                    return "<State><result><deliverstate>" + m.state + "</deliverstate><deliverdonetime>"
                        + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(m.time) + "</deliverdonetime></result></State>";
        }
        return "<State><error>unknown message " + text(id) + "</error></State>";
    }

    static String reports(int startID, String token) {
        StringBuilder items = new StringBuilder();
        int next = Math.max(startID, 1);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        synchronized (messages) {
            for (Message m : messages) {
                if (m.seq < startID || !m.token.equals(token)) continue;
                items.append("<Report><MessageID>").append(m.id).append("</MessageID><DeliverState>").append(m.state)
                     .append("</DeliverState><inserttime>").append(fmt.format(m.time)).append("</inserttime><sendtime>")
                     .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(m.time)).append("</sendtime></Report>");
                next = m.seq + 1;
            }
        }
        return "<Reports nextID=\"" + next + "\">" + items + "</Reports>";
    }

    static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()) || localName.equals(n.getNodeName())))
                return (Element) n;
        return null;
    }

    static String param(Element op, String name) {
        NodeList list = op.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);
            if (n instanceof Element && (name.equals(n.getLocalName()) || name.equals(n.getNodeName())))
                return n.getTextContent();
        }
        return null;
    }

    static int parseInt(String s) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
    }

    static String text(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String fault(String soapNs, String msg) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + soapNs + "\"><soap:Body><soap:Fault>"
            + "<faultcode>soap:Server</faultcode><faultstring>" + text(msg) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    static void reply(HttpExchange ex, int status, String type, String body) throws Exception {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }
}
