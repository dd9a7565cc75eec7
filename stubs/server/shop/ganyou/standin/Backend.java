/* Stand-in of the shop's backend server: a local HTTPS server (okhttp mockwebserver behind the JVM's
   https proxy settings) answering every path the app calls, on any of its hosts, from its in-memory State.
   Bodies are GYBean messages wrapped in BaseRsp {status 200 | 400, msg, data}; /api/* and /softupdate answer JSON. */
package shop.ganyou.standin;

import static shop.ganyou.standin.State.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;
import shop.ganyou.bean.GYBean.*;

public final class Backend extends Dispatcher {
    static final String[] HOSTS = {"app1.mall.example", "app1.shop.example", "app1.member.example",
            "app1.paymall.example", "app1.store.example", "api.mall.example", "api.shop.example"};
    private static Backend instance;

    interface Handler { Object handle(byte[] body) throws Exception; }

    private final Map<String, Handler> handlers = new HashMap<>();
    private State state = new State();
    private MockWebServer server;

    /** Starts the stand-in once and points the JVM's https proxy and default trust at it. */
    public static synchronized Backend start() throws Exception {
        if (instance != null) return instance;
        HeldCertificate.Builder cb = new HeldCertificate.Builder().commonName("stand-in");
        for (String h : HOSTS) cb.addSubjectAlternativeName(h);
        HeldCertificate cert = cb.build();
        Backend b = new Backend();
        b.server = new MockWebServer();
        b.server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), true);
        b.server.setDispatcher(b);
        b.server.start(InetAddress.getLoopbackAddress(), 0);
        MockWebServer images = new MockWebServer(); // the image host (plain http, IUrlConstant.BASE_IMAGE_URL)
        images.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) { return b.image(r.getRequestLine().split(" ")[1]); }
        });
        images.start(InetAddress.getLoopbackAddress(), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(images.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(b.server.getPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(cert.certificate()).build().sslSocketFactory());
        return instance = b;
    }

    public synchronized void reset() { state = new State(); }

    /** A file of the image host: a stored photo, or a member's referral QR code (qrcode/recommand/ACCID.png) that holds the registration link with that referee. */
    synchronized MockResponse image(String url) {
        byte[] photo = state.photos.get(url.replaceFirst("^(\\w+://[^/]+)?/", ""));
        if (photo != null) return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(photo));
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(".*/qrcode/recommand/(\\w+)\\.png").matcher(url);
        if (!m.matches() || !state.accounts.containsKey(m.group(1))) return new MockResponse().setResponseCode(404);
        try {
            com.google.zxing.common.BitMatrix q = new com.google.zxing.qrcode.QRCodeWriter().encode(
                    "https://app1.mall.example/register.html?refereeid=" + m.group(1), com.google.zxing.BarcodeFormat.QR_CODE, 400, 400);
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(400, 400, java.awt.image.BufferedImage.TYPE_BYTE_GRAY);
            for (int y = 0; y < 400; y++) for (int x = 0; x < 400; x++) img.setRGB(x, y, q.get(x, y) ? 0xff000000 : 0xffffffff);
            Buffer png = new Buffer();
            javax.imageio.ImageIO.write(img, "png", png.outputStream());
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(png);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    public synchronized State state() { return state; }

    /** The last SMS code "sent" to a mobile, as its owner would read it on the phone. */
    public synchronized String smsCode(String mobile) { return state.sms.get(mobile); }

    /** The account (without secrets) with this mobile or accid, or null. */
    public synchronized SysAccount account(String mobileOrAccid) {
        SysAccount.Builder a = state.accounts.containsKey(mobileOrAccid) ? state.accounts.get(mobileOrAccid)
                : state.byMobile(mobileOrAccid);
        return a == null ? null : view(a);
    }

    /** The provider's notice that it collected a bill it opened: only then is the bill paid. */
    public synchronized void providerPaid(String billno) {
        Payment p = state.payments.get(billno);
        if (p == null || p.provider == null || p.paid) throw fail("订单不存在或未发起支付");
        p.paid = true;
        String date = now();
        if (p.mall != null) {
            SysAccount.Builder a = state.account(p.mall.getMaccid());
            if (p.mall.getPaysilver() > 0) state.move(a, false, -p.mall.getPaysilver(), 1, "商城订单" + billno);
            p.mall.setStatus(1).setPaydate(date);
            return;
        }
        BusPayOrder o = p.order;
        SysAccount.Builder a = state.account(o.getAccid());
        if (o.getOrderType() == 1) { // member verification: 50 per month
            SysMember.Builder m = a.getMemberBuilder().setStatus(1);
            Calendar c = Calendar.getInstance();
            try {
                if (m.getValidto().length() > 0) {
                    Date to = new SimpleDateFormat("yyyy-MM-dd").parse(m.getValidto());
                    if (to.after(c.getTime())) c.setTime(to);
                }
            } catch (Exception ignored) { }
            c.add(Calendar.MONTH, (int) Math.round(o.getMoney() / 50));
            m.setValidto(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
            if (m.getRefereeid().isEmpty()) m.setRefereeid(o.getRefereeid());
        } else if (o.getOrderType() == 2) { // recharge
            state.move(a, true, o.getNum(), 6, "充值" + billno);
            of(state.recharges, a.getAccid()).add(0, BusRec.newBuilder().setRecdate(date).setNum(o.getNum())
                    .setName(o.getName()).setMoney(o.getMoney()).setCounterfee(o.getCounterfee()).build());
        } else { // a merchant's bill
            for (BusShopbill.Builder b : state.shopBills) if (b.getBillno().equals(billno)) b.setStatus(1);
            if (o.getType() == 3 || o.getType() == 5) state.move(a, false, -o.getNum(), 1, state.shop(o.getSaccid()).getShortname());
            if (o.getType() == 4) state.move(a, true, o.getNum(), 2, state.shop(o.getSaccid()).getShortname());
        }
    }

    // ---- transport ----

    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public MockResponse dispatch(RecordedRequest r) {
        if ("CONNECT".equals(r.getMethod())) return peek();
        String path = r.getPath() == null ? "" : r.getPath().split("\\?")[0];
        byte[] body = r.getBody().readByteArray();
        MockResponse res = new MockResponse().setResponseCode(200);
        synchronized (this) { // the platform's current version, served at its download URL
            if (path.equals(java.net.URI.create(state.plat.getGyygdurl()).getPath())) return res.setHeader("Content-Type",
                    "application/vnd.android.package-archive").setBody(new Buffer().write(apk(state.plat.getGyygandroidver())));
        }
        Handler h = handlers.get(path);
        if (h == null) return res.setResponseCode(404);
        synchronized (this) {
            Object out;
            int status = 200;
            try {
                out = h.handle(body);
            } catch (Fail f) {
                status = 400;
                out = f.getMessage();
            } catch (InvalidProtocolBufferException | ClassCastException | NullPointerException e) {
                status = 400;
                out = "请求数据格式错误";
            } catch (Exception e) {
                return res.setResponseCode(500);
            }
            if (path.startsWith("/api/") || path.startsWith("/softupdate/")) {
                return res.setHeader("Content-Type", "application/json;charset=UTF-8")
                        .setBody(status == 200 ? (String) out : json(false, null, (String) out));
            }
            if (path.equals("/xieyi.html")) return res.setHeader("Content-Type", "text/html;charset=UTF-8").setBody((String) out);
            BaseRsp.Builder rsp = BaseRsp.newBuilder().setStatus(status).setMsg(status == 400 ? (String) out : "成功");
            if (status == 200 && out != null) rsp.setData(((Message) out).toByteString());
            if (status == 200 && path.equals("/app/account/memberlogin")) {
                String sid = Long.toHexString(RANDOM.nextLong());
                state.sessions.add(sid);
                res.addHeader("Set-Cookie", "JSESSIONID=" + sid + "; Path=/; HttpOnly");
            }
            if (path.equals("/app/account/checkSession")) {
                String c = String.valueOf(r.getHeader("Cookie"));
                boolean in = c.startsWith("JSESSIONID=") && state.sessions.contains(c.substring(11));
                rsp = BaseRsp.newBuilder().setStatus(in ? 200 : 400).setMsg(in ? "成功" : "未登录");
            }
            return res.setHeader("Content-Type", "application/octet-stream")
                    .setBody(new Buffer().write(rsp.build().toByteArray()));
        }
    }

    private void on(String path, Handler h) { handlers.put(path, h); }

    private static SysAccount acc(byte[] b) throws InvalidProtocolBufferException { return SysAccount.parseFrom(b); }

    private static ReportSearchBean search(byte[] b) throws InvalidProtocolBufferException { return ReportSearchBean.parseFrom(b); }

    private static ReturnList.Builder counts(ReturnList.Builder l, Object... v) {
        for (Object o : v) l.addImagePaths(o instanceof Double ? String.valueOf(r2((Double) o)) : String.valueOf(o));
        return l;
    }

    private static String json(boolean ok, Object value, String message) {
        JSONObject j = new JSONObject().fluentPut("returnStatus", ok).fluentPut("message", message);
        return j.fluentPut("value", value == null ? null : JSON.toJSONString(value)).toJSONString();
    }

    /** An APK (a zip) of the given version: its assets/version names it. */
    private static byte[] apk(String version) {
        // The package holds only assets/version, enough for the app to read the version back,
        // whereas an installable Android APK must also carry an AndroidManifest.xml and be signed,
        // so Android's installer would refuse this one.
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(o)) {
            z.putNextEntry(new java.util.zip.ZipEntry("assets/version"));
            z.write(version.getBytes(StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return o.toByteArray();
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double x = (lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        return Math.hypot(x, lat2 - lat1);
    }

    private Backend() {
        // ---- account ----
        on("/app/account/memberlogin", b -> {
            SysAccount in = acc(b);
            SysAccount.Builder a = state.byMobile(in.getMobile());
            if (a == null || !a.getLoginpw().equals(in.getLoginpw())) throw fail("手机号或密码错误");
            return view(a);
        });
        on("/app/account/modloginpwflag", b -> {
            if (state.account(acc(b).getAccid()).getLoginpw().equals(state.initialPw)) throw fail("您的登录密码为初始密码，请先修改登录密码");
            return null;
        });
        on("/app/account/modpaypwflag", b -> {
            if (state.account(acc(b).getAccid()).getPaypw().equals(state.initialPw)) throw fail("您的支付密码为初始密码，请先修改支付密码");
            return null;
        });
        on("/app/account/checkSession", b -> null);
        on("/app/account/smsverificacode", b -> {
            SmsBean in = SmsBean.parseFrom(b);
            if (state.byMobile(in.getMobile()) != null) throw fail("该手机号已注册");
            state.sendCode(in.getMobile());
            return null;
        });
        on("/app/account/verificationcode", b -> {
            SmsBean in = SmsBean.parseFrom(b);
            if (state.byMobile(in.getMobile()) == null) throw fail("该手机号未注册");
            state.sendCode(in.getMobile());
            return null;
        });
        on("/app/account/verificacode", b -> {
            SmsBean in = SmsBean.parseFrom(b);
            state.checkCode(in.getMobile(), in.getCode());
            return null;
        });
        on("/app/account/memberappregister", b -> {
            SysAccount in = acc(b);
            if (state.byMobile(in.getMobile()) != null) throw fail("该手机号已注册");
            state.checkCode(in.getMobile(), in.getCode());
            if (in.getLoginpw().isEmpty() || in.getPaypw().isEmpty()) throw fail("密码不能为空");
            if (in.getName().isEmpty()) throw fail("请输入姓名");
            String ref = in.getRefereeid();
            if (!ref.isEmpty() && !state.accounts.containsKey(ref)) {
                SysAccount.Builder r = state.byMobile(ref);
                if (r == null) throw fail("推荐人不存在");
                ref = r.getAccid();
            }
            int max = 100000;
            for (String id : state.accounts.keySet()) if (id.matches("\\d+")) max = Math.max(max, Integer.parseInt(id));
            String accid = String.valueOf(max + 1);
            SysAccount.Builder a = SysAccount.newBuilder().setAccid(accid).setMobile(in.getMobile())
                    .setLoginpw(in.getLoginpw()).setPaypw(in.getPaypw()).setName(in.getName()).setSex(in.getSex())
                    .setRefereeid(ref).setToaccid(accid);
            a.getMemberBuilder().setAccid(accid).setName(in.getName()).setSex(in.getSex()).setRefereeid(ref).setCreatedate(now());
            state.accounts.put(accid, a);
            state.sms.remove(in.getMobile());
            return null;
        });
        for (String kind : new String[]{"retrievepw", "retrievepaypw"}) {
            on("/app/account/" + kind, b -> {
                UpdatePwdBean in = UpdatePwdBean.parseFrom(b);
                SysAccount.Builder a = state.byMobile(in.getMobile());
                if (a == null) throw fail("该手机号未注册");
                state.checkCode(in.getMobile(), in.getCode());
                if (in.getPw().isEmpty() || !in.getPw().equals(in.getConfirmpw())) throw fail("两次密码输入不一致");
                if (kind.equals("retrievepw")) a.setLoginpw(in.getPw()); else a.setPaypw(in.getPw());
                state.sms.remove(in.getMobile());
                return null;
            });
        }
        for (String kind : new String[]{"updateloginpw", "updatepaypw"}) {
            on("/app/account/" + kind, b -> {
                UpdatePwdBean in = UpdatePwdBean.parseFrom(b);
                SysAccount.Builder a = state.account(in.getAccid());
                boolean login = kind.equals("updateloginpw");
                if (!(login ? a.getLoginpw() : a.getPaypw()).equals(in.getSourcepw())) throw fail("原密码错误");
                if (in.getPw().isEmpty() || !in.getPw().equals(in.getConfirmpw())) throw fail("两次新密码输入不一致");
                if (in.getPw().equals(in.getSourcepw())) throw fail("新密码不能和旧密码相同");
                if (login) a.setLoginpw(in.getPw()); else a.setPaypw(in.getPw());
                return null;
            });
        }
        on("/app/account/updatemobile", b -> {
            SysAccount in = acc(b);
            SysAccount.Builder a = state.account(in.getAccid());
            if (state.byMobile(in.getMobile()) != null) throw fail("该手机号已注册");
            state.checkCode(in.getMobile(), in.getCode());
            a.setMobile(in.getMobile());
            state.sms.remove(in.getMobile());
            return null;
        });
        on("/app/account/findaccinfo", b -> view(state.account(acc(b).getAccid())));
        on("/app/account/updatememberinfo", b -> {
            for (AccountProperty p : ReturnList.parseFrom(b).getAccountPropertysList()) {
                SysAccount.Builder a = state.account(p.getAccid());
                SysMember.Builder m = a.getMemberBuilder();
                String v = p.getValue().trim();
                if (v.isEmpty()) throw fail("内容不能为空");
                switch (p.getPropertyName()) {
                    case "nick": m.setNick(v); break;
                    case "name": m.setName(v); a.setName(v); break;
                    case "idc":
                        if (!v.matches("\\d{17}[\\dXx]|\\d{15}")) throw fail("身份证号码格式不正确");
                        m.setIdc(v);
                        break;
                    case "address": m.setAddress(v); break;
                    case "sex":
                        if (!v.matches("[01]")) throw fail("性别不正确");
                        m.setSex(Integer.parseInt(v));
                        a.setSex(m.getSex());
                        break;
                    default: throw fail("不能修改该项资料");
                }
            }
            return null;
        });
        on("/app/account/uploadmemberphoto", b -> {
            UploadImageBean in = UploadImageBean.parseFrom(b);
            SysAccount.Builder a = state.account(in.getAccid());
            if (in.getImagesCount() == 0 || in.getImages(0).getImages().isEmpty()) throw fail("请选择图片");
            String path = "photo/" + a.getAccid() + "/" + state.next() + ".png";
            state.photos.put(path, in.getImages(0).getImages().toByteArray());
            a.getMemberBuilder().setPhoto(path);
            return null;
        });
        on("/app/account/appinfoupload", b -> {
            SysAccount in = acc(b);
            state.account(in.getAccid());
            state.clientIds.put(in.getAccid(), in.getMobileid());
            return null;
        });
        on("/app/account/hideorder", b -> {
            HideBillBean in = HideBillBean.parseFrom(b);
            String who = in.getMaccid();
            boolean ok = false;
            switch (in.getBilltype()) {
                case "1":
                    for (BusBill.Builder o : state.orders) {
                        ok |= o.getId() == in.getBillid() && o.getMaccid().equals(who) && (o.getStatus() == 4 || o.getStatus() == 5);
                    }
                    break;
                case "2":
                    for (BusShopbill.Builder o : state.shopBills) {
                        ok |= o.getId() == in.getBillid() && o.getMaccid().equals(who) && o.getStatus() == 1;
                    }
                    break;
                case "3":
                    for (BusDonation d : state.donations) {
                        ok |= d.getId() == in.getBillid() && (d.getGiveaccid().equals(who) || d.getRecaccid().equals(who));
                    }
                    break;
            }
            if (!ok) throw fail("记录不存在或不能隐藏");
            state.hidden.add(who + "/" + in.getBilltype() + "/" + in.getBillid());
            return null;
        });

        // ---- bank cards ----
        on("/app/bank/list", b -> {
            String accid = state.account(acc(b).getAccid()).getAccid();
            return ReturnList.newBuilder().addAllSysBanks(of(state.banks, accid)).build();
        });
        on("/app/bank/typelist", b -> ReturnList.newBuilder().addAllSysBankTypes(state.bankTypes).build());
        on("/app/bank/add", b -> {
            SysBank in = SysBank.parseFrom(b);
            state.account(in.getAccid());
            if (!in.getCardno().matches("\\d{12,19}")) throw fail("银行卡号格式不正确");
            if (in.getBank().isEmpty()) throw fail("请选择银行卡类型");
            List<SysBank> cards = of(state.banks, in.getAccid());
            for (SysBank c : cards) if (c.getCardno().equals(in.getCardno())) throw fail("该银行卡已添加");
            cards.add(in);
            state.defaultCard.putIfAbsent(in.getAccid(), in.getCardno());
            return null;
        });
        on("/app/bank/del", b -> {
            SysBank in = SysBank.parseFrom(b);
            if (!of(state.banks, in.getAccid()).removeIf(c -> c.getCardno().equals(in.getCardno()))) throw fail("银行卡不存在");
            if (in.getCardno().equals(state.defaultCard.get(in.getAccid()))) state.defaultCard.remove(in.getAccid());
            return null;
        });
        on("/app/bank/setdefault", b -> {
            SysBank in = SysBank.parseFrom(b);
            if (of(state.banks, in.getAccid()).stream().noneMatch(c -> c.getCardno().equals(in.getCardno()))) throw fail("银行卡不存在");
            state.defaultCard.put(in.getAccid(), in.getCardno());
            return null;
        });
        on("/app/bank/finddefalut", b -> {
            String accid = state.account(acc(b).getAccid()).getAccid();
            for (SysBank c : of(state.banks, accid)) if (c.getCardno().equals(state.defaultCard.get(accid))) return c;
            return SysBank.getDefaultInstance();
        });

        // ---- QR codes ----
        on("/app/qrcode/payment", b -> ReturnList.newBuilder()
                .addImagePaths("GYPAY:" + state.account(acc(b).getAccid()).getAccid() + ":" + System.currentTimeMillis()).build());
        on("/app/qrcode/recommand", b -> ReturnList.newBuilder()
                .addImagePaths("qrcode/recommand/" + state.account(acc(b).getAccid()).getAccid() + ".png").build());
        on("/app/qrcode/colcodeverification", b -> {
            ReturnList in = ReturnList.parseFrom(b);
            String text = in.getImagePathsCount() > 0 ? in.getImagePaths(0).trim() : "";
            String id = text.substring(Math.max(text.lastIndexOf(':'), Math.max(text.lastIndexOf('/'), text.lastIndexOf('='))) + 1);
            for (SysShop s : state.shops) {
                if (s.getAccid().equals(id)) return SysAccount.newBuilder().setAccid(s.getAccid()).setName(s.getShortname()).setShop(s).build();
            }
            throw fail("无效的收款码");
        });

        // ---- money: payOrder, exchange, withdraw, donation, paying a merchant with gold ----
        on("/app/pay/payOrder", b -> {
            BusPayOrder in = BusPayOrder.parseFrom(b);
            SysAccount.Builder a = state.account(in.getAccid());
            if (in.getMoney() <= 0) throw fail("支付金额必须大于0");
            BusPayOrder.Builder o = in.toBuilder().setName(a.getMember().getName());
            String prefix;
            switch (in.getOrderType()) {
                case 1:
                    if (!in.getRefereeid().isEmpty() && (!state.accounts.containsKey(in.getRefereeid()) || in.getRefereeid().equals(a.getAccid()))) {
                        throw fail("推荐人不存在");
                    }
                    prefix = "RZ";
                    break;
                case 2:
                    if (in.getMoney() < 100) throw fail("单笔充值最少100");
                    o.setNum(in.getMoney());
                    prefix = "CZ";
                    break;
                case 4:
                    SysShop s = state.shop(in.getSaccid());
                    if ((in.getType() == 3 || in.getType() == 5) && in.getNum() > a.getSilverleft()) throw fail("银豆余额不足");
                    prefix = "XF";
                    String no = state.billno(prefix);
                    o.setBillno(no);
                    state.shopBills.add(0, BusShopbill.newBuilder().setId(state.next()).setStatus(0).setBillno(no)
                            .setSname(s.getShortname()).setSlogo(s.getLogo()).setCreatedate(now())
                            .setPaycash(in.getMoney()).setMaccid(a.getAccid()).setSaccid(s.getAccid()));
                    break;
                default: throw fail("订单类型不正确");
            }
            if (o.getBillno().isEmpty()) o.setBillno(state.billno(prefix));
            Payment p = new Payment();
            p.order = o.build();
            state.payments.put(o.getBillno(), p);
            return o.build();
        });
        on("/app/pay/exchange", b -> {
            BusExchg in = BusExchg.parseFrom(b);
            SysAccount.Builder a = state.account(in.getAccid());
            checkPay(a, in.getPaypw());
            double fee = 1, silver = r2((in.getUsegold() - fee) * 4);
            if (silver <= 0) throw fail("兑换金豆数量必须大于1颗");
            if (in.getUsegold() > a.getGoldleft()) throw fail("金豆余额不足");
            state.move(a, true, -in.getUsegold(), 10, "兑换银豆");
            state.move(a, false, silver, 7, "金豆兑换");
            of(state.exchanges, a.getAccid()).add(0, in.toBuilder().clearPaypw().setName(a.getMember().getName())
                    .setCounterfee(fee).setChgsilver(silver).setChgdate(now()).build());
            return null;
        });
        on("/app/pay/withdrawcash", b -> {
            BusWcash in = BusWcash.parseFrom(b);
            SysAccount.Builder a = state.account(in.getAccid());
            SysBank card = null;
            for (SysBank c : of(state.banks, a.getAccid())) if (c.getCardno().equals(in.getCardno())) card = c;
            if (card == null) throw fail("请选择提现银行卡");
            if (in.getNum() < 100 || in.getNum() % 100 != 0) throw fail("提现金豆数额必须为100的整数倍");
            if (in.getNum() > a.getGoldleft()) throw fail("金豆余额不足");
            state.checkCode(a.getMobile(), in.getCode());
            checkPay(a, in.getPaypw());
            state.move(a, true, -in.getNum(), 9, "提现至" + card.getBank());
            double fee = 5;
            of(state.withdrawals, a.getAccid()).add(0, in.toBuilder().clearPaypw().clearCode().setName(a.getMember().getName())
                    .setBname(card.getName()).setBank(card.getBank()).setCounterfee(fee).setTax(0)
                    .setPaymoney(r2(in.getNum() * 0.8 - fee)).setApplydate(now()).setStatus(1).build());
            state.sms.remove(a.getMobile());
            return null;
        });
        on("/app/pay/donation", b -> {
            BusDonation in = BusDonation.parseFrom(b);
            SysAccount.Builder give = state.account(in.getGiveaccid()), rec = state.account(in.getRecaccid());
            if (give == rec) throw fail("不能转赠给自己");
            if (in.getType() != 1 && in.getType() != 2) throw fail("转赠类型不正确");
            if (in.getNum() <= 0) throw fail("转赠数量必须大于0");
            state.checkCode(give.getMobile(), in.getCode());
            checkPay(give, in.getPaypw());
            boolean gold = in.getType() == 1;
            state.move(give, gold, -in.getNum(), gold ? 8 : 6, "转赠给" + rec.getMember().getName());
            state.move(rec, gold, in.getNum(), gold ? 7 : 5, give.getMember().getName() + "转赠");
            state.donations.add(0, in.toBuilder().clearPaypw().clearCode().clearMobile().setId(state.next())
                    .setGivename(give.getMember().getName()).setRecname(rec.getMember().getName()).setGdate(now()).build());
            state.sms.remove(give.getMobile());
            return null;
        });
        on("/app/order/callbackbusshopbillforgold", b -> {
            BusShopbill in = BusShopbill.parseFrom(b);
            SysAccount.Builder a = state.account(in.getMaccid());
            SysShop s = state.shop(in.getSaccid());
            if (in.getPaygold() <= 0) throw fail("请输入支付金额");
            checkPay(a, in.getPaypw());
            state.move(a, true, -in.getPaygold(), 1, s.getShortname());
            state.shopBills.add(0, BusShopbill.newBuilder().setId(state.next()).setStatus(1).setBillno(state.billno("XF"))
                    .setSname(s.getShortname()).setSlogo(s.getLogo()).setCreatedate(now()).setPaygold(in.getPaygold())
                    .setMaccid(a.getAccid()).setSaccid(s.getAccid()));
            return null;
        });
        on("/app/order/busshoporder", b -> {
            BusShopbill in = BusShopbill.parseFrom(b);
            SysShop s = state.shop(in.getSaccid());
            BusShopbill.Builder bill = BusShopbill.newBuilder().setId(state.next()).setStatus(0).setBillno(state.billno("XF"))
                    .setSname(s.getShortname()).setSlogo(s.getLogo()).setCreatedate(now()).setPaycash(in.getPaycash())
                    .setMaccid(state.account(in.getMaccid()).getAccid()).setSaccid(s.getAccid());
            state.shopBills.add(0, bill);
            return bill.build();
        });

        // ---- mall orders ----
        on("/app/order/busorder", b -> {
            BusBill in = BusBill.parseFrom(b);
            SysAccount.Builder a = state.account(in.getMaccid());
            BusPickuparea pick = null;
            for (BusPickuparea p : state.pickups) if (p.getAddr().equals(in.getRecaddr())) pick = p;
            if (pick == null) throw fail("请选择取货地址");
            BusBill.Builder o = in.toBuilder().clearDetails().setId(state.next()).setBillno(state.billno("SC"))
                    .setStatus(0).setType(0).setSname("商城订单").setCreatedate(now()).setRecmobile(a.getMobile());
            double cash = 0, silver = 0, cost = 0;
            for (BusShopCar.Builder c : state.cart) {
                if (!c.getAccid().equals(a.getAccid())) continue;
                cash += c.getCashprice() * c.getBuynum();
                silver += c.getSilverprice() * c.getBuynum();
                cost += c.getCostprice() * c.getBuynum();
                o.addDetails(BusBilldetail.newBuilder().setBuynu(c.getBuynum()).setCashprice(c.getCashprice())
                        .setSilverprice(c.getSilverprice()).setGlogo(c.getGlogo()).setGname(c.getGname()));
            }
            if (o.getDetailsCount() == 0) throw fail("购物车中没有商品");
            double paySilver = r2(Math.min(silver, a.getSilverleft()));
            o.setTotalfee(r2(cash + silver)).setLowcash(r2(cost)).setPaysilver(paySilver).setPaycash(r2(cash + silver - paySilver));
            state.cart.removeIf(c -> c.getAccid().equals(a.getAccid()));
            state.orders.add(0, o);
            Payment p = new Payment();
            p.mall = o;
            state.payments.put(o.getBillno(), p);
            return o.build();
        });
        on("/app/order/orderdetail", b -> order(BusBill.parseFrom(b)).build());
        on("/app/order/cancelorder", b -> {
            BusBill.Builder o = order(BusBill.parseFrom(b));
            if (o.getStatus() != 0) throw fail("该订单不能取消");
            o.setStatus(5);
            return null;
        });
        on("/app/order/applyrefund", b -> {
            BusBill.Builder o = order(BusBill.parseFrom(b));
            if (o.getStatus() < 1 || o.getStatus() > 3) throw fail("该订单不能申请退款");
            o.setStatus(6);
            return null;
        });
        for (String kind : new String[]{"applybarter", "returngoods"}) {
            on("/app/order/" + kind, b -> {
                BusBilldetail in = BusBilldetail.parseFrom(b);
                for (BusBill.Builder o : state.orders) {
                    for (BusBilldetail.Builder d : o.getDetailsBuilderList()) {
                        if (o.getStatus() == 4 && d.build().equals(in)) {
                            d.setStatus(kind.equals("applybarter") ? 1 : 2);
                            return null;
                        }
                    }
                }
                throw fail("该商品不能申请" + (kind.equals("applybarter") ? "换货" : "退货"));
            });
        }

        // ---- reports (start = page index, end = page size) ----
        on("/app/report/consumorder", b -> {
            ReportSearchBean in = search(b);
            String who = state.account(in.getAccid()).getAccid();
            ReturnList.Builder l = ReturnList.newBuilder();
            Predicate<Integer> st = s -> in.getStatus() < 0 || s == in.getStatus();
            if (in.getType() == 2) {
                List<BusShopbill> all = new ArrayList<>();
                for (BusShopbill.Builder o : state.shopBills) {
                    if (o.getMaccid().equals(who) && st.test(o.getStatus()) && !state.isHidden(who, "2", o.getId())) all.add(o.build());
                }
                return counts(l.addAllBusShopBills(page(all, in.getStart(), in.getEnd())), all.size()).build();
            }
            List<BusBill> all = new ArrayList<>();
            for (BusBill.Builder o : state.orders) {
                if (o.getMaccid().equals(who) && st.test(o.getStatus()) && !state.isHidden(who, "1", o.getId())) all.add(o.build());
            }
            return counts(l.addAllBusBills(page(all, in.getStart(), in.getEnd())), all.size()).build();
        });
        for (String kind : new String[]{"golddetail", "silverdetail"}) {
            on("/app/report/" + kind, b -> {
                ReportSearchBean in = search(b);
                SysAccount.Builder a = state.account(in.getAccid());
                boolean gold = kind.equals("golddetail");
                List<SysGoldbean> all = new ArrayList<>();
                double gained = 0;
                for (SysGoldbean g : of(gold ? state.goldLog : state.silverLog, a.getAccid())) {
                    if (g.getNum() > 0) gained += g.getNum();
                    if (in.getType() == 0 || g.getType() == in.getType()) all.add(g);
                }
                ReturnList.Builder l = counts(ReturnList.newBuilder(), gold ? a.getGoldleft() : a.getSilverleft(), gained);
                for (SysGoldbean g : page(all, in.getStart(), in.getEnd())) {
                    if (gold) l.addGoldDetails(g); else l.addSilverDetails(SysSilverbean.parseFrom(g.toByteArray()));
                }
                return l.build();
            });
        }
        on("/app/report/recommandmembers", b -> {
            ReportSearchBean in = search(b);
            String who = state.account(in.getAccid()).getAccid();
            List<SysAccount> all = new ArrayList<>();
            for (SysAccount.Builder a : state.accounts.values()) if (a.getMember().getRefereeid().equals(who)) all.add(view(a));
            return counts(ReturnList.newBuilder().addAllAccounts(page(all, in.getStart(), in.getEnd())), all.size()).build();
        });
        on("/app/report/recharge", b -> {
            ReportSearchBean in = search(b);
            List<BusRec> all = of(state.recharges, state.account(in.getAccid()).getAccid());
            return counts(ReturnList.newBuilder().addAllBusRecs(page(all, in.getStart(), in.getEnd())), all.size()).build();
        });
        on("/app/report/wcash", b -> {
            ReportSearchBean in = search(b);
            List<BusWcash> all = new ArrayList<>();
            double paid = 0;
            for (BusWcash w : of(state.withdrawals, state.account(in.getAccid()).getAccid())) {
                if (in.getStatus() == 0 || w.getStatus() == in.getStatus()) all.add(w);
                if (w.getStatus() == 3) paid += w.getPaymoney();
            }
            return counts(ReturnList.newBuilder().addAllBusWcashs(page(all, in.getStart(), in.getEnd())), all.size(), paid).build();
        });
        on("/app/report/exchange", b -> {
            ReportSearchBean in = search(b);
            List<BusExchg> all = of(state.exchanges, state.account(in.getAccid()).getAccid());
            return counts(ReturnList.newBuilder().addAllBusExchgs(page(all, in.getStart(), in.getEnd())), all.size()).build();
        });
        on("/app/report/donation", b -> {
            ReportSearchBean in = search(b);
            String who = state.account(in.getAccid()).getAccid();
            double[] sums = new double[4]; // given gold, given silver, got gold, got silver
            List<BusDonation> all = new ArrayList<>();
            for (BusDonation d : state.donations) {
                boolean gave = d.getGiveaccid().equals(who), got = d.getRecaccid().equals(who);
                if (!gave && !got) continue;
                sums[(gave ? 0 : 2) + (d.getType() == 1 ? 0 : 1)] += d.getNum();
                if (!state.isHidden(who, "3", d.getId())) all.add(d); // amounts stay positive: the list writes its own sign
            }
            return counts(ReturnList.newBuilder().addAllBusDonations(page(all, in.getStart(), in.getEnd())),
                    sums[0], sums[1], sums[2], sums[3]).build();
        });
        on("/app/report/collect", b -> {
            ReportSearchBean in = search(b);
            String who = state.account(in.getAccid()).getAccid();
            List<BusCollect> all = new ArrayList<>();
            int shops = 0;
            for (BusCollect c : state.collects) {
                if (!c.getAccid().equals(who)) continue;
                all.add(c);
                if (c.getType() == 1) shops++;
            }
            return counts(ReturnList.newBuilder().addAllCollects(page(all, in.getStart(), in.getEnd())), shops, all.size() - shops).build();
        });

        // ---- merchants ----
        on("/app/shop/classa", b -> ReturnList.newBuilder().addAllShopTypes(state.shopTypes).build());
        on("/app/shop/shoplist", b -> {
            Page in = Page.parseFrom(b);
            String[] kw = in.getKeyWord().split("______", 2);
            String key = kw[0].trim();
            double lat = 0, lng = 0;
            if (kw.length > 1 && kw[1].contains("|")) {
                lat = Double.parseDouble(kw[1].split("\\|")[0]);
                lng = Double.parseDouble(kw[1].split("\\|")[1]);
            }
            String typeName = null;
            for (ShopType t : state.shopTypes) if (t.getCode().equals(in.getClassA())) typeName = t.getName();
            List<SysShop> all = new ArrayList<>();
            for (SysShop s : state.shops) {
                if (!in.getClassA().isEmpty() && !s.getBtypename().equals(typeName)) continue;
                if (!in.getCity().isEmpty() && !s.getAddr().contains(in.getCity())) continue;
                if (!key.isEmpty() && !(s.getFullname() + s.getShortname() + s.getAddr()).contains(key)) continue;
                all.add(withCustomers(s).build());
            }
            if (lat != 0 || lng != 0) {
                final double la = lat, ln = lng;
                all.sort(Comparator.comparingDouble(s -> distance(la, ln, s.getLatitude(), s.getLongitude())));
            }
            return ReturnList.newBuilder().addAllSysShops(page(all, in.getPage(), in.getPageSize())).build();
        });
        on("/app/shop/detail", b -> {
            SysShop in = SysShop.parseFrom(b);
            return withCustomers(state.shop(in.getAccid())).setOptAccid(in.getOptAccid())
                    .setCollectStatus(state.collected(in.getOptAccid(), 1, in.getAccid()) ? 1 : 0).build();
        });
        on("/app/shop/collect", b -> {
            BusCollect in = BusCollect.parseFrom(b);
            state.account(in.getAccid());
            if (state.collected(in.getAccid(), in.getType(), in.getObjid())) throw fail("已收藏");
            BusCollect.Builder c = in.toBuilder().setId(state.next());
            if (in.getType() == 1) {
                SysShop s = state.shop(in.getObjid());
                c.setName(s.getFullname()).setLogo(s.getLogo());
            } else if (in.getType() == 2) {
                StoGoods g = state.goods(in.getObjid());
                c.setName(g.getFullname()).setLogo(g.getGlogo()).setCashprice(g.getCashprice()).setSilverprice(g.getSilverprice());
            } else {
                throw fail("收藏类型不正确");
            }
            state.collects.add(0, c.build());
            return null;
        });
        on("/app/shop/cancelcollect", b -> {
            BusCollect in = BusCollect.parseFrom(b);
            if (!state.collects.removeIf(c -> c.getAccid().equals(in.getAccid()) && c.getType() == in.getType()
                    && c.getObjid().equals(in.getObjid()))) throw fail("未收藏");
            return null;
        });
        on("/app/shop/shopaddrs", b -> {
            BusPickuparea in = BusPickuparea.parseFrom(b);
            List<BusPickuparea> all = new ArrayList<>(state.pickups);
            all.sort(Comparator.comparingDouble(p -> distance(in.getLatitude(), in.getLongitude(), p.getLatitude(), p.getLongitude())));
            return ReturnList.newBuilder().addAllPickupareas(all).build();
        });

        // ---- mall catalogue and cart ----
        on("/app/bus/classA", b -> {
            ReturnList.Builder l = ReturnList.newBuilder();
            for (StoGcate c : state.cates) l.addStoGcates(c.toBuilder().clearStoGcates());
            return l.build();
        });
        on("/app/bus/classlist", b -> ReturnList.newBuilder().addAllStoGcates(state.cates).build());
        on("/app/bus/goodslist", b -> {
            Page in = Page.parseFrom(b);
            String key = in.getKeyWord().trim();
            List<StoGoods> all = new ArrayList<>();
            for (StoGoods g : state.goods) {
                if (!state.goodsCate.get(g.getCode()).startsWith(in.getClassA())) continue;
                if (!key.isEmpty() && !(g.getFullname() + g.getSubname()).contains(key)) continue;
                all.add(g.toBuilder().setTotalsales(sales(g.getCode())).build());
            }
            return ReturnList.newBuilder().addAllStoGoods(page(all, in.getPage(), in.getPageSize())).build();
        });
        on("/app/bus/detail", b -> {
            StoGoods in = StoGoods.parseFrom(b);
            StoGoods g = state.goods(in.getCode());
            // the product is the one its id names, when an id is sent (a collections row sends only the code)
            for (StoGoods x : state.goods) if (in.getId() != 0 && x.getId() == in.getId()) g = x;
            return g.toBuilder().setOptAccid(in.getOptAccid()).setTotalsales(sales(g.getCode()))
                    .setCollectStatus(state.collected(in.getOptAccid(), 2, g.getCode()) ? 1 : 0).build();
        });
        on("/app/shopcar/add", b -> {
            BusShopCar in = BusShopCar.parseFrom(b);
            state.account(in.getAccid());
            StoGoods g = state.goods(in.getGcode());
            if (in.getBuynum() < 1) throw fail("购买数量至少为1");
            if (g.getColorsCount() > 0 && g.getColorsList().stream().noneMatch(c -> c.getColorcode().equals(in.getColorcode()))) throw fail("请选择颜色");
            if (g.getSizesCount() > 0 && g.getSizesList().stream().noneMatch(s -> s.getSizecode().equals(in.getSizecode()))) throw fail("请选择尺码");
            for (BusShopCar.Builder c : state.cart) {
                if (c.getAccid().equals(in.getAccid()) && c.getGcode().equals(in.getGcode())
                        && c.getColorcode().equals(in.getColorcode()) && c.getSizecode().equals(in.getSizecode())) {
                    c.setBuynum(c.getBuynum() + in.getBuynum());
                    return null;
                }
            }
            state.cart.add(in.toBuilder().setId(state.next()).setGname(g.getFullname()).setGlogo(g.getGlogo())
                    .setCashprice(g.getCashprice()).setSilverprice(g.getSilverprice()).setCostprice(g.getCostprice()));
            return null;
        });
        on("/app/shopcar/list", b -> {
            String who = state.account(acc(b).getAccid()).getAccid();
            ReturnList.Builder l = ReturnList.newBuilder();
            for (BusShopCar.Builder c : state.cart) if (c.getAccid().equals(who)) l.addBusShopCars(c);
            return l.build();
        });
        on("/app/shopcar/update", b -> {
            BusShopCar in = BusShopCar.parseFrom(b);
            if (in.getBuynum() < 1) throw fail("购买数量至少为1");
            cartLine(in).setBuynum(in.getBuynum());
            return null;
        });
        on("/app/shopcar/del", b -> {
            state.cart.remove(cartLine(BusShopCar.parseFrom(b)));
            return null;
        });

        // ---- platform ----
        on("/app/suggest/platinfo", b -> state.plat);
        on("/app/suggest/add", b -> {
            AdminSuggest in = AdminSuggest.parseFrom(b);
            state.account(in.getAccid());
            if (in.getContent().trim().isEmpty()) throw fail("请输入反馈内容");
            state.feedback.add(in);
            return null;
        });
        on("/softupdate/member.html", b -> new JSONObject().fluentPut("versionCode", state.versionCode).toJSONString());

        on("/xieyi.html", b -> "<html><meta charset=\"utf-8\"><title>聚惠会员注册协议</title><body><h3>聚惠会员注册协议</h3>"
                + "<p>客服电话：" + state.plat.getCstel() + "</p></body></html>");

        // ---- payment providers: open a provider order for a bill, report it paid once the provider has said so ----
        for (String provider : new String[]{"alipay", "wxpay"}) {
            on("/api/" + provider + (provider.equals("alipay") ? "/alipayForApp" : "/wxPayForApp"), b -> {
                JSONObject in = JSON.parseObject(new String(b, StandardCharsets.UTF_8));
                String no = in.getString("orderNo");
                Payment p = no == null ? null : state.payments.get(no);
                if (p == null) return json(false, null, "订单不存在");
                if (p.paid) return json(false, null, "订单已支付");
                if (p.mall != null && p.mall.getStatus() != 0) return json(false, null, "订单状态不能支付");
                if (Math.abs(r2(in.getDoubleValue("amount")) - p.due()) > 0.001) return json(false, null, "支付金额与订单金额不符");
                p.provider = provider;
                if (provider.equals("alipay")) {
                    // The order string has a fixed app_id and no sign or sign_type, whereas an
                    // Alipay app-payment order string must carry a signature made with the
                    // merchant's key over its parameters.
                    String info = "app_id=stand-in&method=alipay.trade.app.pay&biz_content="
                            + new JSONObject().fluentPut("out_trade_no", no).fluentPut("total_amount", p.due())
                            .fluentPut("subject", in.getString("subject")).fluentPut("body", in.getString("body"))
                            + "&timestamp=" + now();
                    return json(true, new JSONObject().fluentPut("orderNo", no).fluentPut("orderInfo", info), "成功");
                }
                String nonce = Long.toHexString(RANDOM.nextLong());
                // The sign here is the uppercase MD5 of the bill number and nonce alone, and
                // partnerid is fixed, whereas WeChat Pay's app payment signs all of these fields,
                // sorted by name, together with the merchant's API key.
                JSONObject woi = new JSONObject().fluentPut("appid", state.wxAppId).fluentPut("partnerid", "stand-in")
                        .fluentPut("prepayid", "wx" + no).fluentPut("package", "Sign=WXPay").fluentPut("noncestr", nonce)
                        .fluentPut("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .fluentPut("sign", md5(no + nonce).toUpperCase());
                return json(true, new JSONObject().fluentPut("woi", woi).fluentPut("out_trade_no", no), "成功");
            });
            on("/api/" + provider + "/queryOrder", b -> {
                String no = JSON.parseObject(new String(b, StandardCharsets.UTF_8)).getString("orderNo");
                Payment p = no == null ? null : state.payments.get(no);
                if (p == null || !provider.equals(p.provider)) return json(false, null, "订单不存在");
                return json(p.paid, null, p.paid ? "支付成功" : "订单未支付");
            });
        }
    }

    private SysShop.Builder withCustomers(SysShop s) {
        Set<String> who = new HashSet<>();
        for (BusShopbill.Builder b : state.shopBills) if (b.getSaccid().equals(s.getAccid()) && b.getStatus() == 1) who.add(b.getMaccid());
        return s.toBuilder().setCusnum(who.size());
    }

    private int sales(String code) {
        int n = 0;
        for (BusBill.Builder o : state.orders) {
            if (o.getStatus() == 0 || o.getStatus() == 5) continue;
            for (BusBilldetail d : o.getDetailsList()) if (d.getGname().equals(state.goods(code).getFullname())) n += d.getBuynu();
        }
        return n;
    }

    private BusBill.Builder order(BusBill in) {
        for (BusBill.Builder o : state.orders) {
            if ((o.getId() == in.getId() || o.getBillno().equals(in.getBillno())) && o.getMaccid().equals(in.getMaccid())) return o;
        }
        throw fail("订单不存在");
    }

    private BusShopCar.Builder cartLine(BusShopCar in) {
        for (BusShopCar.Builder c : state.cart) if (c.getId() == in.getId() && c.getAccid().equals(in.getAccid())) return c;
        throw fail("购物车中没有该商品");
    }
}
