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
import java.util.Calendar;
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
            int len = req.startTime == null ? 0 : req.startTime.length();
            SimpleDateFormat in = new SimpleDateFormat(len > 10 ? "yyyy-MM-dd HH:mm" : len > 7 ? "yyyy-MM-dd" : "yyyy-MM");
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
            if (req.endTime.length() <= 7) {
                Calendar end = Calendar.getInstance();
                end.setTime(to);
                end.add(Calendar.MONTH, 1);
                to = new Date(end.getTimeInMillis() - 1);
            } else if (req.endTime.length() <= 10) {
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

    /**
     * One entry per skill group or agent: "timesize|<split ...>...</split>", with a record for every
     * time slot of the range (hourly slots are named yyyy-MM-dd HH); an agent's records list every
     * skill group of the result.
     */
    private List<String> compute(KPIRequest req, Date from, Date to) {
        boolean byAgent = "agent".equals(req.statObjType);
        int interval = req.interval == null || req.interval <= 0 ? CALL_STAT_INTERVAL : req.interval;
        String slotFormat = "monthly".equals(req.reportType) ? "yyyy-MM" : "daily".equals(req.reportType) ? "yyyy-MM-dd"
                : interval == 60 ? "yyyy-MM-dd HH" : "yyyy-MM-dd HH:mm";
        SimpleDateFormat slotFmt = new SimpleDateFormat(slotFormat);
        List<String> slots = new ArrayList<String>();
        Calendar slot = Calendar.getInstance();
        slot.setTime(from);
        slot.set(Calendar.SECOND, 0);
        slot.set(Calendar.MILLISECOND, 0);
        int minuteOfDay = slot.get(Calendar.HOUR_OF_DAY) * 60 + slot.get(Calendar.MINUTE);
        minuteOfDay = slotFormat.length() > 10 ? minuteOfDay - minuteOfDay % interval : 0;
        slot.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60);
        slot.set(Calendar.MINUTE, minuteOfDay % 60);
        if (slotFormat.length() == 7) {
            slot.set(Calendar.DAY_OF_MONTH, 1);
        }
        for (; !slot.getTime().after(to); slot.add(slotFormat.length() == 7 ? Calendar.MONTH
                : slotFormat.length() == 10 ? Calendar.DATE : Calendar.MINUTE, slotFormat.length() > 10 ? interval : 1)) {
            slots.add(slotFmt.format(slot.getTime()));
        }
        Map<String, String> splitNames = new TreeMap<String, String>();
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
            splitNames.put(c.splitID, c.splitName);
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
            for (String slotKey : slots) {
                List<Call> slotCalls = obj.getValue().getOrDefault(slotKey, new ArrayList<Call>());
                xml.append("<statRecord statTime=\"").append(slotKey).append("\">").append(kpis(slotCalls));
                if (byAgent) {
                    for (Map.Entry<String, String> s : splitNames.entrySet()) {
                        List<Call> splitCalls = new ArrayList<Call>();
                        for (Call c : slotCalls) {
                            if (c.splitID.equals(s.getKey())) {
                                splitCalls.add(c);
                            }
                        }
                        xml.append("<split ID=\"").append(s.getKey()).append("\" name=\"").append(esc(s.getValue())).append("\">")
                                .append(kpis(splitCalls)).append("</split>");
                    }
                }
                xml.append("</statRecord>");
            }
            objects.add(slots.size() + "|" + xml.append("</").append(tag).append(">"));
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
