package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-memory state of the stand-in backend, seeded from one JSON file (seed.json beside this class).
 * It holds patients, doctors and their relations, chat messages, advices, reminders, SMS codes,
 * login codes, tokens, sessions, device bindings, third-party accounts and uploaded files. The
 * records have public fields so tests can read (and arrange) what the backend holds.
 */
public class Store {

    /** A patient account; username is the phone number. */
    public static class Patient {
        public String id, username, phone, password, patName, patPhoto, contactName, contactPhone, contactRelation;
        public Integer patAge, patGender;
        public int isNotice = 1;
        public List<Disease> diseases = new ArrayList<>();

        /** The profile is complete once name, age and gender are known (checkPatMsg). */
        public boolean isComplete() {
            return patName != null && !patName.isEmpty() && patAge != null && patGender != null;
        }
    }

    /** A disease of a patient; drId is set when a doctor recorded it. */
    public static class Disease {
        public String id, disName, drId, outpatientImg, outHosImg, outpatientImgAbb, outHosImgAbb;
        public int status = 1;
        public List<JsonObject> images = new ArrayList<>();
    }

    public static class Doctor {
        public String id, drNo, drUserName, drName, nickname, drHospital, drDepartment, drRank, drPhone, drPhoto,
                drCert, inWorkDes, offWorkDes;
        public int drGender, workStatus = 1;
    }

    /**
     * A doctor-patient relation. status: 0 waiting for the doctor, 1 accepted, 2 refused (StatusType).
     * serviceStatus: "108" unpaid, "200" paid, "109" about to expire, "202" expired (DoctorStatus).
     */
    public static class Relation {
        public String id, patientId, doctorId, serviceStatus = "108", disName, adviceNo;
        public int status, chargeStatus;
        public long createtime;
        public Integer minutesAgo;
    }

    /** A chat message; read marks doctor-to-patient messages the patient has fetched. */
    public static class ChatMessage {
        public String msg_id, sender_id, receiver_id, sender_name, msg_type, receiptType;
        public int question_status;
        public long send_timestamp;
        public JsonObject msg_content = new JsonObject();
        public boolean read;
        public Integer minutesAgo;
    }

    /**
     * An advice. adviceType "long": status 1 waiting for the patient's sign, 2 running, 0 stopped by
     * the doctor and waiting for the patient's stop sign, 3 stopped. "temp": 1 waiting, 2 signed.
     * orderType as the app reads it: 2 drug, 3 check (examinationValue and -Unit), 4 observation,
     * 1 and 5 the content alone.
     */
    public static class Advice {
        public String id, relaId, adviceType, orderContent, dosage, dusage, medicineFrequency, observeValue,
                examinationUnit, beginDrId, beginDrName, endDrId, endDrName, beginPatId, beginPatName, endPatId,
                endStopPatName;
        public int status, orderType, observeCycle, examinationValue;
        public long startTime, endTime, startPatTime, endPatTime;
        public Integer startMinutesAgo, endMinutesAgo;
    }

    /** A reminder for a patient; status 0 unread, 1 read. */
    public static class Remind {
        public String id, patientId, typeNo, typeKey, title, content, drId, relaId, adviceId, businessNo;
        public int status;
        public long createTime;
        public Integer minutesAgo;
    }

    /** An Alipay ("alipay") or WeChat ("wx") account; phone is null until it is bound. */
    public static class ThirdParty {
        public String type, authCode, userId, phone;
    }

    public static class SmsCode {
        public String phone, code;
        public long issuedAt;
        public boolean used;
    }

    public static class AppVersion {
        public String appId, clientType, versionNum, versionFiles, updateremanks, versionExplain;
        public int upNum, isfupdate;
        public long releaseTime;
    }

    public static class InspectReport {
        public String id, patientId;
        public List<JsonObject> images = new ArrayList<>();
    }

    public static class Device {
        public String userId, type, deviceId;
    }

    public static class StoredFile {
        public String id, name, contentType, url, thumbUrl;
        public byte[] bytes, thumb;
    }

    /** One request as received: method, path, parsed body (form or JSON) and the session's patient. */
    public static class Request {
        public String method, path, patientId;
        public JsonObject body;
    }

    /** The shape of seed.json. */
    static class Seed {
        int smsCodeLength = 6;
        List<AppVersion> appVersions = new ArrayList<>();
        List<Patient> patients = new ArrayList<>();
        List<Doctor> doctors = new ArrayList<>();
        List<Relation> relations = new ArrayList<>();
        List<ChatMessage> messages = new ArrayList<>();
        List<Advice> advices = new ArrayList<>();
        List<JsonObject> dosages = new ArrayList<>();
        List<Remind> reminds = new ArrayList<>();
        List<ThirdParty> thirdParty = new ArrayList<>();
        List<InspectReport> inspectReports = new ArrayList<>();
        List<JsonObject> orders = new ArrayList<>();
    }

    public final int smsCodeLength;
    public final List<AppVersion> appVersions;
    public final List<Patient> patients;
    public final List<Doctor> doctors;
    public final List<Relation> relations;
    public final List<ChatMessage> messages;
    public final List<Advice> advices;
    public final List<JsonObject> dosages;
    public final List<Remind> reminds;
    public final List<ThirdParty> thirdParty;
    public final List<InspectReport> inspectReports;
    public final List<JsonObject> orders;
    public final List<SmsCode> smsCodes = new ArrayList<>();
    public final List<Device> devices = new ArrayList<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Session cookie value to patient id. */
    public final Map<String, String> sessions = new HashMap<>();
    /** Login token (LoginMsg.token, sent back to /auth/gettokenagain) to patient id. */
    public final Map<String, String> tokens = new HashMap<>();
    /** One-time login code (for /auth/codeLogin) to patient id. */
    public final Map<String, String> loginCodes = new HashMap<>();
    public final Map<String, StoredFile> files = new LinkedHashMap<>();
    /**
     * Paths the backend is out of service for, to the message it answers them with (code "500");
     * an empty message answers with an empty body (status 502), as a gateway does.
     */
    public final Map<String, String> outOfService = new java.util.concurrent.ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();
    private int counter;

    public Store(Reader seedJson) {
        Seed seed = new Gson().fromJson(seedJson, Seed.class);
        smsCodeLength = seed.smsCodeLength;
        appVersions = seed.appVersions;
        patients = seed.patients;
        doctors = seed.doctors;
        relations = seed.relations;
        messages = seed.messages;
        advices = seed.advices;
        dosages = seed.dosages;
        reminds = seed.reminds;
        thirdParty = seed.thirdParty;
        inspectReports = seed.inspectReports;
        orders = seed.orders;
        // Seed times are given as minutes before now, so the data always looks recent.
        for (Relation r : relations) r.createtime = ago(r.minutesAgo);
        for (ChatMessage m : messages) {
            m.send_timestamp = ago(m.minutesAgo);
            if (m.msg_id == null) m.msg_id = newId("m");
        }
        for (Advice a : advices) {
            a.startTime = ago(a.startMinutesAgo);
            a.endTime = a.endMinutesAgo == null ? 0 : ago(a.endMinutesAgo);
        }
        for (Remind r : reminds) r.createTime = ago(r.minutesAgo);
        for (JsonObject o : orders) {
            o.addProperty("tradeCreateTime", ago(o.has("minutesAgo") ? o.get("minutesAgo").getAsInt() : 0));
            o.remove("minutesAgo");
        }
    }

    /** Reads the seed from the property backend.seed, stubs/backend/seed.json, or the class path. */
    public static Store fromDefaultSeed() {
        String prop = System.getProperty("backend.seed");
        Path path = Paths.get(prop != null ? prop : "stubs/backend/seed.json");
        try {
            if (Files.exists(path)) {
                try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                    return new Store(r);
                }
            }
            InputStream in = Store.class.getResourceAsStream("seed.json");
            if (in == null) throw new IllegalStateException("seed.json not found at " + path.toAbsolutePath());
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new Store(r);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long ago(Integer minutes) {
        return System.currentTimeMillis() - (minutes == null ? 0 : minutes) * 60_000L;
    }

    /** A fresh id with the given prefix, unique in this store. */
    public synchronized String newId(String prefix) {
        return prefix + (++counter) + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    /** A random secret (tokens, sessions, login codes). */
    public String secret() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Issues a numeric SMS code for the phone and records it (tests read it with lastSmsCode). */
    public synchronized String issueSmsCode(String phone) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < smsCodeLength; i++) code.append(random.nextInt(10));
        SmsCode sms = new SmsCode();
        sms.phone = phone;
        sms.code = code.toString();
        sms.issuedAt = System.currentTimeMillis();
        smsCodes.add(sms);
        return sms.code;
    }

    /** The newest code issued for the phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        for (int i = smsCodes.size() - 1; i >= 0; i--) {
            if (smsCodes.get(i).phone.equals(phone)) return smsCodes.get(i).code;
        }
        return null;
    }

    /** True when code is the phone's newest unused code and under 5 minutes old; consume marks it used. */
    public synchronized boolean checkSmsCode(String phone, String code, boolean consume) {
        for (int i = smsCodes.size() - 1; i >= 0; i--) {
            SmsCode sms = smsCodes.get(i);
            if (!sms.phone.equals(phone)) continue;
            boolean ok = !sms.used && sms.code.equals(code)
                    && System.currentTimeMillis() - sms.issuedAt < 5 * 60_000L;
            if (ok && consume) sms.used = true;
            return ok;
        }
        return false;
    }

    /** Issues a one-time login code for /auth/codeLogin. */
    public synchronized String issueLoginCode(String patientId) {
        String code = secret();
        loginCodes.put(code, patientId);
        return code;
    }

    public synchronized Patient patient(String id) {
        for (Patient p : patients) if (p.id.equals(id)) return p;
        return null;
    }

    public synchronized Patient patientByPhone(String phone) {
        for (Patient p : patients) if (p.phone != null && p.phone.equals(phone)) return p;
        return null;
    }

    /** The patient for the phone, created with an empty profile when the phone is new. */
    public synchronized Patient patientForPhone(String phone) {
        Patient p = patientByPhone(phone);
        if (p == null) {
            p = new Patient();
            p.id = newId("p");
            p.username = phone;
            p.phone = phone;
            patients.add(p);
        }
        return p;
    }

    public synchronized Doctor doctor(String id) {
        for (Doctor d : doctors) if (d.id.equals(id)) return d;
        return null;
    }

    public synchronized Doctor doctorByNo(String drNo) {
        for (Doctor d : doctors) if (d.drNo.equals(drNo)) return d;
        return null;
    }

    public synchronized Doctor doctorByUserName(String drUserName) {
        for (Doctor d : doctors) if (d.drUserName.equals(drUserName)) return d;
        return null;
    }

    public synchronized Relation relation(String id) {
        for (Relation r : relations) if (r.id.equals(id)) return r;
        return null;
    }

    public synchronized Relation relation(String patientId, String doctorId) {
        for (Relation r : relations) if (r.patientId.equals(patientId) && r.doctorId.equals(doctorId)) return r;
        return null;
    }

    public synchronized List<Relation> relationsOf(String patientId) {
        List<Relation> list = new ArrayList<>();
        for (Relation r : relations) if (r.patientId.equals(patientId)) list.add(r);
        return list;
    }

    public synchronized Advice advice(String id) {
        for (Advice a : advices) if (a.id.equals(id)) return a;
        return null;
    }

    public synchronized Remind remind(String id) {
        for (Remind r : reminds) if (r.id.equals(id)) return r;
        return null;
    }

    public synchronized ChatMessage message(String msgId) {
        for (ChatMessage m : messages) if (m.msg_id.equals(msgId)) return m;
        return null;
    }

    /** The messages between two accounts, both directions, oldest first. */
    public synchronized List<ChatMessage> conversation(String a, String b) {
        List<ChatMessage> list = new ArrayList<>();
        for (ChatMessage m : messages) {
            if ((m.sender_id.equals(a) && m.receiver_id.equals(b)) || (m.sender_id.equals(b) && m.receiver_id.equals(a))) {
                list.add(m);
            }
        }
        return list;
    }

    /** Adds a message as if the sender's app had sent it (e.g. a doctor's reply in a test). */
    public synchronized ChatMessage addMessage(String senderId, String receiverId, String msgType, String content) {
        ChatMessage m = new ChatMessage();
        m.msg_id = newId("m");
        m.sender_id = senderId;
        m.receiver_id = receiverId;
        Doctor d = doctorByUserName(senderId);
        m.sender_name = d != null ? d.drName : senderId;
        m.msg_type = msgType;
        m.msg_content.addProperty("content", content);
        m.send_timestamp = System.currentTimeMillis();
        messages.add(m);
        return m;
    }

    /** Unread messages the patient has from the doctor. */
    public synchronized int unreadFrom(Patient p, Doctor d) {
        int n = 0;
        for (ChatMessage m : conversation(p.username, d.drUserName)) if (!m.read && m.sender_id.equals(d.drUserName)) n++;
        return n;
    }

    public synchronized int unreadReminds(String patientId) {
        int n = 0;
        for (Remind r : reminds) if (r.patientId.equals(patientId) && r.status == 0) n++;
        return n;
    }

    public synchronized ThirdParty thirdParty(String type, String authCode) {
        for (ThirdParty t : thirdParty) if (t.type.equals(type) && authCode.equals(t.authCode)) return t;
        return null;
    }

    public synchronized ThirdParty thirdPartyByUserId(String userId) {
        for (ThirdParty t : thirdParty) if (t.userId.equals(userId)) return t;
        return null;
    }

    public synchronized InspectReport inspectReport(String id) {
        for (InspectReport r : inspectReports) if (r.id.equals(id)) return r;
        return null;
    }

    /** Drops every session, so the next call that needs one answers code "112". */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    /** The requests received so far for a path (its last segments, e.g. "auth/login"). */
    public List<Request> requests(String pathSuffix) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests) if (r.path.endsWith(pathSuffix)) list.add(r);
        return list;
    }
}
