/*
 * Stands in for the business side of the app's backend (the endpoints NetWorks calls, the loan, pay-card and
 * pay-password ones included): in-memory state seeded from stubs/server/resources/seed.json,
 * every answer computed from the request and that state. StubServer does the envelope, sessions and tokens.
 * Tests read the state through the public methods and the public fields of the seed classes.
 */
package com.pelritra.shangfutong.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static com.pelritra.shangfutong.stubserver.StubServer.BAD_PARAM;
import static com.pelritra.shangfutong.stubserver.StubServer.LICENCE_REFUSED;
import static com.pelritra.shangfutong.stubserver.StubServer.REFUSED;
import static com.pelritra.shangfutong.stubserver.StubServer.refuse;

public final class StubBackend {

    // ------------------------------------------------------------------ seed / state (Gson binds seed.json to these)

    public static final class Seed {
        /**
         * These defaults hold when seed.json leaves a key out, since Gson runs the no-argument
         * constructor.
         */
        public int sessionIdleMinutes = 30, tokenMinutes = 5, smsMinutes = 5;
        /**
         * When true, an environment report with isRoot or isVm "1" is refused, though it is still
         * recorded.
         */
        public boolean refuseRootedOrVm;
        public Version version;
        public Map<String, String> imageColors, defaultFee;
        public List<Bank> banks;
        public List<Branch> branches;
        public List<Province> areas;
        public List<Mcc> mcc;
        public List<Agent> agents;
    }

    public static final class Version {
        public String fileVersion, fileName, upgradeDescription;
        /**
         * Sent only to a client whose version is older than fileVersion; others get 0.
         */
        public int needUpgrade;
    }

    public static final class Bank {
        public String code, name;
    }

    public static final class Branch {
        public String bankCode, bankChannelNo, name, headCode, provinceCode, cityCode;
    }

    public static final class Province {
        public String provinceCode, provinceName;
        public List<City> cities;
    }

    public static final class City {
        public String cityCode, cityName;
        public List<County> counties;
    }

    public static final class County {
        public String countyCode, countyName;
    }

    public static final class Mcc {
        public String mcc, mccName;
        public List<Mcc> subs;
    }

    /** An agent and all of its rows. Withdrawal rows: walletFlowUuid, walletFlowNo, flowAmount, createTime. */
    public static final class Agent {
        /**
         * Amounts are decimal strings read with BigDecimal; walletBal is rewritten with two
         * decimals after each withdrawal.
         */
        public String loginName, password, agentRealName, walletBal, minWithdrawDepositAmount, maxWithdrawDepositAmount;
        public LinkedHashMap<String, String> info, card;
        public List<LinkedHashMap<String, String>> withdrawals, terminalStock, applications, refunds;
        public List<Merchant> merchants;
        public Loan loan;
    }

    public static final class Merchant {
        public String merchId, merchName, contacts, mobile, merchAddr;
        public List<LinkedHashMap<String, String>> terminals;
    }

    public static final class Loan {
        public String checkStatus, remark, payPassword;
        public LinkedHashMap<String, String> limit;
        public List<LinkedHashMap<String, String>> payCards;
        public List<Contract> contracts;
    }

    public static final class Contract {
        public LinkedHashMap<String, String> fields;
        public int createDaysAgo;
        public List<Installment> installments;
        /** Repay flows: repayFactTime, repayVoucherNo, repayFlowNo, repayWay. */
        public List<LinkedHashMap<String, String>> flows;
        /**
         * Gson skips transient fields, so the seed cannot set this; load() derives it from
         * createDaysAgo.
         */
        public transient long createTime;
    }

    public static final class Installment {
        public String repayFlowNo, periodsNum, repayPrinAmount, repayInterestAmount, paidAmount;

        /**
         * Principal plus interest minus paid, e.g. 100.00 + 5.00 - 30.00 = 75.00; zero or below
         * counts as settled.
         */
        BigDecimal unpaid() {
            return new BigDecimal(repayPrinAmount).add(new BigDecimal(repayInterestAmount)).subtract(new BigDecimal(paidAmount));
        }
    }

    /**
     * Keys of the application detail answer, in this order; a field the application lacks is sent
     * as "".
     */
    private static final String[] DETAIL_FIELDS = {"merchName", "merchPname", "provinceName", "cityName", "countyName", "mcc",
            "mccName", "busiScope", "provinceCode", "cityCode", "licenseNo", "licenseAddr", "legalName", "legalCertNo",
            "legalMobile", "merchAddr", "mobile", "email", "legalCertNoStartDate", "legalCertNoEndDate",
            "contactsCertNoStartDate", "contactsCertNoEndDate", "licenseNoStartDate", "licenseNoEndDate",
            "accountIdCardStartDate", "accountIdCardEndDate", "imgPath2", "imgPath3", "imgPath4", "imgPath5", "imgPath7",
            "imgPath9", "imgPath101", "imgPath102", "auditOpinion", "addr", "userCode", "contacts", "contactsCertNo",
            "countyCode", "bankName", "bankCode", "accountType", "accountId", "accountName", "idCard", "accountMobile",
            "accountBankName", "cFeeRate", "dFeeRate", "dFeeMax", "wxFeeRate", "bbFeeRate", "ycFeeRate", "ydFeeRate",
            "d0FeeRate", "d0SingleCashDrawal", "status", "id", "data", "gradeMerchLevel", "pMcc", "pMccName"};
    /** Fields a merchant application form may set (JoinAdd / JoinEdit). */
    private static final List<String> FORM_FIELDS = Arrays.asList("merchName", "merchPname", "provinceName", "cityName",
            "countyName", "mcc", "mccName", "busiScope", "provinceCode", "cityCode", "countyCode", "licenseNo", "licenseAddr",
            "legalName", "legalCertNo", "legalMobile", "merchAddr", "mobile", "email", "legalCertNoStartDate",
            "legalCertNoEndDate", "contactsCertNoStartDate", "contactsCertNoEndDate", "licenseNoStartDate", "licenseNoEndDate",
            "accountIdCardStartDate", "accountIdCardEndDate", "addr", "contacts", "contactsCertNo", "bankCode", "accountType",
            "accountId", "accountName", "idCard", "accountMobile", "accountBankName", "cFeeRate", "dFeeRate", "dFeeMax",
            "wxFeeRate", "bbFeeRate", "ycFeeRate", "ydFeeRate", "d0FeeRate", "d0SingleCashDrawal");
    /**
     * Needed at every merchLevel.
     */
    private static final List<String> REQUIRED_ALL = Arrays.asList("merchPname", "licenseAddr", "accountType", "accountId",
            "accountName", "idCard", "accountMobile", "accountIdCardStartDate", "accountIdCardEndDate", "email", "mcc",
            "bankCode", "provinceCode", "cityCode", "countyCode");
    /**
     * Also needed unless merchLevel is "3".
     */
    private static final List<String> REQUIRED_AB = Arrays.asList("merchName", "licenseNo", "legalName", "legalCertNo",
            "legalMobile", "merchAddr", "contacts", "contactsCertNo", "mobile", "addr", "legalCertNoStartDate",
            "legalCertNoEndDate", "contactsCertNoStartDate", "contactsCertNoEndDate", "licenseNoStartDate", "licenseNoEndDate");
    /**
     * Application fee keys, each of which must be numeric; REG_FEES uses other names and adds the
     * epos rates.
     */
    private static final List<String> FEES = Arrays.asList("cFeeRate", "dFeeRate", "dFeeMax", "wxFeeRate", "bbFeeRate",
            "ycFeeRate", "ydFeeRate", "d0FeeRate", "d0SingleCashDrawal");
    private static final List<String> REG_FEES = Arrays.asList("cFeeRate", "dFeeRate", "dFeeMax", "wxchatPayFeeRate",
            "alipayFeeRate", "ycFeeRate", "ydFeeRate", "d0FeeRate", "d0SingleCashDrawal", "eposD0FeeRate",
            "eposD0SingleCashDrawal", "eposCqFeeRate", "eposDqFeeRate");
    /**
     * The types getZdtToken issues; each is the token argument of one endpoint registered below.
     */
    private static final List<String> TOKEN_TYPES = Arrays.asList("12", "16", "27", "29", "32");
    private static final long DAY = 86_400_000L;
    /**
     * Static, so all instances share the encoded images per colour; only jpeg() touches it, under
     * the class lock.
     */
    private static final Map<String, byte[]> JPEG_CACHE = new HashMap<>();

    private final StubServer server;
    Seed seed;
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final Map<String, Map<String, String>> environment = new LinkedHashMap<>();
    private final List<Map<String, String>> registrations = new ArrayList<>();
    /**
     * Repayment orders by orderNo; settle() adds transStatus and transMsg on the first result
     * query.
     */
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    /** Full numbers of the pay cards added through addBankCard, by cardId (answers carry only the mask). */
    private final Map<String, String> payCardNumbers = new HashMap<>();
    /**
     * One counter behind userCodes, ids, image paths, order, card and voucher numbers; load()
     * resets it to 0, so numbers repeat after a reload.
     */
    private int seq;

    StubBackend(StubServer server) {
        this.server = server;
        load();
    }

    // ------------------------------------------------------------------ read methods for tests

    public Agent agent(String loginName) {
        for (Agent a : seed.agents) {
            if (a.loginName.equals(loginName)) {
                return a;
            }
        }
        return null;
    }

    public String balance(String loginName) {
        return agent(loginName).walletBal;
    }

    /** The bound settlement card (BankCardInfo fields) or null. */
    public Map<String, String> bankCard(String loginName) {
        return agent(loginName).card;
    }

    public List<LinkedHashMap<String, String>> withdrawals(String loginName) {
        return agent(loginName).withdrawals;
    }

    /** Merchant applications, stored with the MerchantDetail fields plus auditOperation, proposerTime, auditorTime, auditorName. */
    public List<LinkedHashMap<String, String>> applications(String loginName) {
        return agent(loginName).applications;
    }

    public Map<String, String> application(String loginName, String userCode) {
        for (LinkedHashMap<String, String> a : agent(loginName).applications) {
            if (a.get("userCode").equals(userCode)) {
                return a;
            }
        }
        return null;
    }

    /** Saved feedback: loginName, contactInformation, feedbackMessage, clientSource, fileType, fileBytes (length). */
    public List<Map<String, String>> feedback() {
        return feedback;
    }

    /** The last environment report per deviceNo. */
    public Map<String, Map<String, String>> environmentReports() {
        return environment;
    }

    /** Registration codes issued by getRegisterUrl: loginName, code, regUrl and the fees sent. */
    public List<Map<String, String>> registrations() {
        return registrations;
    }

    public Merchant merchant(String loginName, String merchId) {
        for (Merchant m : agent(loginName).merchants) {
            if (m.merchId.equals(merchId)) {
                return m;
            }
        }
        return null;
    }

    public Version version() {
        return seed.version;
    }

    /** The stored bytes of an image path (seeded or uploaded), or null. */
    public byte[] image(String path) {
        return images.get(path);
    }

    // ------------------------------------------------------------------ loading

    void load() {
        // Reparses seed.json on every call, because the conversions below remove the seeded
        // daysAgo keys and only work on fresh rows; all runtime state is dropped too.
        try {
            seed = StubServer.GSON.fromJson(new String(StubServer.readResource("seed.json"), StandardCharsets.UTF_8), Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
        images.clear();
        feedback.clear();
        environment.clear();
        registrations.clear();
        orders.clear();
        payCardNumbers.clear();
        seq = 0;
        long now = server.now();
        for (Agent a : seed.agents) {
            for (int i = 0; i < a.withdrawals.size(); i++) {
                LinkedHashMap<String, String> w = a.withdrawals.get(i);
                long t = dayTime(now, Integer.parseInt(w.get("daysAgo")), w.get("time"), i);
                LinkedHashMap<String, String> r = new LinkedHashMap<>();
                // A name-based UUID, so the same agent and index give the same walletFlowUuid on
                // every load.
                r.put("walletFlowUuid", UUID.nameUUIDFromBytes((a.loginName + i).getBytes(StandardCharsets.UTF_8)).toString());
                // "TX", the time as yyyyMMddHHmmss, then the index in four digits; index 3 ends in
                // 0003.
                r.put("walletFlowNo", "TX" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(t)) + String.format("%04d", i));
                r.put("flowAmount", w.get("amount"));
                r.put("createTime", String.valueOf(t));
                a.withdrawals.set(i, r);
            }
            // Newest first: the order the query pages through, which withdrawDeposit keeps by
            // inserting at 0.
            a.withdrawals.sort((x, y) -> Long.compare(Long.parseLong(y.get("createTime")), Long.parseLong(x.get("createTime"))));
            for (LinkedHashMap<String, String> app : a.applications) {
                long t = now - Long.parseLong(app.remove("proposerDaysAgo")) * DAY;
                app.put("proposerTime", String.valueOf(t));
                // Pending ("0") rows have no audit time; others were audited half a day after
                // proposal, at most now. Proposed 3 days ago gives 2.5 days ago; proposed today
                // gives now.
                app.put("auditorTime", "0".equals(app.get("auditOperation")) ? "" : String.valueOf(Math.min(now, t + DAY / 2)));
                for (Map.Entry<String, String> e : app.entrySet()) {
                    // The suffix after "imgPath" picks the colour: imgPath101 uses
                    // imageColors["101"], or the fallback colour when that key is absent.
                    if (e.getKey().startsWith("imgPath") && !e.getValue().isEmpty()) {
                        images.put(e.getValue(), jpeg(seed.imageColors.getOrDefault(e.getKey().substring(7), "9E9E9E")));
                    }
                }
            }
            for (Contract c : a.loan.contracts) {
                c.createTime = now - c.createDaysAgo * DAY;
                for (LinkedHashMap<String, String> f : c.flows) {
                    // Seeded flows carry daysAgo, which is replaced here by an absolute
                    // repayFactTime.
                    f.put("repayFactTime", String.valueOf(now - Long.parseLong(f.remove("daysAgo")) * DAY));
                }
            }
        }
    }

    /** The day daysAgo before now at HH:mm, local time; never later than now. */
    private static long dayTime(long now, int daysAgo, String hhmm, int i) {
        // Uses the system zone, the same one selectWithdrawalsResult uses to turn createTime into
        // a date.
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = Instant.ofEpochMilli(now).atZone(zone).toLocalDate();
        String[] hm = hhmm.split(":");
        long t = LocalDateTime.of(today.minusDays(daysAgo), java.time.LocalTime.of(Integer.parseInt(hm[0]), Integer.parseInt(hm[1])))
                .atZone(zone).toInstant().toEpochMilli();
        // A time still ahead of now (only possible for daysAgo 0) moves to i + 1 minutes before
        // now, but not before today's midnight. Rows stay on today's date and keep their index
        // order: at 09:00, row 2 set to 18:30 gets 08:57.
        if (t > now) {
            t = Math.max(today.atStartOfDay(zone).toInstant().toEpochMilli(), now - 60_000L * (i + 1));
        }
        return t;
    }

    private static synchronized byte[] jpeg(String hex) {
        // A 160x120 JPEG of diagonal stripes 20 px wide, alternating the colour with a half-bright
        // copy. A hex that does not parse fails with IllegalStateException.
        return JPEG_CACHE.computeIfAbsent(hex, h -> {
            try {
                int rgb = Integer.parseInt(h, 16);
                // Halves each channel, and the mask drops the bit shifted in from the next
                // channel: FF8040 gives 7F4020.
                int dark = (rgb >> 1) & 0x7F7F7F;
                BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 160; x++) {
                    for (int y = 0; y < 120; y++) {
                        img.setRGB(x, y, ((x + y) / 20) % 2 == 0 ? rgb : dark);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "jpg", out);
                return out.toByteArray();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** GET files: the APK of the seeded newest version at /files/<fileName>.apk; a small page per loan contract path. */
    byte[] file(String path) {
        // Contract paths are matched in their seeded form, before contractView adds the server
        // URL, and they are checked ahead of the APK path.
        for (Agent a : seed.agents) {
            for (Contract k : a.loan.contracts) {
                for (String f : new String[]{"contractReqPath", "contractViewPath", "guaranteeContractReqPath", "guaranteeContractViewPath"}) {
                    if (path.equals(k.fields.get(f))) {
                        return ("<html><body><h1>" + k.fields.get("loanContractNo") + "</h1><p>" + f + "</p></body></html>")
                                .getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
        }
        // Any other path gives null.
        if (!path.equals("/files/" + seed.version.fileName + ".apk")) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("stub-version.txt"));
                zip.write(("stand-in package " + seed.version.fileVersion).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ helpers

    private Agent ag(StubServer.Call c) {
        return agent(c.agent());
    }

    private static LinkedHashMap<String, String> row(String... kv) {
        // Takes key, value pairs in order. A null value becomes "", so rows never hold null.
        LinkedHashMap<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> obj(Object... kv) {
        // Like row, except values keep their type (numbers, lists) and null stays null. Every key
        // must be a String.
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Substring filter; a blank needle matches everything. */
    private static boolean like(String hay, String needle) {
        // The needle is trimmed but the hay is not, and a null hay matches only a blank needle.
        return blank(needle) || (hay != null && hay.contains(needle.trim()));
    }

    private static int intParam(StubServer.Call c, String key, int dflt) throws StubServer.Refusal {
        // A blank value gives the default. Anything that is not an integer of at least 1, such as
        // "0" or "abc", is refused with BAD_PARAM.
        String v = c.p(key);
        if (blank(v)) {
            return dflt;
        }
        try {
            int n = Integer.parseInt(v.trim());
            if (n >= 1) {
                return n;
            }
        } catch (NumberFormatException ignored) {
        }
        throw refuse(BAD_PARAM, key + "参数错误");
    }

    /** One page of rows as {pageCount, <listKey>}; 1-based page number from pageKey, size from pageSize (10). */
    private static Map<String, Object> page(List<?> rows, StubServer.Call c, String pageKey, String listKey) throws StubServer.Refusal {
        // With 23 rows and size 10, pageCount is "3", page 3 holds rows 20-22 and page 4 is empty.
        // No rows at all give pageCount "0".
        int pageNo = intParam(c, pageKey, 1);
        int size = intParam(c, "pageSize", 10);
        int from = Math.min(rows.size(), (pageNo - 1) * size);
        int to = Math.min(rows.size(), from + size);
        // The page is copied, so later changes to rows do not reach the answer.
        return obj("pageCount", String.valueOf((rows.size() + size - 1) / size), listKey, new ArrayList<>(rows.subList(from, to)));
    }

    /** A positive amount with at most 2 decimals, or null. */
    private static BigDecimal amount(String s) {
        // Accepts "12", "12." and "12.5"; refuses "12.345", ".5", "-1" and zero.
        if (s == null || !s.trim().matches("\\d+(\\.\\d{0,2})?")) {
            return null;
        }
        BigDecimal a = new BigDecimal(s.trim());
        return a.signum() > 0 ? a : null;
    }

    private static boolean numeric(String s) {
        // An unsigned decimal of any precision; zero passes, unlike in amount().
        return s != null && s.trim().matches("\\d+(\\.\\d+)?");
    }

    private static String money(BigDecimal a) {
        // Rounds to two decimals, halves up: 1.005 gives "1.01" and 3 gives "3.00".
        return a.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static int compareVersions(String a, String b) {
        // Compares numeric runs, and a missing or empty part counts as 0: "1.2" equals "1.2.0",
        // and "1.10" is above "1.9".
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private Province province(String code) {
        for (Province p : seed.areas) {
            if (p.provinceCode.equals(code)) {
                return p;
            }
        }
        return null;
    }

    private City city(String code) {
        for (Province p : seed.areas) {
            for (City ci : p.cities) {
                if (ci.cityCode.equals(code)) {
                    return ci;
                }
            }
        }
        return null;
    }

    private County county(String code) {
        for (Province p : seed.areas) {
            for (City ci : p.cities) {
                for (County co : ci.counties) {
                    if (co.countyCode.equals(code)) {
                        return co;
                    }
                }
            }
        }
        return null;
    }

    private Mcc parentMcc(String sub) {
        // Finds the top-level entry whose subs hold the code. A code listed only at the top level
        // gives null, so complete() refuses it.
        for (Mcc m : seed.mcc) {
            for (Mcc s : m.subs) {
                if (s.mcc.equals(sub)) {
                    return m;
                }
            }
        }
        return null;
    }

    private Branch branch(String bankCode) {
        // The first branch with that branch code.
        for (Branch b : seed.branches) {
            if (b.bankCode.equals(bankCode)) {
                return b;
            }
        }
        return null;
    }

    private Contract contract(Agent a, String no) throws StubServer.Refusal {
        for (Contract c : a.loan.contracts) {
            if (c.fields.get("loanContractNo").equals(no)) {
                return c;
            }
        }
        throw refuse(REFUSED, "合同不存在");
    }

    private String next() {
        // Pre-increments, so the first value after load() is "1".
        return String.valueOf(++seq);
    }

    // ------------------------------------------------------------------ endpoints

    void register() {
        StubServer s = server;
        // environment report: recorded per device.
        s.on("/v3/app/appZdtEnvironmentalDetection", false, null, c -> {
            Map<String, String> r = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : c.params.entrySet()) {
                r.put(e.getKey(), c.p(e.getKey()));
            }
            // Stored before the risk check, so a refused report is still recorded; a later report
            // from the same device replaces it.
            environment.put(c.deviceNo, r);
            if (seed.refuseRootedOrVm && ("1".equals(r.get("isRoot")) || "1".equals(r.get("isVm")))) {
                throw refuse(REFUSED, "设备环境存在风险，禁止使用");
            }
            return StubServer.Reply.ok("成功", "");
        });
        // 3. licence: always refused.
        s.onMap3("/v3/app/appZdtTestLicense", c -> {
            throw new StubServer.Refusal(LICENCE_REFUSED, "证书校验失败", obj("status", 0));
        });
        // newest version.
        s.on("/v3/app/findZdtNewestVersion", false, null, c -> {
            if (blank(c.p("version"))) {
                throw refuse(BAD_PARAM, "版本号不能为空");
            }
            Version v = seed.version;
            // Only an older client gets the seeded needUpgrade; an equal or newer one gets 0.
            int need = compareVersions(c.p("version"), v.fileVersion) < 0 ? v.needUpgrade : 0;
            return StubServer.Reply.ok("成功", obj("needUpgrade", need, "filePath", s.url() + "/files/" + v.fileName + ".apk",
                    "fileName", v.fileName, "upgradeDescription", v.upgradeDescription, "fileVersion", v.fileVersion));
        });
        // login.
        s.on("/v3/agent/login", false, null, c -> {
            Agent a = agent(c.p("loginName"));
            // An unknown name and a wrong password get the same refusal.
            if (a == null || !a.password.equals(c.p("password"))) {
                throw refuse(REFUSED, "用户名或密码错误");
            }
            return StubServer.Reply.ok("登录成功", row("sessionId", s.newSession(a.loginName, c.deviceNo), "agentRealName", a.agentRealName));
        });
        // agent details.
        s.on("/v3/agent/agentInfo", true, null, c -> StubServer.Reply.ok("成功", ag(c).info));
        // bound settlement card, "" when none.
        s.on("/v3/agent/getBankCardInfo", true, null, c -> StubServer.Reply.ok("成功", ag(c).card == null ? "" : ag(c).card));
        // wallet balance.
        s.on("/v3/wallet/getAccountWalletBal", true, null, c -> StubServer.Reply.ok("成功", row("walletBal", ag(c).walletBal)));
        // withdrawal limits.
        s.on("/v3/wallet/getWithdrawDepositLimit", true, null, c -> StubServer.Reply.ok("成功",
                row("minWithdrawDepositAmount", ag(c).minWithdrawDepositAmount, "maxWithdrawDepositAmount", ag(c).maxWithdrawDepositAmount)));
        // withdrawal (token 12).
        s.on("/v3/agent/withdrawDeposit", true, "12", c -> {
            Agent a = ag(c);
            // Checks run as format, bound card, minimum, maximum, balance, so an amount above the
            // maximum reports the maximum even when the balance is lower.
            BigDecimal amt = amount(c.p("amount"));
            if (amt == null) {
                throw refuse(BAD_PARAM, "提现金额格式不正确");
            }
            if (a.card == null) {
                throw refuse(REFUSED, "请先绑定结算银行卡");
            }
            if (amt.compareTo(new BigDecimal(a.minWithdrawDepositAmount)) < 0) {
                throw refuse(REFUSED, "提现金额不能小于" + a.minWithdrawDepositAmount + "元");
            }
            if (amt.compareTo(new BigDecimal(a.maxWithdrawDepositAmount)) > 0) {
                throw refuse(REFUSED, "提现金额不能大于" + a.maxWithdrawDepositAmount + "元");
            }
            BigDecimal bal = new BigDecimal(a.walletBal);
            if (amt.compareTo(bal) > 0) {
                throw refuse(REFUSED, "提现金额大于可提现金额");
            }
            a.walletBal = money(bal.subtract(amt));
            long now = s.now();
            // Uses seq++ (the old value), unlike next(); with seq at 3 the number ends in 5003.
            a.withdrawals.add(0, row("walletFlowUuid", UUID.randomUUID().toString(),
                    "walletFlowNo", "TX" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + String.format("%04d", 5000 + seq++),
                    "flowAmount", money(amt), "createTime", String.valueOf(now)));
            return StubServer.Reply.ok("提现申请已提交", "");
        });
        // withdrawal records between two dates (inclusive), newest first.
        s.on("/v3/agent/selectWithdrawalsResult", true, null, c -> {
            // Dates are year-month-day, and single-digit months and days are accepted; any other
            // form is refused.
            LocalDate from = date(c.p("startDate")), to = date(c.p("endDate"));
            if (from == null || to == null) {
                throw refuse(BAD_PARAM, "查询日期格式不正确");
            }
            List<Map<String, String>> rows = new ArrayList<>();
            for (LinkedHashMap<String, String> w : ag(c).withdrawals) {
                LocalDate d = Instant.ofEpochMilli(Long.parseLong(w.get("createTime"))).atZone(ZoneId.systemDefault()).toLocalDate();
                // Both ends are inclusive and compared as local dates; a start after the end gives
                // no rows.
                if (!d.isBefore(from) && !d.isAfter(to)) {
                    rows.add(w);
                }
            }
            return StubServer.Reply.ok("成功", page(rows, c, "pageNum", "list"));
        });
        // single-use typed tokens.
        s.on("/v3/getZdtToken", true, null, c -> {
            if (!TOKEN_TYPES.contains(c.p("tokenType"))) {
                throw refuse(BAD_PARAM, "令牌类型错误");
            }
            return StubServer.Reply.ok("成功", row("token", s.issueToken(c.p("tokenType"), c.session)));
        });
        // settlement-card pickers.
        s.on("/v3/bankType/bankTypeListAll", true, null, c -> {
            List<Map<String, String>> l = new ArrayList<>();
            for (Bank b : seed.banks) {
                l.add(row("typeCode", b.code, "typeName", b.name));
            }
            return StubServer.Reply.ok("成功", obj("bankList", l));
        });
        s.on("/v3/province/provinceListAll", true, null, c -> {
            List<Map<String, String>> l = new ArrayList<>();
            for (Province p : seed.areas) {
                l.add(row("provinceAreaCode", p.provinceCode, "provinceAreaName", p.provinceName));
            }
            return StubServer.Reply.ok("成功", obj("provinceList", l));
        });
        s.on("/v3/city/cityListAll", true, null, c -> {
            List<Map<String, String>> l = new ArrayList<>();
            // An unknown province gives an empty list, not a refusal.
            Province p = province(c.p("provinceAreaCode"));
            for (City ci : p == null ? Collections.<City>emptyList() : p.cities) {
                l.add(row("cityAreaCode", ci.cityCode, "cityAreaName", ci.cityName));
            }
            return StubServer.Reply.ok("成功", obj("cityList", l));
        });
        s.on("/v3/bankInfo/subBankList", true, null, c -> {
            List<Map<String, String>> l = new ArrayList<>();
            for (Branch b : seed.branches) {
                // The bankCode parameter is matched against the head bank code, not the branch
                // code.
                if (b.headCode.equals(c.p("bankCode")) && b.cityCode.equals(c.p("cityCode"))) {
                    l.add(row("bankName", b.name, "bankCode", b.bankCode, "bankChannelNo", b.bankChannelNo, "areaCode", b.cityCode));
                }
            }
            return StubServer.Reply.ok("成功", obj("bankSubList", l));
        });
        // bind the settlement card (token 16).
        s.on("/v3/wallet/addBankCard", true, "16", c -> {
            LinkedHashMap<String, String> card = new LinkedHashMap<>();
            // All eleven fields are required and stored trimmed; a successful call replaces any
            // card bound before.
            for (String k : new String[]{"bankName", "bankAccountNo", "bankAccountName", "bankProvince", "bankCity", "bankSubName",
                    "bankCode", "bankChannelNo", "bankArea", "bankAccountType", "bankCardType"}) {
                if (blank(c.p(k))) {
                    throw refuse(BAD_PARAM, "缺少参数：" + k);
                }
                card.put(k, c.p(k).trim());
            }
            if (!card.get("bankAccountNo").matches("\\d{12,19}")) {
                throw refuse(BAD_PARAM, "银行卡号格式不正确");
            }
            Branch b = branch(card.get("bankCode"));
            // The branch must exist and its channel number must match the one sent.
            if (b == null || !b.bankChannelNo.equals(card.get("bankChannelNo"))) {
                throw refuse(BAD_PARAM, "开户支行不存在");
            }
            ag(c).card = card;
            return StubServer.Reply.ok("绑卡成功", "");
        });
        // deposit refunds.
        s.on("/v3/agent/assistRefundAmount", true, null, c -> {
            List<Map<String, String>> l = new ArrayList<>();
            for (LinkedHashMap<String, String> r : ag(c).refunds) {
                // Matches refundStatus exactly; a blank status lists all.
                if (blank(c.p("refundStatus")) || r.get("refundStatus").equals(c.p("refundStatus"))) {
                    l.add(r);
                }
            }
            return StubServer.Reply.ok("成功", page(l, c, "page", "recordList"));
        });
        // merchant applications.
        s.on("/v3/appMerchant/appMerchantNewJoinAdd", true, "27", this::joinAdd);
        s.on("/v3/appMerchant/appMerchantNewJoinEdit", true, "29", this::joinEdit);
        s.on("/v3/appMerchant/appMerchantNewJoinDetail", true, null, c -> {
            // Looked up by userCode alone among the caller's applications.
            Map<String, String> app = application(c.agent(), c.p("userCode"));
            if (app == null) {
                throw refuse(REFUSED, "进件信息不存在");
            }
            Map<String, String> d = new LinkedHashMap<>();
            for (String f : DETAIL_FIELDS) {
                d.put(f, app.getOrDefault(f, ""));
            }
            Mcc p = parentMcc(app.get("mcc"));
            d.put("pMcc", p == null ? "" : p.mcc);
            d.put("pMccName", p == null ? "" : p.mccName);
            d.put("status", app.get("auditOperation"));
            // data is the time of the last edit, or the proposal time while the application has
            // never been edited.
            d.put("data", app.getOrDefault("data", app.get("proposerTime")));
            return StubServer.Reply.ok("成功", d);
        });
        s.on("/v3/appMerchant/appMerchantAuditList", true, null, c -> {
            List<Map<String, String>> l = new ArrayList<>();
            for (LinkedHashMap<String, String> a : ag(c).applications) {
                if (like(a.get("merchName"), c.p("merchName"))
                        && (blank(c.p("auditOperation")) || a.get("auditOperation").equals(c.p("auditOperation")))) {
                    l.add(row("userCode", a.get("userCode"), "merchName", a.get("merchName"), "mcc", a.get("mcc"),
                            "auditorName", a.get("auditorName"), "proposerTime", a.get("proposerTime"),
                            "auditorTime", a.get("auditorTime"), "auditOperation", a.get("auditOperation")));
                }
            }
            // Newest proposal first.
            l.sort((x, y) -> Long.compare(Long.parseLong(y.get("proposerTime")), Long.parseLong(x.get("proposerTime"))));
            return StubServer.Reply.ok("成功", page(l, c, "pageNo", "checkDto"));
        });
        s.on("/v3/appMerchant/appMerchantImgDownload", true, null, c -> {
            String path = c.p("imgPath");
            for (LinkedHashMap<String, String> a : ag(c).applications) {
                // Only paths named by one of the caller's applications are served, so another
                // agent's images are refused.
                if (!blank(path) && a.containsValue(path) && images.containsKey(path)) {
                    return StubServer.Reply.ok("成功", row("img", Base64.getEncoder().encodeToString(images.get(path))));
                }
            }
            throw refuse(REFUSED, "图片不存在");
        });
        // merchant pickers (bare arrays).
        s.on("/v3/appMerchant/appMccQuery", true, null, c -> {
            List<Map<String, String>> l = new ArrayList<>();
            for (Mcc m : seed.mcc) {
                l.add(row("mcc", m.mcc, "mccName", m.mccName));
            }
            return StubServer.Reply.ok("成功", l);
        });
        s.on("/v3/appMerchant/appSubMccQuery", true, null, c -> {
            List<Map<String, String>> l = new ArrayList<>();
            for (Mcc m : seed.mcc) {
                if (m.mcc.equals(c.p("pMcc"))) {
                    for (Mcc sub : m.subs) {
                        if (like(sub.mccName, c.p("mccName"))) {
                            l.add(row("mcc", sub.mcc, "mccName", sub.mccName));
                        }
                    }
                }
            }
            return StubServer.Reply.ok("成功", l);
        });
        s.on("/v3/appMerchant/appProvinceQuery", true, null, c -> {
            List<Map<String, String>> l = new ArrayList<>();
            for (Province p : seed.areas) {
                if (like(p.provinceName, c.p("provinceName"))) {
                    l.add(row("provinceCode", p.provinceCode, "provinceName", p.provinceName));
                }
            }
            return StubServer.Reply.ok("成功", l);
        });
        s.on("/v3/appMerchant/appCityQuery", true, null, c -> {
            List<Map<String, String>> l = new ArrayList<>();
            Province p = province(c.p("provinceCode"));
            for (City ci : p == null ? Collections.<City>emptyList() : p.cities) {
                if (like(ci.cityName, c.p("cityName"))) {
                    l.add(row("cityCode", ci.cityCode, "cityName", ci.cityName));
                }
            }
            return StubServer.Reply.ok("成功", l);
        });
        s.on("/v3/appMerchant/appCountyQuery", true, null, c -> {
            List<Map<String, String>> l = new ArrayList<>();
            City ci = city(c.p("cityCode"));
            // The app sends the name filter under the key "countyName " (with a trailing space).
            String name = c.has("countyName") ? c.p("countyName") : c.p("countyName ");
            for (County co : ci == null ? Collections.<County>emptyList() : ci.counties) {
                if (like(co.countyName, name)) {
                    l.add(row("countyCode", co.countyCode, "countyName", co.countyName));
                }
            }
            return StubServer.Reply.ok("成功", l);
        });
        s.on("/v3/appMerchant/appBankQuery", true, null, c -> {
            List<Map<String, String>> l = new ArrayList<>();
            for (Bank b : seed.banks) {
                if (like(b.name, c.p("bankName"))) {
                    l.add(row("bankCode", b.code, "bankName", b.name));
                }
            }
            return StubServer.Reply.ok("成功", l);
        });
        s.on("/v3/appMerchant/appSubBankQuery", true, null, c -> {
            List<Map<String, String>> l = new ArrayList<>();
            for (Branch b : seed.branches) {
                // typeCode is the head bank code; a blank province or city does not filter.
                if (b.headCode.equals(c.p("typeCode")) && (blank(c.p("provinceCode")) || b.provinceCode.equals(c.p("provinceCode")))
                        && (blank(c.p("cityCode")) || b.cityCode.equals(c.p("cityCode"))) && like(b.name, c.p("bankName"))) {
                    l.add(row("bankCode", b.bankCode, "bankName", b.name));
                }
            }
            return StubServer.Reply.ok("成功", l);
        });
        // sub-merchants and terminals.
        s.on("/v3/appTerminal/appTerminalApply", true, null, c -> {
            Agent a = ag(c);
            for (String k : new String[]{"contacts", "merchId", "termId", "tel", "addr"}) {
                if (blank(c.p(k))) {
                    throw refuse(REFUSED, "缺少参数：" + k);
                }
            }
            // Eleven digits after trimming.
            if (!c.p("tel").trim().matches("\\d{11}")) {
                throw refuse(REFUSED, "联系电话格式不正确");
            }
            Merchant m = merchant(a.loginName, c.p("merchId"));
            if (m == null) {
                throw refuse(REFUSED, "商户不存在");
            }
            LinkedHashMap<String, String> term = null;
            for (LinkedHashMap<String, String> t : a.terminalStock) {
                // When termId appears more than once, the last stock row wins.
                if (t.get("termId").equals(c.p("termId"))) {
                    term = t;
                }
            }
            if (term == null) {
                throw refuse(REFUSED, "终端不在库存中");
            }
            // Moves the terminal from stock to the front of the merchant's list with applyStatus
            // "0".
            a.terminalStock.remove(term);
            m.terminals.add(0, row("termId", term.get("termId"), "sn", term.get("sn"), "contacts", c.p("contacts"),
                    "tel", c.p("tel").trim(), "addr", c.p("addr"), "applyStatus", "0"));
            return StubServer.Reply.ok("申请成功", "");
        });
        s.on("/v3/appMerchant/appMerchantList", true, null, c -> {
            List<Map<String, String>> l = new ArrayList<>();
            for (Merchant m : ag(c).merchants) {
                // One search text is tried against both name and id; a blank one lists all
                // merchants.
                if (like(m.merchName, c.p("serchMerch")) || like(m.merchId, c.p("serchMerch"))) {
                    l.add(row("merchId", m.merchId, "merchName", m.merchName, "contacts", m.contacts, "mobile", m.mobile, "merchAddr", m.merchAddr));
                }
            }
            return StubServer.Reply.ok("成功", page(l, c, "pageNo", "recordList"));
        });
        s.on("/v3/appTerminal/appTerminalApplyList", true, null, c -> {
            List<Map<String, String>> l = new ArrayList<>();
            for (LinkedHashMap<String, String> t : ag(c).terminalStock) {
                if (like(t.get("termId"), c.p("serchTerm")) || like(t.get("sn"), c.p("serchTerm"))) {
                    l.add(t);
                }
            }
            return StubServer.Reply.ok("成功", page(l, c, "pageNo", "recordList"));
        });
        s.on("/v3/appTerminal/appTerminalDetailList", true, null, c -> {
            Merchant m = merchant(c.agent(), c.p("merchId"));
            if (m == null) {
                throw refuse(REFUSED, "商户不存在");
            }
            return StubServer.Reply.ok("成功", page(m.terminals, c, "pageNo", "recordList"));
        });
        // default fees.
        s.on("/v3/appMerchant/appMerchantJoinDefaultFee", true, null, c -> StubServer.Reply.ok("成功", seed.defaultFee));
        // feedback (token 32).
        s.on("/v3/advise/saveZdtFeedbackInformation", true, "32", c -> {
            if (blank(c.p("contactInformation"))) {
                throw refuse(BAD_PARAM, "联系方式不能为空");
            }
            // Counted in code points of the trimmed text, so a character outside the BMP counts
            // once; 10 to 500 inclusive.
            int len = c.p("feedbackMessage").trim().codePointCount(0, c.p("feedbackMessage").trim().length());
            if (len < 10 || len > 500) {
                throw refuse(BAD_PARAM, "反馈内容须为10至500个字");
            }
            int bytes = 0;
            if (!blank(c.p("fileBase64"))) {
                try {
                    // The MIME decoder accepts line breaks in the data; only the byte count is
                    // kept.
                    bytes = Base64.getMimeDecoder().decode(c.p("fileBase64")).length;
                } catch (IllegalArgumentException e) {
                    throw refuse(BAD_PARAM, "图片数据错误");
                }
            }
            feedback.add(row("loginName", c.agent(), "contactInformation", c.p("contactInformation"), "feedbackMessage",
                    c.p("feedbackMessage"), "clientSource", c.p("clientSource"), "fileType", c.p("fileType"),
                    "fileBytes", String.valueOf(bytes), "createTime", String.valueOf(s.now())));
            return StubServer.Reply.ok("提交成功", "");
        });
        // merchant registration QR code.
        s.on("/v3/posMerch/getRegisterUrl", true, null, c -> {
            LinkedHashMap<String, String> r = row("loginName", c.agent());
            // All thirteen fees are required and numeric, and the first bad one is named in the
            // refusal.
            for (String f : REG_FEES) {
                if (!numeric(c.p(f))) {
                    throw refuse(BAD_PARAM, "费率格式不正确：" + f);
                }
                r.put(f, c.p(f).trim());
            }
            String code = s.randomHex(6).toUpperCase();
            r.put("code", code);
            r.put("regUrl", s.url() + "/register?regCode=" + code);
            registrations.add(r);
            return StubServer.Reply.ok("成功", row("regUrl", r.get("regUrl")));
        });
        registerLoan(s);
    }

    private static LocalDate date(String s) {
        // Three dash-separated numbers; null, another count or an impossible date gives null.
        String[] p = s == null ? new String[0] : s.trim().split("-");
        try {
            return p.length == 3 ? LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ merchant applications

    private StubServer.Reply joinAdd(StubServer.Call c) throws StubServer.Refusal {
        // The whole row is checked and built before any state changes, so a refused submission
        // stores neither the application nor its images.
        Agent a = ag(c);
        String level = c.p("merchLevel");
        // Level "3" needs fewer fields and another image set (see complete).
        if (!Arrays.asList("1", "2", "3").contains(level)) {
            throw refuse(BAD_PARAM, "商户类型不正确");
        }
        LinkedHashMap<String, String> app = new LinkedHashMap<>();
        // Only FORM_FIELDS are taken, trimmed; other parameters are ignored.
        for (String f : FORM_FIELDS) {
            if (c.has(f)) {
                app.put(f, c.p(f).trim());
            }
        }
        app.put("gradeMerchLevel", level);
        if (blank(app.get("merchName"))) {
            // grade C sends no merchName: the short name stands for it
            app.put("merchName", app.get("merchPname"));
        }
        Map<String, String> paths = new LinkedHashMap<>();
        // The first application after load() gets U30000001.
        String userCode = "U" + (30000000 + Integer.parseInt(next()));
        LinkedHashMap<String, String> checked = complete(app, level, c.params.get("imgList"), userCode, paths, null);
        checked.put("userCode", userCode);
        // Read after complete(), which takes one number per image: a userCode from 1 with two
        // images leaves seq at 3, so the id is "5003".
        checked.put("id", String.valueOf(5000 + seq));
        checked.put("auditOperation", "0");
        checked.put("auditOpinion", "");
        checked.put("auditorName", "");
        checked.put("proposerTime", String.valueOf(server.now()));
        checked.put("auditorTime", "");
        commitImages(paths);
        // Newest first.
        a.applications.add(0, checked);
        return StubServer.Reply.ok("提交成功", "");
    }

    private StubServer.Reply joinEdit(StubServer.Call c) throws StubServer.Refusal {
        LinkedHashMap<String, String> old = null;
        // Both userCode and id must match, and only an application whose auditOperation is "2" can
        // be edited.
        for (LinkedHashMap<String, String> x : ag(c).applications) {
            if (x.get("userCode").equals(c.p("userCode")) && x.get("id").equals(c.p("id"))) {
                old = x;
            }
        }
        if (old == null || !"2".equals(old.get("auditOperation"))) {
            throw refuse(REFUSED, "进件信息不存在或不可修改");
        }
        // gradeMerchLevel may change the level; without it the old level stays.
        String level = c.has("gradeMerchLevel") ? c.p("gradeMerchLevel") : old.get("gradeMerchLevel");
        if (!Arrays.asList("1", "2", "3").contains(level)) {
            throw refuse(BAD_PARAM, "商户类型不正确");
        }
        // Works on a copy, so a refusal leaves the stored application untouched.
        LinkedHashMap<String, String> app = new LinkedHashMap<>(old);
        for (String f : FORM_FIELDS) {
            if (c.has(f)) {
                app.put(f, c.p(f).trim());
                if (f.endsWith("Code") || f.equals("mcc")) {
                    // a changed code gets its name from the seed unless the name is sent too
                    app.remove(f.equals("mcc") ? "mccName" : f.equals("bankCode") ? "bankName" : f.replace("Code", "Name"));
                }
            }
        }
        app.put("gradeMerchLevel", level);
        Map<String, String> paths = new LinkedHashMap<>();
        // Old image paths are already in the copy and count toward the required set; passing old
        // lets oriPath name them.
        LinkedHashMap<String, String> checked = complete(app, level, c.params.get("imgList"), old.get("userCode"), paths, old);
        checked.put("auditOperation", "0");
        checked.put("auditOpinion", "");
        checked.put("auditorName", "");
        checked.put("auditorTime", "");
        checked.put("data", String.valueOf(server.now()));
        commitImages(paths);
        // Updated in place, so the list position and any reference to the map stay valid.
        // proposerTime is kept, and images under replaced paths stay in the store.
        old.clear();
        old.putAll(checked);
        return StubServer.Reply.ok("修改成功", "");
    }

    /** Fills names from codes, stores images as paths (not yet committed), checks required fields, fees and images. */
    private LinkedHashMap<String, String> complete(LinkedHashMap<String, String> app, String level, JsonElement imgList,
                                                   String userCode, Map<String, String> paths, Map<String, String> old)
            throws StubServer.Refusal {
        // Checks run as required fields, accountType S or G, fees, region, mcc, bank, then images.
        // app is filled in place and returned.
        List<String> required = new ArrayList<>(REQUIRED_ALL);
        if (!"3".equals(level)) {
            required.addAll(REQUIRED_AB);
        }
        for (String f : required) {
            if (blank(app.get(f))) {
                throw refuse(BAD_PARAM, "缺少必填项：" + f);
            }
        }
        if (!Arrays.asList("S", "G").contains(app.get("accountType"))) {
            throw refuse(BAD_PARAM, "账户类型不正确");
        }
        for (String f : FEES) {
            if (!numeric(app.get(f))) {
                throw refuse(BAD_PARAM, "费率格式不正确：" + f);
            }
        }
        // Each code is looked up on its own, and the first failing group is reported.
        Province p = province(app.get("provinceCode"));
        City ci = city(app.get("cityCode"));
        County co = county(app.get("countyCode"));
        Mcc parent = parentMcc(app.get("mcc"));
        Branch b = branch(app.get("bankCode"));
        if (p == null || ci == null || co == null) {
            throw refuse(BAD_PARAM, "经营地区不正确");
        }
        if (parent == null) {
            throw refuse(BAD_PARAM, "经营类目不正确");
        }
        if (b == null) {
            throw refuse(BAD_PARAM, "开户银行不正确");
        }
        // putIfAbsent keeps a name the client sent; bank names always come from the seed.
        app.putIfAbsent("provinceName", p.provinceName);
        app.putIfAbsent("cityName", ci.cityName);
        app.putIfAbsent("countyName", co.countyName);
        for (Mcc sub : parent.subs) {
            if (sub.mcc.equals(app.get("mcc"))) {
                app.putIfAbsent("mccName", sub.mccName);
            }
        }
        app.put("bankName", b.name);
        app.put("accountBankName", b.name);
        if (imgList != null && imgList.isJsonArray()) {
            for (JsonElement e : (JsonArray) imgList) {
                JsonObject img = e.getAsJsonObject();
                // Any image fault refuses the whole call with BAD_PARAM.
                String type = img.has("imgType") ? img.get("imgType").getAsString() : "";
                String ori = img.has("oriPath") && !img.get("oriPath").isJsonNull() ? img.get("oriPath").getAsString() : "";
                byte[] bytes;
                try {
                    bytes = Base64.getMimeDecoder().decode(img.has("img") ? img.get("img").getAsString() : "");
                } catch (IllegalArgumentException x) {
                    throw refuse(BAD_PARAM, "图片数据错误");
                }
                if (!Arrays.asList("2", "3", "4", "5", "7", "9", "101", "102").contains(type) || bytes.length == 0) {
                    throw refuse(BAD_PARAM, "图片数据错误");
                }
                // An oriPath, when given, must be a value of the old application; on a new
                // application (old null) any oriPath is refused.
                if (!blank(ori) && (old == null || !old.containsValue(ori))) {
                    throw refuse(BAD_PARAM, "原图片路径不正确");
                }
                // E.g. /merchimg/U30000001/2-2.jpg, kept unique by the counter. A later image of
                // the same type replaces the earlier path.
                String path = "/merchimg/" + userCode + "/" + type + "-" + next() + ".jpg";
                // Held as Base64 until commitImages, so nothing is stored when a later check
                // fails.
                paths.put(path, Base64.getEncoder().encodeToString(bytes));
                app.put("imgPath" + type, path);
            }
        }
        // Level 3 needs images 2, 3, 4 and 5; the others need 2, 3, 4, 7, 101 and 102. Paths
        // already in app count.
        for (String t : "3".equals(level) ? new String[]{"2", "3", "4", "5"} : new String[]{"2", "3", "4", "7", "101", "102"}) {
            if (blank(app.get("imgPath" + t))) {
                throw refuse(BAD_PARAM, "缺少图片：" + t);
            }
        }
        return app;
    }

    private void commitImages(Map<String, String> paths) {
        for (Map.Entry<String, String> e : paths.entrySet()) {
            images.put(e.getKey(), Base64.getDecoder().decode(e.getValue()));
        }
    }

    // ------------------------------------------------------------------ loans, pay cards, pay password

    private void registerLoan(StubServer s) {
        s.on("/v3/loan/queryApplyLimitScheduleInfo", true, null, c ->
                StubServer.Reply.ok("成功", row("checkStatus", ag(c).loan.checkStatus, "remark", ag(c).loan.remark)));
        s.on("/v3/loan/applyLimitAdd", true, null, c -> {
            Loan l = ag(c).loan;
            // A new application is allowed only from checkStatus "0", or when the limit's
            // loanExpiryStatus is "1".
            if (!"0".equals(l.checkStatus) && !"1".equals(l.limit.get("loanExpiryStatus"))) {
                throw refuse(REFUSED, "已提交申请");
            }
            l.checkStatus = "1";
            l.remark = "";
            return StubServer.Reply.ok("申请已提交", "");
        });
        s.on("/v3/loan/queryLimitInfo", true, null, c -> StubServer.Reply.ok("成功", ag(c).loan.limit));
        s.on("/v3/loan/queryLoanContractList", true, null, c -> {
            List<Map<String, String>> l = new ArrayList<>();
            for (Contract k : ag(c).loan.contracts) {
                l.add(contractView(k));
            }
            return StubServer.Reply.ok("成功", l);
        });
        s.on("/v3/loan/queryRepayFlowList", true, null, c -> {
            // Sorted on a copy; stored flows keep insertion order.
            List<LinkedHashMap<String, String>> l = new ArrayList<>(contract(ag(c), c.p("loanContractNo")).flows);
            l.sort((x, y) -> Long.compare(Long.parseLong(y.get("repayFactTime")), Long.parseLong(x.get("repayFactTime"))));
            return StubServer.Reply.ok("成功", l);
        });
        s.on("/v3/loan/queryLatestRepayFlow", true, null, c -> {
            Contract k = contract(ag(c), c.p("loanContractNo"));
            // The first installment in stored order with anything unpaid; "" when all are paid.
            Installment i = due(k);
            return StubServer.Reply.ok("成功", i == null ? "" : row("loanContractNo", k.fields.get("loanContractNo"),
                    "repayFlowNo", i.repayFlowNo, "repayNotAmount", money(i.unpaid()), "repayPrinAmount", i.repayPrinAmount,
                    "repayInterestAmount", i.repayInterestAmount, "periodsNum", i.periodsNum));
        });
        s.on("/v3/loan/consumeLoan", true, null, c -> {
            // Only format and existence are checked here. Password, card and amount are judged by
            // settle() at the first result query, so a wrong password still yields an orderNo.
            if (amount(c.p("transAmt")) == null || blank(c.p("cardId")) || blank(c.p("payPassword")) || blank(c.p("repayFlowNo"))) {
                throw refuse(BAD_PARAM, "还款参数不正确");
            }
            // The contract number comes as repayContractNo here.
            Contract k = contract(ag(c), c.p("repayContractNo"));
            if (installment(k, c.p("repayFlowNo")) == null) {
                throw refuse(REFUSED, "还款计划不存在");
            }
            String orderNo = "LO" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(s.now())) + next();
            orders.put(orderNo, row("loginName", c.agent(), "transAmt", c.p("transAmt").trim(), "repayContractNo",
                    c.p("repayContractNo"), "repayFlowNo", c.p("repayFlowNo"), "cardId", c.p("cardId"), "payPassword", c.p("payPassword")));
            return StubServer.Reply.ok("成功", row("orderNo", orderNo));
        });
        s.on("/v3/loan/consumeLoanResult", true, null, c -> {
            Map<String, String> o = orders.get(c.p("orderNo"));
            // An unknown order, or one of another agent, is reported as status "X" inside a
            // success answer.
            if (o == null || !o.get("loginName").equals(c.agent())) {
                return StubServer.Reply.ok("成功", row("transStatus", "X", "transMsg", "订单不存在"));
            }
            // Settled once; later queries repeat the stored outcome, so a repayment is not applied
            // twice.
            if (!o.containsKey("transStatus")) {
                settle(ag(c), o);
            }
            return StubServer.Reply.ok("成功", row("transStatus", o.get("transStatus"), "transMsg", o.get("transMsg")));
        });
        s.on("/v7/ocbGlx/qziSjnAulStatus", true, null, c ->
                StubServer.Reply.ok("成功", row("settingStatus", blank(ag(c).loan.payPassword) ? "0" : "1")));
        s.on("/v3/payPwd/payPwdSms", true, null, c -> {
            // Type "0" serves payPwdSet and "1" payPwdReset; the code is checked against the same
            // type.
            if (!Arrays.asList("0", "1").contains(c.p("smsType"))) {
                throw refuse(BAD_PARAM, "短信类型不正确");
            }
            s.issueSms(c.session, c.p("smsType"));
            return StubServer.Reply.ok("验证码已发送", "");
        });
        s.on("/v7/ocbGlx/qziSjnAul", true, null, c -> setPayPassword(c, "0"));
        s.on("/v3/payPwd/payPwdReset", true, null, c -> setPayPassword(c, "1"));
        s.on("/v3/payPwd/payPwdEdit", true, null, c -> {
            Loan l = ag(c).loan;
            // Refused while no password is set, and when the old one does not match.
            if (blank(l.payPassword) || !l.payPassword.equals(c.p("origPayPassword"))) {
                throw refuse(REFUSED, "原支付密码错误");
            }
            if (!c.p("payPassword").matches("\\d{6}")) {
                throw refuse(REFUSED, "支付密码须为6位数字");
            }
            l.payPassword = c.p("payPassword");
            return StubServer.Reply.ok("修改成功", "");
        });
        s.on("/v3/bankCard/listBankCard", true, null, c -> StubServer.Reply.ok("成功", ag(c).loan.payCards));
        s.on("/v3/bankCard/bankCardUntie", true, null, c -> {
            for (LinkedHashMap<String, String> card : ag(c).loan.payCards) {
                if (card.get("cardId").equals(c.p("cardId"))) {
                    // Returning right after remove keeps the loop from going on over the changed
                    // list.
                    ag(c).loan.payCards.remove(card);
                    return StubServer.Reply.ok("解绑成功", "");
                }
            }
            throw refuse(REFUSED, "银行卡不存在");
        });
        s.on("/v3/bankCard/addBankCard", true, null, c -> {
            String no = c.p("bankAccountNo");
            if (no == null || !no.matches("\\d{12,19}")) {
                throw refuse(BAD_PARAM, "银行卡号格式不正确");
            }
            if (blank(c.p("bankAccountName")) || blank(c.p("bankName"))) {
                throw refuse(BAD_PARAM, "持卡人姓名和开户银行不能为空");
            }
            // Duplicates are found only among cards added here, since seeded cards have no full
            // number in payCardNumbers.
            for (LinkedHashMap<String, String> card : ag(c).loan.payCards) {
                if (no.equals(payCardNumbers.get(card.get("cardId")))) {
                    throw refuse(REFUSED, "该银行卡已添加");
                }
            }
            String cardId = "PN" + next();
            payCardNumbers.put(cardId, no);
            // The mask keeps the first and last four digits: 1234567890123456 gives 1234 **** ****
            // 3456.
            ag(c).loan.payCards.add(row("cardId", cardId, "bankName", c.p("bankName").trim(),
                    "bankAccountNoMask", no.substring(0, 4) + " **** **** " + no.substring(no.length() - 4)));
            return StubServer.Reply.ok("添加成功", "");
        });
    }

    private StubServer.Reply setPayPassword(StubServer.Call c, String smsType) throws StubServer.Refusal {
        // The format is checked first, so a malformed password is refused before consumeSms sees
        // the code.
        if (!c.p("payPassword").matches("\\d{6}")) {
            throw refuse(BAD_PARAM, "支付密码须为6位数字");
        }
        if (!server.consumeSms(c.session, smsType, c.p("verifyCode").trim())) {
            throw refuse(REFUSED, "验证码错误或已失效");
        }
        // Set and reset both overwrite any existing password.
        ag(c).loan.payPassword = c.p("payPassword");
        return StubServer.Reply.ok("设置成功", "");
    }

    private static Installment due(Contract k) {
        for (Installment i : k.installments) {
            if (i.unpaid().signum() > 0) {
                return i;
            }
        }
        return null;
    }

    private static Installment installment(Contract k, String repayFlowNo) {
        for (Installment i : k.installments) {
            if (i.repayFlowNo.equals(repayFlowNo)) {
                return i;
            }
        }
        return null;
    }

    private LinkedHashMap<String, String> contractView(Contract k) {
        LinkedHashMap<String, String> v = new LinkedHashMap<>(k.fields);
        // Installments with 75.00, 0.00 and 105.00 unpaid give repayNotAmount "180.00" and
        // repayNotCount "2".
        BigDecimal not = BigDecimal.ZERO;
        int count = 0;
        for (Installment i : k.installments) {
            if (i.unpaid().signum() > 0) {
                not = not.add(i.unpaid());
                count++;
            }
        }
        v.put("repayNotAmount", money(not));
        v.put("repayNotCount", String.valueOf(count));
        v.put("createTime", String.valueOf(k.createTime));
        for (String f : new String[]{"contractReqPath", "contractViewPath", "guaranteeContractReqPath", "guaranteeContractViewPath"}) {
            // Relative paths get the server URL; file() serves them by their relative form.
            if (v.get(f).startsWith("/")) {
                v.put(f, server.url() + v.get(f));
            }
        }
        return v;
    }

    /** Decides a repayment order once: "4" with a reason, or "2" and the repayment applied. */
    private void settle(Agent a, Map<String, String> o) throws StubServer.Refusal {
        Contract k = contract(a, o.get("repayContractNo"));
        Installment i = installment(k, o.get("repayFlowNo"));
        BigDecimal amt = new BigDecimal(o.get("transAmt"));
        boolean card = false;
        // The card must still be bound when the result is first queried, not just when the order
        // was made.
        for (LinkedHashMap<String, String> c : a.loan.payCards) {
            card |= c.get("cardId").equals(o.get("cardId"));
        }
        // The first failing check wins: no password, wrong password, unknown card, then amount
        // above the unpaid sum.
        String fail = blank(a.loan.payPassword) ? "未设置支付密码" : !a.loan.payPassword.equals(o.get("payPassword")) ? "支付密码错误"
                : !card ? "银行卡不存在" : amt.compareTo(i.unpaid()) > 0 ? "还款金额大于未还金额" : null;
        if (fail != null) {
            o.put("transStatus", "4");
            o.put("transMsg", fail);
            return;
        }
        // A partial amount is allowed and adds to paidAmount.
        i.paidAmount = money(new BigDecimal(i.paidAmount).add(amt));
        k.flows.add(row("repayFactTime", String.valueOf(server.now()), "repayVoucherNo", "V" + o.get("repayFlowNo") + "-" + next(),
                "repayFlowNo", i.repayFlowNo, "repayWay", "2"));
        // Status "5" once no installment has anything unpaid.
        if (due(k) == null) {
            k.fields.put("contractUniqueStatus", "5");
        }
        o.put("transStatus", "2");
        o.put("transMsg", "支付成功");
    }
}
