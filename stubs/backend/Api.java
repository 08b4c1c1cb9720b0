/*
 * Serves the backend's JSON endpoints in memory: the constructor maps each request path to a Route
 * holding its handler and whether it needs a session, and each handler reads the parsed body in
 * Call plus the shared Store, then returns the reply's data or throws Fail with a code and
 * message. Password login, code login and token renewal all end in login, which records a new
 * session and token in Store and passes the session back through Call.newSession. Most changes to
 * Store are made inside synchronized (store) blocks. Listing endpoints page their results through
 * page, where pageNumber 0 and 1 both give the first page.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Store.Advice;
import backend.Store.ChatMessage;
import backend.Store.Disease;
import backend.Store.Doctor;
import backend.Store.Patient;
import backend.Store.Relation;
import backend.Store.Remind;
import backend.Store.ThirdParty;

/**
 * The endpoints of the stand-in backend, one handler per path the app calls. Each handler reads
 * the request body and the store and returns the reply's {@code data}; a refusal throws
 * {@link Fail} with the reply's {@code code} and {@code message}. Paths in {@link #routes} that
 * need a session answer code "112" (BaseHttpCallback's "session expired") without one.
 */
class Api {

    /** A refused request: becomes {code, message} in the reply. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One call: the parsed body, the session's patient (or null), uploaded parts and the reply's cookie. */
    static class Call {
        JsonObject body;
        Patient patient;
        List<BackendServer.Part> files = new ArrayList<>();
        String newSession;
        String baseUrl;
    }

    interface Handler {
        Object handle(Call c);
    }

    static class Route {
        final boolean needsSession;
        final Handler handler;

        Route(boolean needsSession, Handler handler) {
            this.needsSession = needsSession;
            this.handler = handler;
        }
    }

    final Map<String, Route> routes = new HashMap<>();
    private final Store store;
    private final BackendServer server;

    Api(Store store, BackendServer server) {
        this.store = store;
        this.server = server;
        // Start, login and password recovery: no session needed.
        open("/opeapi/appVersion/findAppVersion", this::findAppVersion);
        open("/auth/login", this::passwordLogin);
        open("/auth/codeLogin", this::codeLogin);
        open("/auth/gettokenagain", this::tokenAgain);
        open("/ptapi/patient/AuthCode/getAuthenticationCode", c -> sendSms(c, false));
        open("/baseapi/restpw/getsms", c -> sendSms(c, true));
        open("/baseapi/doctor/codecheck", this::codeCheck);
        open("/ptapi/v2/patient/forgetPasswordUpdate", this::resetPassword);
        open("/ptapi/v2/patient/patientRegister", this::register);
        open("/ptapi/patient/v1/alipay/findRequestUrlParam", this::alipayParams);
        open("/ptapi/patient/v1/alipay/alipayLogin", c -> thirdPartyLogin(c, "alipay"));
        open("/ptapi/patient/v1/wx/wxLogin", c -> thirdPartyLogin(c, "wx"));
        open("/ptapi/patient/v1/alipay/alipayRegister", this::bindPhone);
        open("/upapi/upload/fileUploadThumbnail", c -> server.saveUpload(c, c.files.isEmpty() ? null : c.files.get(0)));
        open("/upapi/upload/fileUploadMultiFile", this::uploadMany);
        // Everything else belongs to a logged-in patient.
        auth("/auth/current_user", c -> currentUser(c.patient));
        auth("/api/my_doctor", this::myDoctor);
        auth("/msgapi/messenger/userBindToDevice", this::bindDevice);
        auth("/ptapi/newDisease/checkPatMsg", c -> map("status", c.patient.isComplete()));
        auth("/ptapi/newDisease/perfectPatientMsg", c -> applyProfile(c, false));
        auth("/ptapi/patient/v1/createDiseaseAndPatMsg", c -> applyProfile(c, true));
        auth("/ptapi/patient/v1/findPatientById", c -> currentUser(c.patient));
        auth("/ptapi/patient/v1/findPatientSetMessage", this::mineInfo);
        auth("/ptapi/patient/findPatientAndDisease", this::patientAndDisease);
        auth("/ptapi/patient/myDoctors", this::myDoctors);
        auth("/ptapi/newDisease/findDoctorById", this::findDoctor);
        auth("/ptapi/patient/addDoctor", this::addDoctor);
        auth("/mongoapi/chatRecord/getChatMessage", this::chatPage);
        auth("/mongoapi/chatRecord/findMessageByMsgId", this::chatAfter);
        auth("/mongoapi/v2/chatRecord/sendChatMsg", this::sendChat);
        auth("/adcapi/advice/backg/getDosageList", c -> store.dosages);
        auth("/adcapi/advice/backg/getAdviceByParam", c -> adviceSheet(c, "long"));
        auth("/adcapi/advice/backg/getTempAdviceByParam", c -> adviceSheet(c, "temp"));
        auth("/adcapi/advice/v2/patFindAdviceLongNoDetailMsg", c -> adviceList(c, "long", Arrays.asList(0, 1)));
        auth("/adcapi/advice/v1/patAppQuerfyAdviceLong", c -> adviceList(c, "long", statusFilter(c)));
        auth("/adcapi/advice/v1/patAppQueryAdviceTemp", c -> adviceList(c, "temp", statusFilter(c)));
        auth("/adcapi/advice/client/checkAdvice", c -> signAdvice(c, "long", 1, 2));
        auth("/adcapi/advice/client/checkStopAdvice", c -> signAdvice(c, "long", 0, 3));
        auth("/adcapi/advice/client/checkTempAdvice", c -> signAdvice(c, "temp", 1, 2));
        auth("/adcapi/advice/client/uploadInspectReportForUpdate", this::replaceReportImages);
        auth("/msgapi/messenger/iosFindRemindMsg", this::reminds);
        auth("/msgapi/messenger/readRemindMsg", this::readRemind);
        auth("/msgapi/messenger/findRemindNoReadMsgCount", c -> store.unreadReminds(c.patient.id));
        auth("/ptapi/v2/untreated/patNoReadChatAndRemindMsg", this::unreadTotal);
    }

    private void open(String path, Handler h) {
        routes.put(path, new Route(false, h));
    }

    private void auth(String path, Handler h) {
        routes.put(path, new Route(true, h));
    }

    // ---- helpers ----

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String key, int def) {
        String s = str(o, key);
        try {
            return s == null || s.isEmpty() ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String need(JsonObject body, String key, String message) {
        String v = str(body, key);
        if (empty(v)) throw new Fail("400", message);
        return v.trim();
    }

    private static void checkPhone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail("400", "请输入正确的手机号");
    }

    /** The patient id in a body must be the session's own. */
    private static void checkSelf(Call c, String key) {
        String id = str(c.body, key);
        if (!empty(id) && !id.equals(c.patient.id)) throw new Fail("403", "无权访问该用户的信息");
    }

    private Relation ownRelation(Call c, String relaId) {
        Relation r = relaId == null ? null : store.relation(relaId);
        if (r == null || !r.patientId.equals(c.patient.id)) throw new Fail("404", "未找到该医患关系");
        return r;
    }

    private static <T> List<T> page(List<T> all, int pageNumber, int pageSize) {
        int from = Math.max(pageNumber, 1) * pageSize - pageSize;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    // ---- login and session ----

    /** Opens a session (cookie) and a token for the patient; the data is LoginMsg. */
    private Object login(Call c, Patient p) {
        String session = store.secret();
        String token = store.secret();
        synchronized (store) {
            store.sessions.put(session, p.id);
            store.tokens.put(token, p.id);
        }
        c.newSession = session;
        return map("id", p.id, "username", p.username, "token", token, "name", p.patName);
    }

    private Object passwordLogin(Call c) {
        Patient p = store.patientByPhone(str(c.body, "username"));
        String password = str(c.body, "password");
        if (p == null || p.password == null || !p.password.equals(password)) throw new Fail("401", "手机号或密码错误");
        return login(c, p);
    }

    private Object codeLogin(Call c) {
        String code = str(c.body, "code");
        String patientId;
        synchronized (store) {
            patientId = code == null ? null : store.loginCodes.remove(code);
        }
        if (patientId == null) throw new Fail("401", "登录码无效或已使用");
        return login(c, store.patient(patientId));
    }

    /** Trades a token for a new token and session; the old token stops working. */
    private Object tokenAgain(Call c) {
        String t = str(c.body, "t");
        String patientId;
        synchronized (store) {
            patientId = t == null ? null : store.tokens.remove(t);
        }
        if (patientId == null) throw new Fail("112", "登录失效，请重新登录");
        return login(c, store.patient(patientId));
    }

    private Object sendSms(Call c, boolean mustExist) {
        String tel = str(c.body, "tel");
        checkPhone(tel);
        if (mustExist && store.patientByPhone(tel) == null) throw new Fail("404", "该手机号未注册");
        store.issueSmsCode(tel);
        return null;
    }

    private Object codeCheck(Call c) {
        if (!store.checkSmsCode(str(c.body, "tel"), str(c.body, "code"), false)) throw new Fail("400", "验证码过期或错误");
        return null;
    }

    private Object resetPassword(Call c) {
        String tel = str(c.body, "username");
        String password = need(c.body, "password", "请输入新密码");
        if (!password.equals(str(c.body, "configPassword"))) throw new Fail("400", "密码不一致，请确认");
        Patient p = store.patientByPhone(tel);
        if (p == null) throw new Fail("404", "该手机号未注册");
        if (!store.checkSmsCode(tel, str(c.body, "checkcode"), true)) throw new Fail("400", "验证码过期或错误");
        p.password = password;
        return null;
    }

    /** Checks the SMS code; a new phone becomes a patient with an empty profile. Data: a login code. */
    private Object register(Call c) {
        String phone = str(c.body, "phoneNum");
        checkPhone(phone);
        if (!store.checkSmsCode(phone, str(c.body, "code"), true)) throw new Fail("400", "验证码过期或错误");
        return store.issueLoginCode(store.patientForPhone(phone).id);
    }

    /** The order string the Alipay SDK signs in with; target_id is fresh per request. */
    private Object alipayParams(Call c) {
        String target = store.secret();
        // The sign here is the hex of target's String.hashCode, not an RSA2 signature as sign_type
        // names and as Alipay's real service returns, so it changes only with target_id and checks
        // nothing.
        return "apiname=com.alipay.account.auth&app_id=2021000000000000&app_name=mc&auth_type=AUTHACCOUNT"
                + "&biz_type=openservice&method=alipay.open.auth.sdk.code.get&pid=2088000000000000"
                + "&product_id=APP_FAST_LOGIN&scope=kuaijie&sign_type=RSA2&target_id=" + target
                + "&sign=" + Integer.toHexString(target.hashCode());
    }

    /**
     * An auth code names a third-party account: Alipay's is exchanged for the Alipay user id (as
     * Alipay's server does; the stand-in SDK's code ends in ".<user id>"), WeChat's names the
     * account itself. One with a bound phone logs in (status 200, a login code); an unknown one
     * becomes a new unbound account, and an unbound one asks for a phone (status 305, its userId).
     */
    private Object thirdPartyLogin(Call c, String type) {
        String authCode = need(c.body, "auth_code", "授权码为空");
        String alipayUser = "alipay".equals(type) ? authCode.substring(authCode.lastIndexOf('.') + 1) : null;
        if (alipayUser != null && !alipayUser.matches("2088\\d{12}")) throw new Fail("400", "授权码无效");
        ThirdParty t;
        synchronized (store) {
            t = alipayUser != null ? store.thirdPartyByUserId(alipayUser) : store.thirdParty(type, authCode);
            if (t == null) {
                t = new ThirdParty();
                t.type = type;
                t.authCode = authCode;
                t.userId = alipayUser != null ? alipayUser : store.newId(type);
                store.thirdParty.add(t);
            }
        }
        if (t.phone == null) return map("status", 305, "type", type, "userId", t.userId);
        String code = store.issueLoginCode(store.patientForPhone(t.phone).id);
        return map("status", 200, "code", code, "type", type, "userId", t.userId);
    }

    private Object bindPhone(Call c) {
        String phone = str(c.body, "phone");
        checkPhone(phone);
        ThirdParty t = store.thirdPartyByUserId(String.valueOf(str(c.body, "userId")));
        if (t == null) throw new Fail("404", "授权信息已失效，请重新授权");
        if (t.phone != null && !t.phone.equals(phone)) throw new Fail("400", "该账号已绑定其他手机号");
        if (!store.checkSmsCode(phone, str(c.body, "code"), true)) throw new Fail("400", "验证码过期或错误");
        t.phone = phone;
        return map("code", store.issueLoginCode(store.patientForPhone(phone).id));
    }

    private Object bindDevice(Call c) {
        checkSelf(c, "userId");
        String deviceId = need(c.body, "deviceId", "设备号为空");
        synchronized (store) {
            store.devices.removeIf(d -> d.deviceId.equals(deviceId));
            Store.Device d = new Store.Device();
            d.userId = c.patient.id;
            d.type = str(c.body, "type");
            d.deviceId = deviceId;
            store.devices.add(d);
        }
        return null;
    }

    private Object findAppVersion(Call c) {
        Store.AppVersion best = null;
        for (Store.AppVersion v : store.appVersions) {
            if (v.appId.equals(str(c.body, "appId")) && v.clientType.equalsIgnoreCase(String.valueOf(str(c.body, "clientType")))
                    && (best == null || v.upNum > best.upNum)) best = v;
        }
        if (best == null) throw new Fail("404", "未找到版本信息");
        String file = best.versionFiles.startsWith("http") ? best.versionFiles : c.baseUrl + "/files/" + best.versionFiles;
        return map("upNum", best.upNum, "isfupdate", best.isfupdate, "releaseTime", best.releaseTime, "versionFiles", file,
                "versionNum", best.versionNum, "updateremanks", best.updateremanks, "versionExplain", best.versionExplain);
    }

    // ---- patient ----

    /** CurrentUser (also the Patient of findPatientById). */
    private Object currentUser(Patient p) {
        List<String> relaIds = new ArrayList<>();
        for (Relation r : store.relationsOf(p.id)) if (r.status == 1) relaIds.add(r.id);
        return map("id", p.id, "userName", p.username, "patientSetId", p.id, "contactRelation", p.contactRelation,
                "contactPhone", p.contactPhone, "contactName", p.contactName, "patPhoto", p.patPhoto, "patPhone", p.phone,
                "isNotice", p.isNotice, "patName", p.patName, "patAge", p.patAge, "patGender", p.patGender,
                "relaIds", relaIds, "drPatIds", relaIds);
    }

    /** UserData of the old web login: the user and the doctor of the newest accepted relation. */
    private Object myDoctor(Call c) {
        Patient p = c.patient;
        Map<String, Object> user = map("id", p.id, "username", p.username, "name", p.patName, "userPhoto", p.patPhoto, "phone", p.phone);
        Relation newest = null;
        for (Relation r : store.relationsOf(p.id)) if (r.status == 1 && (newest == null || r.createtime > newest.createtime)) newest = r;
        if (newest != null) user.put("doctor", doctorJson(store.doctor(newest.doctorId), newest));
        return map("user", user);
    }

    private Object applyProfile(Call c, boolean withDisease) {
        checkSelf(c, "id");
        String name = need(c.body, "patName", "请输入姓名");
        String gender = str(c.body, "patGender");
        if (!"0".equals(gender) && !"1".equals(gender)) throw new Fail("400", "请选择性别");
        int age = num(c.body, "patAge", -1);
        if (age < 0 || age > 150) throw new Fail("400", "请输入年龄");
        Disease d = null;
        if (withDisease) {
            d = new Disease();
            d.id = store.newId("dis");
            d.disName = need(c.body, "disName", "请输入疾病信息");
            d.outpatientImg = str(c.body, "outpatientImg");
            d.outpatientImgAbb = str(c.body, "outpatientImgAbb");
            d.outHosImg = str(c.body, "outHosImg");
            d.outHosImgAbb = str(c.body, "outHosImgAbb");
            if (c.body.get("patientDiseaseImgs") instanceof JsonArray) {
                for (JsonElement e : c.body.getAsJsonArray("patientDiseaseImgs")) if (e.isJsonObject()) d.images.add(e.getAsJsonObject());
            }
        }
        synchronized (store) {
            c.patient.patName = name;
            c.patient.patGender = Integer.valueOf(gender);
            c.patient.patAge = age;
            if (d != null) c.patient.diseases.add(d);
        }
        return null;
    }

    private Object mineInfo(Call c) {
        int running = 0, orders = 0;
        for (Relation r : store.relationsOf(c.patient.id)) {
            for (Advice a : store.advices) if (a.relaId.equals(r.id) && "long".equals(a.adviceType) && a.status == 2) running++;
            for (JsonObject o : store.orders) if (r.id.equals(str(o, "relaId"))) orders++;
        }
        return map("health", c.patient.diseases.isEmpty() ? "未建档" : "已建档",
                "contact", empty(c.patient.contactName) ? "未设置" : c.patient.contactName,
                "drugNum", running, "orderTrade", orders);
    }

    /** PatAndDis: the patient, own diseases, those this doctor recorded, and the relation's orders. */
    private Object patientAndDisease(Call c) {
        checkSelf(c, "patientId");
        Doctor d = store.doctor(String.valueOf(str(c.body, "drId")));
        if (d == null) throw new Fail("404", "未找到该医生");
        Patient p = c.patient;
        Relation r = store.relation(p.id, d.id);
        List<Object> own = new ArrayList<>(), fromDr = new ArrayList<>(), orders = new ArrayList<>();
        for (Disease x : p.diseases) {
            Object dis = map("id", x.id, "disName", x.disName, "status", x.status);
            if (empty(x.drId)) own.add(dis);
            else if (x.drId.equals(d.id)) fromDr.add(dis);
        }
        List<String> relaIds = new ArrayList<>();
        if (r != null) {
            relaIds.add(r.id);
            for (JsonObject o : store.orders) if (r.id.equals(str(o, "relaId"))) orders.add(o);
        }
        return map("myPat", r != null && r.status == 1, "patGender", p.patGender, "patientId", p.id, "patPhone", p.phone,
                "patPhoto", p.patPhoto, "patName", p.patName, "patAge", p.patAge, "username", p.username,
                "patOtherDisFromDr", fromDr, "allergys", new ArrayList<>(), "diseaseVoList", own, "relaIds", relaIds,
                "orderList", orders);
    }

    // ---- doctors ----

    /** Fields of Doctor / DoctorByIDBean; the relation's fields when there is one. */
    private Map<String, Object> doctorJson(Doctor d, Relation r) {
        return map("id", d.id, "drNo", d.drNo, "drUserName", d.drUserName, "drName", d.drName, "nickname", d.nickname,
                "drGender", d.drGender, "drHospital", d.drHospital, "drDepartment", d.drDepartment, "drRank", d.drRank,
                "drPhone", d.drPhone, "drPhoto", d.drPhoto, "drCert", d.drCert, "inWorkDes", d.inWorkDes,
                "offWorkDes", d.offWorkDes, "workStatus", d.workStatus,
                "relaId", r == null ? null : r.id, "drPatId", r == null ? null : r.id, "drPatIds", r == null ? null : r.id,
                "disName", r == null ? null : r.disName, "createtime", r == null ? 0 : r.createtime,
                "status", r == null ? 5 : r.status, "hasRelationship", r != null && r.status == 1,
                "serviceStatus", r == null ? null : r.serviceStatus, "chargeStatus", r == null ? 0 : r.chargeStatus,
                "isPay", r == null ? 0 : r.chargeStatus, "isCurrent", r != null && r.status == 1);
    }

    /** A DoctorListItemBean row (its fields are strings). */
    private Object doctorItem(Patient p, Relation r) {
        Doctor d = store.doctor(r.doctorId);
        return map("id", d.id, "relaId", r.id, "drPatId", r.id, "drName", d.drName, "drPhoto", d.drPhoto,
                "drUserName", d.drUserName, "disName", r.disName, "nickname", d.nickname, "drPhone", d.drPhone,
                "drRank", d.drRank, "drDepartment", d.drDepartment, "drHospital", d.drHospital,
                "chargeStatus", String.valueOf(r.chargeStatus), "drNo", d.drNo, "status", String.valueOf(r.status),
                "drGender", String.valueOf(d.drGender), "serviceStatus", r.serviceStatus,
                "hasRelaIdWithCurrentDr", String.valueOf(r.status == 1), "hasDisName", String.valueOf(!empty(r.disName)),
                "noReadMessage", String.valueOf(store.unreadFrom(p, d)));
    }

    /** PageBean in (pageN, pageS), DoctorListDataBean out: the patient's doctors, newest first. */
    private Object myDoctors(Call c) {
        int pageN = num(c.body, "pageN", 1);
        int pageS = Math.max(1, num(c.body, "pageS", 10));
        List<Relation> all = store.relationsOf(c.patient.id);
        all.removeIf(r -> r.status == 2);
        all.sort(Comparator.comparingLong((Relation r) -> r.createtime).reversed());
        List<Object> list = new ArrayList<>();
        for (Relation r : page(all, pageN, pageS)) list.add(doctorItem(c.patient, r));
        return map("pageNum", Math.max(pageN, 1), "pageSize", pageS, "total", all.size(),
                "hasNextPage", Math.max(pageN, 1) * pageS < all.size(), "list", list);
    }

    /** By drNo (the doctor's code) or drId (QR code, push); with the patient's relation if any. */
    private Object findDoctor(Call c) {
        checkSelf(c, "patientId");
        String drNo = str(c.body, "drNo"), drId = str(c.body, "drId");
        Doctor d = !empty(drNo) ? store.doctorByNo(drNo.trim()) : !empty(drId) ? store.doctor(drId.trim()) : null;
        if (d == null) throw new Fail("404", "未找到该医生");
        return doctorJson(d, store.relation(c.patient.id, d.id));
    }

    /** Asks the doctor for service: a relation waiting for the doctor (status 0, unpaid). */
    private Object addDoctor(Call c) {
        Doctor d = store.doctor(String.valueOf(str(c.body, "drId")));
        if (d == null) throw new Fail("404", "未找到该医生");
        synchronized (store) {
            Relation r = store.relation(c.patient.id, d.id);
            if (r != null && r.status == 1) throw new Fail("400", "您已添加该医生");
            if (r == null) {
                r = new Relation();
                r.id = store.newId("rel");
                r.patientId = c.patient.id;
                r.doctorId = d.id;
                store.relations.add(r);
            }
            r.status = 0;
            r.createtime = System.currentTimeMillis();
            return doctorItem(c.patient, r);
        }
    }

    // ---- chat ----

    /** The doctor the patient chats with; the sender must be the session's own account. */
    private Doctor chatPeer(Call c, String sender, String receiver) {
        if (!c.patient.username.equals(sender) && !c.patient.id.equals(sender)) throw new Fail("403", "无权查看该会话");
        Doctor d = receiver == null ? null : store.doctorByUserName(receiver);
        if (d == null) throw new Fail("404", "未找到该医生");
        return d;
    }

    private Object messageJson(ChatMessage m) {
        return map("msg_id", m.msg_id, "sender_id", m.sender_id, "receiver_id", m.receiver_id, "sender_name", m.sender_name,
                "msg_type", m.msg_type, "msg_content", m.msg_content, "send_timestamp", m.send_timestamp,
                "question_status", m.question_status, "receiptType", m.receiptType);
    }

    /** Returns the messages oldest first and marks the doctor's ones read. */
    private List<Object> deliver(List<ChatMessage> list, Doctor d) {
        List<Object> out = new ArrayList<>();
        synchronized (store) {
            for (ChatMessage m : list) {
                if (m.sender_id.equals(d.drUserName)) m.read = true;
                out.add(messageJson(m));
            }
        }
        return out;
    }

    /** skip counts back from the newest message; the page comes oldest first. */
    private Object chatPage(Call c) {
        Doctor d = chatPeer(c, str(c.body, "sender_id"), str(c.body, "receiver_id"));
        List<ChatMessage> all = store.conversation(c.patient.username, d.drUserName);
        int end = Math.max(0, all.size() - Math.max(0, num(c.body, "skip", 0)));
        int start = Math.max(0, end - Math.max(1, num(c.body, "page_size", 15)));
        return deliver(all.subList(start, end), d);
    }

    /** The messages after msg_id (all of them when msg_id is unknown). */
    private Object chatAfter(Call c) {
        Doctor d = chatPeer(c, str(c.body, "sender_id"), str(c.body, "receiver_id"));
        List<ChatMessage> all = store.conversation(c.patient.username, d.drUserName);
        int from = 0;
        for (int i = 0; i < all.size(); i++) if (all.get(i).msg_id.equals(str(c.body, "msg_id"))) from = i + 1;
        return deliver(all.subList(from, all.size()), d);
    }

    /** Stores a MessageBean from the patient to a doctor serving them; a resend (same msg_id) updates it. */
    private Object sendChat(Call c) {
        Doctor d = chatPeer(c, str(c.body, "sender_id"), str(c.body, "receiver_id"));
        Relation r = store.relation(c.patient.id, d.id);
        if (r == null || r.status != 1) throw new Fail("403", "您还未添加该医生");
        if ("202".equals(r.serviceStatus)) throw new Fail("402", "您的服务已过期，请续费");
        String type = need(c.body, "msg_type", "消息类型为空");
        if (!(c.body.get("msg_content") instanceof JsonObject)) throw new Fail("400", "消息内容为空");
        synchronized (store) {
            String id = str(c.body, "msg_id");
            ChatMessage m = empty(id) ? null : store.message(id);
            if (m == null) {
                m = new ChatMessage();
                m.msg_id = empty(id) ? store.newId("m") : id;
                store.messages.add(m);
            }
            m.sender_id = c.patient.username;
            m.receiver_id = d.drUserName;
            m.sender_name = c.patient.patName;
            m.msg_type = type;
            m.msg_content = c.body.getAsJsonObject("msg_content");
            m.question_status = num(c.body, "question_status", 0);
            m.receiptType = str(c.body, "receiptType");
            m.send_timestamp = System.currentTimeMillis();
            return messageJson(m);
        }
    }

    // ---- advices ----

    private Object adviceJson(Advice a, Patient p) {
        return map("id", a.id, "relaId", a.relaId, "orderContent", a.orderContent, "orderType", a.orderType,
                "status", a.status, "dosage", a.dosage, "dusage", a.dusage, "medicineFrequency", a.medicineFrequency,
                "observeCycle", a.observeCycle, "observeValue", a.observeValue, "examinationValue", a.examinationValue,
                "examinationUnit", a.examinationUnit, "startTime", a.startTime, "endTime", a.endTime,
                "startPatTime", a.startPatTime, "endPatTime", a.endPatTime, "beginDrId", a.beginDrId,
                "beginDrName", a.beginDrName, "endDrId", a.endDrId, "endDrName", a.endDrName, "beginPatId", a.beginPatId,
                "beginPatName", a.beginPatName, "endPatId", a.endPatId, "endStopPatName", a.endStopPatName,
                "patName", p.patName, "patGender", p.patGender == null ? null : String.valueOf(p.patGender), "patPhone", p.phone);
    }

    /** The relation's advices of one type, newest first, optionally only some statuses. */
    private List<Advice> advicesOf(Relation r, String type, List<Integer> statuses) {
        List<Advice> list = new ArrayList<>();
        for (Advice a : store.advices) {
            if (a.relaId.equals(r.id) && type.equals(a.adviceType) && (statuses == null || statuses.contains(a.status))) list.add(a);
        }
        list.sort(Comparator.comparingLong((Advice a) -> a.startTime).reversed());
        return list;
    }

    private static List<Integer> statusFilter(Call c) {
        String s = str(c.body, "status");
        return empty(s) ? null : Arrays.asList(num(c.body, "status", -1));
    }

    /** AdviceData / AdviceTempData: the whole sheet of the relation. */
    private Object adviceSheet(Call c, String type) {
        Relation r = ownRelation(c, str(c.body, "relaId"));
        List<Object> list = new ArrayList<>();
        for (Advice a : advicesOf(r, type, null)) list.add(adviceJson(a, c.patient));
        return map("id", r.id, "relaId", r.id, "total", list.size(), "adviceNo", r.adviceNo, "adviceType", type,
                "long".equals(type) ? "longList" : "tempList", list);
    }

    /** AdviceListData: {total, list} for one page (pageNumber from 1). */
    private Object adviceList(Call c, String type, List<Integer> statuses) {
        Relation r = ownRelation(c, str(c.body, "relaId"));
        List<Advice> all = advicesOf(r, type, statuses);
        List<Object> list = new ArrayList<>();
        for (Advice a : page(all, num(c.body, "pageNumber", 1), Math.max(1, num(c.body, "pageSize", 10)))) list.add(adviceJson(a, c.patient));
        return map("total", all.size(), "list", list);
    }

    /** The patient's sign: moves an advice of the type from one status to the next. */
    private Object signAdvice(Call c, String type, int from, int to) {
        Advice a = store.advice(String.valueOf(str(c.body, "id")));
        if (a == null || !type.equals(a.adviceType)) throw new Fail("404", "未找到该医嘱");
        Relation r = ownRelation(c, a.relaId);
        if ("202".equals(r.serviceStatus)) throw new Fail("402", "您的服务已过期，请续费！");
        synchronized (store) {
            if (a.status != from) throw new Fail("400", from == 0 ? "该医嘱不是待签停状态" : "该医嘱不是待签收状态");
            a.status = to;
            if (from == 0) {
                a.endPatTime = System.currentTimeMillis();
                a.endPatId = c.patient.id;
                a.endStopPatName = c.patient.patName;
            } else {
                a.startPatTime = System.currentTimeMillis();
                a.beginPatId = c.patient.id;
                a.beginPatName = c.patient.patName;
            }
        }
        return adviceJson(a, c.patient);
    }

    /** Replaces an inspection report's images; data is the new ImageData list. */
    private Object replaceReportImages(Call c) {
        Store.InspectReport report = store.inspectReport(String.valueOf(str(c.body, "inspectReportId")));
        if (report == null || !report.patientId.equals(c.patient.id)) throw new Fail("404", "未找到该检查报告");
        if (!(c.body.get("file") instanceof JsonArray) || c.body.getAsJsonArray("file").size() == 0) throw new Fail("400", "请上传图片");
        List<JsonObject> images = new ArrayList<>();
        for (JsonElement e : c.body.getAsJsonArray("file")) {
            if (!e.isJsonObject() || empty(str(e.getAsJsonObject(), "imgUrl"))) throw new Fail("400", "图片地址为空");
            JsonObject img = new JsonObject();
            img.addProperty("id", store.newId("img"));
            img.addProperty("caselogId", report.id);
            img.addProperty("imgOrder", images.size());
            img.addProperty("imgUrl", str(e.getAsJsonObject(), "imgUrl"));
            img.addProperty("imgAbbUrl", str(e.getAsJsonObject(), "imgAbbUrl"));
            img.addProperty("status", 1);
            images.add(img);
        }
        synchronized (store) {
            report.images = images;
        }
        return images;
    }

    // ---- reminders ----

    private Object remindJson(Remind m, Patient p) {
        Relation r = m.relaId != null ? store.relation(m.relaId) : m.drId != null ? store.relation(p.id, m.drId) : null;
        Doctor d = m.drId != null ? store.doctor(m.drId) : r != null ? store.doctor(r.doctorId) : null;
        String service = r == null ? null : r.serviceStatus;
        return map("id", m.id, "status", m.status, "typeNo", m.typeNo, "typeKey", m.typeKey, "title", m.title,
                "content", m.content, "createTime", m.createTime, "drId", d == null ? null : d.id,
                "drName", d == null ? null : d.drName, "drGender", d == null ? null : String.valueOf(d.drGender),
                "drHospital", d == null ? null : d.drHospital, "drPatId", r == null ? null : r.id,
                "relaId", r == null ? null : r.id, "adviceId", m.adviceId, "businessNo", m.businessNo,
                "serviceStatus", service, "showRenewBtn", "109".equals(service) || "202".equals(service));
    }

    private static long idNumber(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** status "" all, "0" unread, "1" read; newest first; pageNum 0 and 1 are the first page. */
    private Object reminds(Call c) {
        String status = str(c.body, "status");
        long since = idNumber(String.valueOf(str(c.body, "since_id"))), max = idNumber(String.valueOf(str(c.body, "max_id")));
        List<Remind> all = new ArrayList<>();
        synchronized (store) {
            for (Remind m : store.reminds) {
                if (!m.patientId.equals(c.patient.id) || (!empty(status) && !status.equals(String.valueOf(m.status)))) continue;
                if ((since > 0 && idNumber(m.id) <= since) || (max > 0 && idNumber(m.id) > max)) continue;
                all.add(m);
            }
        }
        all.sort(Comparator.comparingLong((Remind m) -> m.createTime).reversed());
        List<Object> list = new ArrayList<>();
        for (Remind m : page(all, num(c.body, "pageNum", 1), Math.max(1, num(c.body, "pageSize", 10)))) list.add(remindJson(m, c.patient));
        return list;
    }

    /** Marks one reminder read, or every reminder of the patient when id is "". */
    private Object readRemind(Call c) {
        String id = str(c.body, "id");
        synchronized (store) {
            if (empty(id)) {
                for (Remind m : store.reminds) if (m.patientId.equals(c.patient.id)) m.status = 1;
                return null;
            }
            Remind m = store.remind(id);
            if (m == null || !m.patientId.equals(c.patient.id)) throw new Fail("404", "未找到该提醒");
            m.status = 1;
        }
        return null;
    }

    /** Unread reminders plus unread chat messages from all the patient's doctors. */
    private Object unreadTotal(Call c) {
        int n = store.unreadReminds(c.patient.id);
        for (Relation r : store.relationsOf(c.patient.id)) n += store.unreadFrom(c.patient, store.doctor(r.doctorId));
        return n;
    }

    // ---- uploads ----

    private Object uploadMany(Call c) {
        if (c.files.isEmpty()) throw new Fail("400", "未收到文件");
        List<Object> list = new ArrayList<>();
        for (BackendServer.Part part : c.files) list.add(server.saveUpload(c, part));
        return list;
    }
}
