/* Stand-in of the shop's backend server: its state, held in memory, with the catalogue and seeded
   members loaded from the classpath resource seed.json. Passwords are kept as MD5 hex, as the app sends them. */
package shop.ganyou.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Supplier;

import shop.ganyou.bean.GYBean.*;

public final class State {
    /** A 400 answer: its message is shown to the user. */
    public static final class Fail extends RuntimeException {
        Fail(String msg) { super(msg); }
    }

    /** A bill to be paid through a provider: a payOrder order, or a mall order. */
    public static final class Payment {
        public BusPayOrder order;
        public BusBill.Builder mall;
        public String provider;
        public boolean paid;
        double due() { return r2(mall != null ? mall.getPaycash() : order.getMoney()); }
    }

    static final SecureRandom RANDOM = new SecureRandom();

    // members and what they did
    public final Map<String, SysAccount.Builder> accounts = new LinkedHashMap<>();
    public final Map<String, String> sms = new HashMap<>();
    public final Map<String, List<SysBank>> banks = new HashMap<>();
    public final Map<String, String> defaultCard = new HashMap<>();
    public final List<BusShopCar.Builder> cart = new ArrayList<>();
    public final List<BusBill.Builder> orders = new ArrayList<>();
    public final List<BusShopbill.Builder> shopBills = new ArrayList<>();
    public final Map<String, Payment> payments = new LinkedHashMap<>();
    public final List<BusCollect> collects = new ArrayList<>();
    public final Map<String, List<SysGoldbean>> goldLog = new HashMap<>(), silverLog = new HashMap<>();
    public final Map<String, List<BusRec>> recharges = new HashMap<>();
    public final Map<String, List<BusWcash>> withdrawals = new HashMap<>();
    public final Map<String, List<BusExchg>> exchanges = new HashMap<>();
    public final List<BusDonation> donations = new ArrayList<>();
    public final Set<String> hidden = new HashSet<>();
    public final List<AdminSuggest> feedback = new ArrayList<>();
    public final Map<String, byte[]> photos = new LinkedHashMap<>();
    public final Map<String, String> clientIds = new HashMap<>();
    public final Set<String> sessions = new HashSet<>();
    int seq = 1;

    // catalogue
    public AdminPlatInfo plat;
    public int versionCode;
    String wxAppId, initialPw;
    final List<ShopType> shopTypes;
    public final List<SysShop> shops;
    final List<StoGcate> cates;
    public final List<StoGoods> goods;
    public final Map<String, String> goodsCate = new HashMap<>();
    final List<BusPickuparea> pickups;
    final List<SysBankType> bankTypes;

    State() {
        JSONObject s;
        try (InputStream in = State.class.getClassLoader().getResourceAsStream("seed.json")) {
            s = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
        initialPw = md5(s.getString("initialPassword"));
        versionCode = s.getIntValue("versionCode");
        wxAppId = s.getString("wxAppId");
        plat = fill(AdminPlatInfo.newBuilder(), s.getJSONObject("platInfo")).build();
        bankTypes = list(s, "bankTypes", SysBankType::newBuilder);
        shopTypes = list(s, "shopTypes", ShopType::newBuilder);
        shops = list(s, "shops", SysShop::newBuilder);
        cates = list(s, "goodsCategories", StoGcate::newBuilder);
        goods = list(s, "goods", StoGoods::newBuilder);
        for (Object g : s.getJSONArray("goods")) {
            goodsCate.put(((JSONObject) g).getString("code"), ((JSONObject) g).getString("cate"));
        }
        pickups = list(s, "pickups", BusPickuparea::newBuilder);
        for (Object o : s.getJSONArray("members")) {
            JSONObject m = (JSONObject) o;
            SysAccount.Builder a = SysAccount.newBuilder().setAccid(m.getString("accid")).setMobile(m.getString("mobile"))
                    .setLoginpw(md5(m.getString("password"))).setPaypw(md5(m.getString("paypw")))
                    .setName(m.getString("name")).setSex(m.getIntValue("sex")).setToaccid(m.getString("accid"))
                    .setGoldleft(m.getDoubleValue("gold")).setSilverleft(m.getDoubleValue("silver"));
            a.getMemberBuilder().setAccid(a.getAccid()).setName(a.getName()).setSex(a.getSex())
                    .setStatus(m.getIntValue("status")).setValidto(Objects.toString(m.getString("validto"), ""))
                    .setCreatedate(now());
            accounts.put(a.getAccid(), a);
        }
    }

    // ---- seed reading: JSON objects named as the proto fields ----

    @SuppressWarnings("unchecked")
    static <T extends Message> List<T> list(JSONObject s, String key, Supplier<? extends Message.Builder> b) {
        List<T> out = new ArrayList<>();
        for (Object o : s.getJSONArray(key)) out.add((T) fill(b.get(), (JSONObject) o).build());
        return out;
    }

    static <B extends Message.Builder> B fill(B b, JSONObject j) {
        for (FieldDescriptor f : b.getDescriptorForType().getFields()) {
            Object v = j.get(f.getName());
            if (v == null) continue;
            if (f.isRepeated()) {
                for (Object e : (JSONArray) v) b.addRepeatedField(f, value(b, f, e));
            } else {
                b.setField(f, value(b, f, v));
            }
        }
        return b;
    }

    static Object value(Message.Builder b, FieldDescriptor f, Object v) {
        switch (f.getJavaType()) {
            case MESSAGE: return fill(b.newBuilderForField(f), (JSONObject) v).build();
            case INT: return ((Number) v).intValue();
            case DOUBLE: return ((Number) v).doubleValue();
            default: return String.valueOf(v);
        }
    }

    // ---- helpers the handlers share ----

    static Fail fail(String msg) { return new Fail(msg); }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static double r2(double v) { return Math.round(v * 100) / 100.0; }

    static <T> List<T> of(Map<String, List<T>> m, String k) { return m.computeIfAbsent(k, x -> new ArrayList<>()); }

    static <T> List<T> page(List<T> all, int page, int size) {
        size = size > 0 ? size : 40;
        int from = Math.min(all.size(), Math.max(page, 0) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    int next() { return seq++; }

    String billno(String prefix) { return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (1000 + next()); }

    SysAccount.Builder account(String accid) {
        SysAccount.Builder a = accounts.get(accid);
        if (a == null) throw fail("会员不存在");
        return a;
    }

    SysAccount.Builder byMobile(String mobile) {
        for (SysAccount.Builder a : accounts.values()) if (a.getMobile().equals(mobile)) return a;
        return null;
    }

    /** What the app may see of an account: everything but the secrets. */
    static SysAccount view(SysAccount.Builder a) {
        return a.clone().clearLoginpw().clearPaypw().clearCode().build();
    }

    String sendCode(String mobile) {
        if (!mobile.matches("1\\d{10}")) throw fail("请输入正确的手机号码");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        sms.put(mobile, code);
        return code;
    }

    void checkCode(String mobile, String code) {
        String sent = sms.get(mobile);
        if (sent == null) throw fail("请先获取验证码");
        if (!sent.equals(code)) throw fail("验证码错误");
    }

    static void checkPay(SysAccount.Builder a, String paypw) {
        if (!a.getPaypw().equals(paypw)) throw fail("支付密码错误");
    }

    /** Adds delta beans to a balance and writes the ledger line. Gold ledger types index IConstant.CONSUMER_GLOD_TYPES, silver ones CONSUMER_SILVER_TYPES. */
    void move(SysAccount.Builder a, boolean gold, double delta, int type, String from) {
        double left = r2((gold ? a.getGoldleft() : a.getSilverleft()) + delta);
        if (left < 0) throw fail(gold ? "金豆余额不足" : "银豆余额不足");
        if (gold) a.setGoldleft(left); else a.setSilverleft(left);
        of(gold ? goldLog : silverLog, a.getAccid()).add(0, SysGoldbean.newBuilder().setChgtime(now())
                .setComefrom(from).setType(type).setNum(r2(delta)).setAccleft(left).build());
    }

    SysShop shop(String accid) {
        for (SysShop s : shops) if (s.getAccid().equals(accid)) return s;
        throw fail("商家不存在");
    }

    StoGoods goods(String code) {
        for (StoGoods g : goods) if (g.getCode().equals(code)) return g;
        throw fail("商品不存在");
    }

    boolean collected(String accid, int type, String objid) {
        for (BusCollect c : collects) {
            if (c.getAccid().equals(accid) && c.getType() == type && c.getObjid().equals(objid)) return true;
        }
        return false;
    }

    boolean isHidden(String accid, String type, int id) { return hidden.contains(accid + "/" + type + "/" + id); }
}
