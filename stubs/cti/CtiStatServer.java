/*
 * Stand-in for the CTI statistics web service (the server behind the client port AvayaCallService
 * of the call report): no registry serves that server. It answers getConfigData (the skill groups
 * and the statistics interval) and getCallKPI (per skill group or agent and per time slot: calls
 * offered, answered, abandoned and the average talk time) over SOAP, computing the figures from the
 * call records in calls.csv beside this file. Results come in packs of PACK_SIZE objects; a request
 * ID keeps a computed result for the packs that follow.
 *
 * Run: java -cp <the project's runtime classpath> stubs/cti/CtiStatServer.java [port]
 * (bin/services.sh starts it on 127.0.0.1:8091; the WSDL is /cti/AvayaCallService?wsdl).
 */
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.ws.Endpoint;

@WebService(name = "avayaCallService", targetNamespace = "http://www.garvatia.com",
        serviceName = "AvayaCallServiceService", portName = "avayaCallServicePort")
public class CtiStatServer {
    static final int PACK_SIZE = 10;
    static final int CALL_STAT_INTERVAL = 30;

    /** One call: its skill group, agent, start, talk seconds (0 = not answered). */
    static class Call {
        String splitID, splitName, agentID, agentName;
        Date start;
        int talkSeconds;
    }

    private final List<Call> calls = new ArrayList<Call>();
    private final Map<String, List<String>> results = new ConcurrentHashMap<String, List<String>>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        CtiStatServer server = new CtiStatServer();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (String line : Files.readAllLines(Paths.get("stubs/cti/calls.csv"), StandardCharsets.UTF_8)) {
            String[] f = line.split(",");
            if (f.length < 6 || line.startsWith("#")) {
                continue;
            }
            Call c = new Call();
            c.splitID = f[0];
            c.splitName = f[1];
            c.agentID = f[2];
            c.agentName = f[3];
            c.start = fmt.parse(f[4]);
            c.talkSeconds = Integer.parseInt(f[5].trim());
            server.calls.add(c);
        }
        Endpoint.publish("http://127.0.0.1:" + port + "/cti/AvayaCallService", server);
        System.out.println("CTI statistics stand-in on port " + port + " with " + server.calls.size() + " calls");
    }

    @WebMethod
    @WebResult(targetNamespace = "")
    public ConfigDataResult getConfigData(@WebParam(name = "arg0") String projectCode,
            @WebParam(name = "arg1") String configType) {
        ConfigDataResult r = new ConfigDataResult();
        StringBuilder xml = new StringBuilder("<config>");
        if ("split".equals(configType)) {
            Map<String, String> splits = new TreeMap<String, String>();
            for (Call c : calls) {
                splits.put(c.splitID, c.splitName);
            }
            for (Map.Entry<String, String> s : splits.entrySet()) {
                xml.append("<split ID=\"").append(s.getKey()).append("\" name=\"").append(esc(s.getValue())).append("\"/>");
            }
        } else if ("common".equals(configType)) {
            xml.append("<param type=\"CALL_STAT_INTERVAL\" value=\"").append(CALL_STAT_INTERVAL).append("\"/>");
        } else {
            r.resultCode = 1;
            r.resultDesc = "unknown config type: " + configType;
            return r;
        }
        r.configData = xml.append("</config>").toString();
        r.resultCode = 0;
        r.resultDesc = "OK";
        return r;
    }

    @WebMethod
    @WebResult(targetNamespace = "")
    public KPIResult getCallKPI(@WebParam(name = "arg0") KPIRequest req) {
        KPIResult r = new KPIResult();
        List<String> objects = req.requestID == null ? null : results.get(req.requestID);
        String timesize = "1";
        if (objects == null) {
            SimpleDateFormat in = new SimpleDateFormat(req.startTime != null && req.startTime.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
            Date from, to;
            try {
                from = in.parse(req.startTime);
                to = in.parse(req.endTime);
            } catch (Exception ex) {
                r.resultCode = 2;
                r.resultDesc = "bad time range";
                r.resultDetail = "<detail><parameter desc=\"startTime/endTime: " + esc(req.startTime + " - " + req.endTime) + "\"/></detail>";
                return r;
            }
            if (req.endTime.length() <= 10) {
                to = new Date(to.getTime() + 24L * 3600 * 1000 - 1);
            } else {
                to = new Date(to.getTime() + 59999);
            }
            objects = compute(req, from, to);
            req.requestID = UUID.randomUUID().toString().replace("-", "");
            results.put(req.requestID, objects);
        }
        int total = objects.size();
        int packs = (total + PACK_SIZE - 1) / PACK_SIZE;
        int pack = Math.max(1, Math.min(req.curPackNo, Math.max(packs, 1)));
        StringBuilder xml = new StringBuilder();
        int count = 0;
        for (int i = (pack - 1) * PACK_SIZE; i < Math.min(total, pack * PACK_SIZE); i++) {
            String obj = objects.get(i);
            timesize = obj.substring(0, obj.indexOf('|'));
            xml.append(obj.substring(obj.indexOf('|') + 1));
            count++;
        }
        r.requestID = req.requestID;
        r.resultCode = 0;
        r.resultDesc = "OK";
        r.totalRecordCount = total;
        r.totalPackNum = packs;
        r.curPackNo = pack;
        r.curPackRecordCount = count;
        r.callKPIData = total == 0 ? null : "<report timesize=\"" + timesize + "\">" + xml + "</report>";
        return r;
    }

    /** One entry per skill group or agent: "timesize|<split ...>...</split>". */
    private List<String> compute(KPIRequest req, Date from, Date to) {
        boolean byAgent = "agent".equals(req.statObjType);
        String slotFormat = "monthly".equals(req.reportType) ? "yyyy-MM" : "daily".equals(req.reportType) ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm";
        int interval = req.interval == null || req.interval <= 0 ? CALL_STAT_INTERVAL : req.interval;
        SimpleDateFormat slotFmt = new SimpleDateFormat(slotFormat);
        String splitFilter = req.splitIDs == null ? null : "," + req.splitIDs + ",";
        String agentFilter = req.agentIDs == null ? null : "," + req.agentIDs + ",";
        Map<String, Map<String, List<Call>>> byObject = new TreeMap<String, Map<String, List<Call>>>();
        Map<String, String> names = new LinkedHashMap<String, String>();
        for (Call c : calls) {
            if (c.start.before(from) || c.start.after(to)
                    || (splitFilter != null && !splitFilter.contains("," + c.splitID + ","))
                    || (agentFilter != null && !agentFilter.contains("," + c.agentID + ","))) {
                continue;
            }
            String key = byAgent ? c.agentID : c.splitID;
            names.put(key, byAgent ? c.agentName : c.splitName);
            Date slotStart = c.start;
            if (slotFormat.length() > 10) {
                long ms = interval * 60000L;
                long local = c.start.getTime() + java.util.TimeZone.getDefault().getOffset(c.start.getTime());
                slotStart = new Date(c.start.getTime() - local % ms);
            }
            byObject.computeIfAbsent(key, k -> new TreeMap<String, List<Call>>())
                    .computeIfAbsent(slotFmt.format(slotStart), k -> new ArrayList<Call>()).add(c);
        }
        List<String> objects = new ArrayList<String>();
        String tag = byAgent ? "agent" : "split";
        for (Map.Entry<String, Map<String, List<Call>>> obj : byObject.entrySet()) {
            StringBuilder xml = new StringBuilder("<").append(tag).append(" ID=\"").append(esc(obj.getKey()))
                    .append("\" name=\"").append(esc(names.get(obj.getKey()))).append("\">");
            for (Map.Entry<String, List<Call>> slot : obj.getValue().entrySet()) {
                xml.append("<statRecord statTime=\"").append(slot.getKey()).append("\">").append(kpis(slot.getValue()));
                if (byAgent) {
                    Map<String, List<Call>> perSplit = new TreeMap<String, List<Call>>();
                    for (Call c : slot.getValue()) {
                        perSplit.computeIfAbsent(c.splitID + "\t" + c.splitName, k -> new ArrayList<Call>()).add(c);
                    }
                    for (Map.Entry<String, List<Call>> s : perSplit.entrySet()) {
                        String[] idName = s.getKey().split("\t");
                        xml.append("<split ID=\"").append(idName[0]).append("\" name=\"").append(esc(idName[1])).append("\">")
                                .append(kpis(s.getValue())).append("</split>");
                    }
                }
                xml.append("</statRecord>");
            }
            objects.add(obj.getValue().size() + "|" + xml.append("</").append(tag).append(">"));
        }
        return objects;
    }

    private static String kpis(List<Call> slot) {
        int answered = 0;
        long talk = 0;
        for (Call c : slot) {
            if (c.talkSeconds > 0) {
                answered++;
                talk += c.talkSeconds;
            }
        }
        return kpi("CALLS_OFFERED", "Calls offered", String.valueOf(slot.size()), "int")
                + kpi("CALLS_ANSWERED", "Calls answered", String.valueOf(answered), "int")
                + kpi("CALLS_ABANDONED", "Calls abandoned", String.valueOf(slot.size() - answered), "int")
                + kpi("AVG_TALK_TIME", "Average talk time", String.valueOf(answered == 0 ? 0 : talk / answered), "time");
    }

    private static String kpi(String code, String name, String value, String format) {
        return "<KPI code=\"" + code + "\" name=\"" + name + "\" value=\"" + value + "\" format=\"" + format + "\"/>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "ctiConfigDataResponse", namespace = "http://www.garvatia.com")
    public static class ConfigDataResult {
        public String configData;
        public Integer resultCode;
        public String resultDesc;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "callKPIRequestBean", namespace = "http://www.garvatia.com")
    public static class KPIRequest {
        public String agentIDs;
        public int curPackNo;
        public String endTime;
        public Integer interval;
        public String projectCode;
        public String reportType;
        public String requestID;
        public String splitIDs;
        public String startTime;
        public String statObjType;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "callKPIResponseBean", namespace = "http://www.garvatia.com")
    public static class KPIResult {
        public String callKPIData;
        public int curPackNo;
        public int curPackRecordCount;
        public String requestID;
        public Integer resultCode;
        public String resultDesc;
        public String resultDetail;
        public int totalPackNum;
        public int totalRecordCount;
    }
}
