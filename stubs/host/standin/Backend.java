// Stands in for the backend server the SDK talks to (POST /bleinterface/ble/sdk/nfc/<endpoint>): accounts, bindings, orders, SM2 certificates.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.DSAEncoding;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.bouncycastle.util.encoders.Hex;

public class Backend {
    static final String PREFIX = "/bleinterface/ble/sdk/nfc/";
    static final byte[] IV = Hex.decode("92F326B9F1DDB7F55BB29460E4AD27DA");
    static final X9ECParameters X9 = GMNamedCurves.getByName("sm2p256v1");
    static final ECDomainParameters DOMAIN = new ECDomainParameters(X9.getCurve(), X9.getG(), X9.getN(), X9.getH());
    static final AlgorithmIdentifier SM3_WITH_SM2 = new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);
    static final SecureRandom RANDOM = new SecureRandom();
    // Params each endpoint must carry non-empty; timestamp and signature are checked for all.
    static final Map<String, String[]> REQUIRED = new HashMap<>();

    static {
        REQUIRED.put("clientLogin", new String[]{"userName", "passWord"});
        REQUIRED.put("getConfigValue", new String[]{"phoneNumber"});
        REQUIRED.put("getBleKeyByName", new String[]{"phoneNumber", "bleName"});
        REQUIRED.put("activeCardApp", new String[]{"appId", "phoneNumber", "random"});
        REQUIRED.put("activeCardAppCallBack", new String[]{"appId", "phoneNumber"});
        REQUIRED.put("saveUuidPhoneNumber", new String[]{"phoneNumber", "iccId", "applicationId", "appId"});
        REQUIRED.put("verifyUuidPhoneNumber", new String[]{"phoneNumber", "iccId"});
        REQUIRED.put("getCertStatus", new String[]{"phoneNumber", "algorithmType"});
        REQUIRED.put("getOrderInfo", new String[]{"phoneNumber", "isReNew"});
        REQUIRED.put("getDataToBeSigned", new String[]{"publicKey", "orderId"});
        REQUIRED.put("applyCer", new String[]{"phoneNumber", "signatureData", "orderId"});
        REQUIRED.put("downloadCer", new String[]{"phoneNumber", "orderId"});
        REQUIRED.put("noticeCertStatus", new String[]{"phoneNumber", "orderId", "certStatus"});
        REQUIRED.put("getUserInfo", new String[]{"phoneNumber", "algorithmType"});
        REQUIRED.put("verifySign", new String[]{"mobile", "userName", "signCert", "srcData", "signData"});
        REQUIRED.put("getPinCodeState", new String[]{"phoneNumber"});
        REQUIRED.put("changePinCodeState", new String[]{"phoneNumber", "pinCodeState"});
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Binding {
        String appId, applicationId, iccId, bleName;
    }

    // NEW -> TBS (data to be signed handed out) -> ISSUED -> DOWNLOADED -> WRITTEN
    static class Order {
        final String id, phone;
        String state = "NEW", publicKey, data;
        Certificate cert;

        Order(String id, String phone) {
            this.id = id;
            this.phone = phone;
        }
    }

    public final JsonObject config;
    private final AsymmetricCipherKeyPair transport = generateKeyPair();
    private final AsymmetricCipherKeyPair ca = generateKeyPair();
    private final HttpServer server;
    private final Map<String, String> activation = new HashMap<>();
    private final Map<String, Binding> bindings = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Certificate> certificates = new HashMap<>();
    private final Map<String, String> pinCodeStates = new HashMap<>();
    private int orderCount;

    private Backend() throws Exception {
        config = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/host/standin/backend.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PREFIX, this::handle);
    }

    public static Backend start() {
        try {
            Backend backend = new Backend();
            backend.server.start();
            return backend;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String publicKeyHex() {
        return Hex.toHexString(((ECPublicKeyParameters) transport.getPublic()).getQ().getEncoded(false)).toUpperCase();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) {
        try {
            String endpoint = exchange.getRequestURI().getPath().substring(PREFIX.length());
            JsonObject answer = new JsonObject();
            if (!REQUIRED.containsKey(endpoint)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            try {
                JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                if (!"simbleapia".equals(text(body, "keyId"))) {
                    throw new Fail(400, "keyId错误");
                }
                byte[] k1 = decryptKey(text(body, "encryptKey"));
                Map<String, String> params = decryptParams(k1, text(body, "params"));
                checkSignature(params, k1);
                for (String name : REQUIRED.get(endpoint)) {
                    required(params, name);
                }
                required(params, "timestamp");
                JsonObject data = dispatch(endpoint, params);
                answer.addProperty("statusCode", 200);
                answer.addProperty("returnObj", URLEncoder.encode(Base64.getEncoder().encodeToString(
                        sm4(true, k1, data.toString().getBytes(StandardCharsets.UTF_8))), "UTF-8"));
            } catch (Fail f) {
                answer.addProperty("statusCode", f.code);
                answer.addProperty("returnObj", f.getMessage());
            } catch (Exception e) {
                answer.addProperty("statusCode", 500);
                answer.addProperty("returnObj", "服务器处理失败" + e);
            }
            byte[] out = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private JsonObject dispatch(String endpoint, Map<String, String> p) throws Exception {
        JsonObject data = new JsonObject();
        String phone = p.get("phoneNumber");
        switch (endpoint) {
            case "clientLogin": {
                JsonObject account = null;
                for (JsonElement a : config.getAsJsonArray("accounts")) {
                    if (p.get("userName").equals(text(a.getAsJsonObject(), "userName"))) {
                        account = a.getAsJsonObject();
                    }
                }
                if (account == null || !p.get("passWord").equals(text(account, "passWord"))) {
                    throw new Fail(401, "用户名或密码错误");
                }
                JsonArray systems = new JsonArray();
                for (JsonElement id : account.getAsJsonArray("systems")) {
                    for (JsonElement s : config.getAsJsonArray("systems")) {
                        if (id.getAsString().equals(text(s.getAsJsonObject(), "sysId"))) {
                            systems.add(s);
                        }
                    }
                }
                data.add("sysSystemList", systems);
                data.add("bleKeyFixConfigList", config.get("bleKeyFixConfigList"));
                data.add("adminPhoneNumber", config.get("adminPhoneNumber"));
                return data;
            }
            case "getConfigValue": {
                JsonObject[] user = user(phone);
                JsonObject[] app = app(p.get("appId"));
                Binding binding = bindings.get(phone);
                if (app == null && binding != null) {
                    app = app(binding.appId);
                }
                if (app == null) {
                    // Not yet bound and no known app (the bind flow asks as "chinatelecom.com.cardapp"):
                    // the first card application of the employee's company.
                    JsonObject application = user[0].getAsJsonArray("applicationList").get(0).getAsJsonObject();
                    app = new JsonObject[]{null, application, application.getAsJsonArray("appList").get(0).getAsJsonObject()};
                }
                data.addProperty("applicationId", text(app[1], "applicationId"));
                data.addProperty("containerId", text(app[2], "containerId"));
                data.add("bleKeyFixConfigList", config.get("bleKeyFixConfigList"));
                data.add("configValue", config.get("configValue"));
                data.addProperty("bleName", binding != null ? binding.bleName : null);
                return data;
            }
            case "getBleKeyByName": {
                user(phone);
                JsonElement key = config.getAsJsonObject("bleKeys").get(p.get("bleName"));
                if (key == null) {
                    throw new Fail(461, "蓝牙名称未登记");
                }
                data.add("bleKey", key);
                return data;
            }
            case "activeCardApp": {
                user(phone);
                requireApp(p.get("appId"));
                byte[] random = Hex.decode(p.get("random"));
                if (random.length != 32) {
                    throw new Fail(400, "随机数长度错误");
                }
                // 64 bytes for the card: the CA key's SM2 signature (r||s) over the card's random.
                data.addProperty("pkiData", Hex.toHexString(sign((ECPrivateKeyParameters) ca.getPrivate(), random, PlainDSAEncoding.INSTANCE)).toUpperCase());
                activation.put(phone + "|" + p.get("appId"), "PENDING");
                return data;
            }
            case "activeCardAppCallBack": {
                if (!activation.containsKey(phone + "|" + p.get("appId"))) {
                    throw new Fail(470, "未申请激活");
                }
                activation.put(phone + "|" + p.get("appId"), "ACTIVE");
                return data;
            }
            case "saveUuidPhoneNumber": {
                JsonObject[] user = user(phone);
                JsonObject[] app = requireApp(p.get("appId"));
                if (!p.get("applicationId").equals(text(app[1], "applicationId")) || !user[0].equals(app[0])) {
                    throw new Fail(459, "卡应用与应用不匹配");
                }
                Binding binding = new Binding();
                binding.appId = p.get("appId");
                binding.applicationId = p.get("applicationId");
                binding.iccId = p.get("iccId");
                binding.bleName = p.get("bleName");
                bindings.put(phone, binding);
                return data;
            }
            case "verifyUuidPhoneNumber": {
                JsonObject[] user = user(phone);
                Binding binding = binding(phone);
                if (!swapPairs(p.get("iccId")).equalsIgnoreCase(binding.iccId)) {
                    throw new Fail(463, "SIM卡与绑定信息不符");
                }
                JsonElement bleKey = binding.bleName == null ? null : config.getAsJsonObject("bleKeys").get(binding.bleName);
                data.addProperty("appId", binding.appId);
                data.addProperty("applicationId", binding.applicationId);
                data.addProperty("containerId", text(app(binding.appId)[2], "containerId"));
                data.addProperty("userName", text(user[1], "userName"));
                data.addProperty("bleKey", bleKey == null ? "" : bleKey.getAsString());
                return data;
            }
            case "getCertStatus": {
                algorithm20(p);
                user(phone);
                binding(phone);
                if (pendingOrder(phone) != null) {
                    throw new Fail(462, "证书已签发,尚未写入");
                }
                Certificate cert = validCertificate(phone);
                JsonObject certList = new JsonObject();
                certList.addProperty("encryptCertUser", cert.getSubject().toString());
                certList.addProperty("encryptEffectiveDate", format(cert.getStartDate().getDate()));
                certList.addProperty("encryptExpireDate", format(cert.getEndDate().getDate()));
                certList.addProperty("encryptCertIssuer", cert.getIssuer().toString());
                data.addProperty("appId", p.get("appId"));
                data.addProperty("certStatusId", "00");
                data.add("certList", certList);
                return data;
            }
            case "getOrderInfo": {
                user(phone);
                binding(phone);
                // A pending issued order is handed back: both write-again paths download with it.
                Order order = pendingOrder(phone);
                if (order == null) {
                    order = new Order(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderCount), phone);
                    orders.put(order.id, order);
                }
                JsonObject alg = new JsonObject();
                alg.addProperty("algorithmType", "20");
                alg.addProperty("algorithmLengthType", "256");
                alg.addProperty("orderId", order.id);
                JsonArray list = new JsonArray();
                list.add(alg);
                data.add("availableAlgList", list);
                return data;
            }
            case "getDataToBeSigned": {
                Order order = order(p.get("orderId"), null, "NEW", "TBS");
                cardKey(p.get("publicKey"));
                byte[] random = new byte[32];
                RANDOM.nextBytes(random);
                order.publicKey = p.get("publicKey");
                order.data = Hex.toHexString(random).toUpperCase();
                order.state = "TBS";
                data.addProperty("appId", p.get("appId"));
                data.addProperty("dataToBeSigned", order.data);
                data.addProperty("signAlgorithmType", "SM3withSM2");
                data.addProperty("isNeedToSign", "1");
                return data;
            }
            case "applyCer": {
                Order order = order(p.get("orderId"), phone, "TBS");
                if (!verify(cardKey(order.publicKey), order.data.getBytes(StandardCharsets.UTF_8), hex(p.get("signatureData")), PlainDSAEncoding.INSTANCE)) {
                    throw new Fail(467, "签名验证失败");
                }
                order.cert = issue(phone, cardKey(order.publicKey));
                order.state = "ISSUED";
                data.addProperty("appId", p.get("appId"));
                return data;
            }
            case "downloadCer": {
                Order order = order(p.get("orderId"), phone, "ISSUED", "DOWNLOADED");
                order.state = "DOWNLOADED";
                String cert = Base64.getEncoder().encodeToString(order.cert.getEncoded(ASN1Encoding.DER));
                data.addProperty("appId", p.get("appId"));
                data.addProperty("encryptCert", cert);
                data.addProperty("signCert", cert);
                data.addProperty("lraInfo", order.id);
                return data;
            }
            case "noticeCertStatus": {
                if (!"00".equals(p.get("certStatus"))) {
                    throw new Fail(400, "证书状态错误");
                }
                Order order = order(p.get("orderId"), phone, "DOWNLOADED");
                order.state = "WRITTEN";
                certificates.put(phone, order.cert);
                return data;
            }
            case "getUserInfo": {
                algorithm20(p);
                user(phone);
                Certificate cert = validCertificate(phone);
                data.addProperty("appId", p.get("appId"));
                data.addProperty("subjectDn", cert.getSubject().toString());
                data.addProperty("caName", cert.getIssuer().toString());
                data.addProperty("caId", "SM2CA");
                data.addProperty("algorithmTypeName", "SM2");
                return data;
            }
            case "verifySign": {
                String mobile = p.get("mobile");
                user(mobile);
                Certificate cert = validCertificate(mobile);
                if (!Arrays.equals(cert.getEncoded(ASN1Encoding.DER), hex(p.get("signCert")))) {
                    throw new Fail(468, "证书不是该用户的当前证书");
                }
                if (!SM3_WITH_SM2.equals(cert.getSignatureAlgorithm()) || !verify((ECPublicKeyParameters) ca.getPublic(),
                        cert.getTBSCertificate().getEncoded(ASN1Encoding.DER), cert.getSignature().getBytes(), StandardDSAEncoding.INSTANCE)) {
                    throw new Fail(468, "证书签名无效");
                }
                byte[] src = (mobile + p.get("userName")).getBytes(StandardCharsets.UTF_8);
                if (!Base64.getEncoder().encodeToString(src).equals(p.get("srcData"))) {
                    throw new Fail(469, "原文不符");
                }
                ECPublicKeyParameters key = new ECPublicKeyParameters(X9.getCurve().decodePoint(cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes()), DOMAIN);
                if (!verify(key, src, hex(p.get("signData")), PlainDSAEncoding.INSTANCE)) {
                    throw new Fail(467, "签名验证失败");
                }
                data.addProperty("appId", p.get("appId"));
                data.addProperty("userName", p.get("userName"));
                return data;
            }
            case "getPinCodeState": {
                user(phone);
                data.addProperty("appId", p.get("appId"));
                data.addProperty("pinCodeState", pinCodeStates.getOrDefault(phone, text(config, "pinCodeState")));
                return data;
            }
            default: { // changePinCodeState: "0" reset allowed, "1" normal, "2" reset requested
                user(phone);
                if (!"012".contains(p.get("pinCodeState")) || p.get("pinCodeState").length() != 1) {
                    throw new Fail(400, "PIN码状态错误");
                }
                pinCodeStates.put(phone, p.get("pinCodeState"));
                data.addProperty("appId", p.get("appId"));
                data.addProperty("pinCodeState", p.get("pinCodeState"));
                return data;
            }
        }
    }

    /** {system, user} of the employee with this phone. */
    private JsonObject[] user(String phone) {
        for (JsonElement s : config.getAsJsonArray("systems")) {
            for (JsonElement u : s.getAsJsonObject().getAsJsonArray("userList")) {
                if (u.getAsJsonObject().get("phoneNumber").getAsString().equals(phone)) {
                    return new JsonObject[]{s.getAsJsonObject(), u.getAsJsonObject()};
                }
            }
        }
        throw new Fail(458, "用户不存在");
    }

    /** {system, card application, app} of an appId, or null. */
    private JsonObject[] app(String appId) {
        for (JsonElement s : config.getAsJsonArray("systems")) {
            for (JsonElement a : s.getAsJsonObject().getAsJsonArray("applicationList")) {
                for (JsonElement app : a.getAsJsonObject().getAsJsonArray("appList")) {
                    if (text(app.getAsJsonObject(), "appId").equals(appId)) {
                        return new JsonObject[]{s.getAsJsonObject(), a.getAsJsonObject(), app.getAsJsonObject()};
                    }
                }
            }
        }
        return null;
    }

    private JsonObject[] requireApp(String appId) {
        JsonObject[] app = app(appId);
        if (app == null) {
            throw new Fail(459, "应用不存在");
        }
        return app;
    }

    private Binding binding(String phone) {
        Binding binding = bindings.get(phone);
        if (binding == null) {
            throw new Fail(375, "该手机号未绑定SIM卡");
        }
        return binding;
    }

    private Order pendingOrder(String phone) {
        for (Order order : orders.values()) {
            if (order.phone.equals(phone) && (order.state.equals("ISSUED") || order.state.equals("DOWNLOADED"))) {
                return order;
            }
        }
        return null;
    }

    private Order order(String id, String phone, String... states) {
        Order order = orders.get(id);
        if (order == null) {
            throw new Fail(464, "订单不存在");
        }
        if (phone != null && !phone.equals(order.phone)) {
            throw new Fail(466, "订单不属于该手机号");
        }
        if (!Arrays.asList(states).contains(order.state)) {
            throw new Fail(465, "订单状态不正确:" + order.state);
        }
        return order;
    }

    private Certificate validCertificate(String phone) {
        Certificate cert = certificates.get(phone);
        Date now = new Date();
        if (cert == null || now.before(cert.getStartDate().getDate()) || now.after(cert.getEndDate().getDate())) {
            throw new Fail(460, "无有效证书");
        }
        return cert;
    }

    private Certificate issue(String phone, ECPublicKeyParameters key) throws Exception {
        JsonObject[] user = user(phone);
        long now = System.currentTimeMillis();
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(new BigInteger(63, RANDOM).add(BigInteger.ONE)));
        tbs.setSignature(SM3_WITH_SM2);
        tbs.setIssuer(new X500Name(text(config, "issuer")));
        tbs.setStartDate(new Time(new Date(now - 60000L)));
        tbs.setEndDate(new Time(new Date(now + config.get("certValidDays").getAsLong() * 86400000L)));
        tbs.setSubject(new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, text(user[1], "userName"))
                .addRDN(BCStyle.OU, text(user[0], "sysName")).addRDN(BCStyle.TELEPHONE_NUMBER, phone).addRDN(BCStyle.C, "CN").build());
        tbs.setSubjectPublicKeyInfo(new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey,
                GMObjectIdentifiers.sm2p256v1), key.getQ().getEncoded(false)));
        ExtensionsGenerator extensions = new ExtensionsGenerator();
        extensions.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
        extensions.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        tbs.setExtensions(extensions.generate());
        TBSCertificate signed = tbs.generateTBSCertificate();
        ASN1EncodableVector cert = new ASN1EncodableVector();
        cert.add(signed);
        cert.add(SM3_WITH_SM2);
        cert.add(new DERBitString(sign((ECPrivateKeyParameters) ca.getPrivate(), signed.getEncoded(ASN1Encoding.DER), StandardDSAEncoding.INSTANCE)));
        return Certificate.getInstance(new DERSequence(cert));
    }

    private byte[] decryptKey(String encryptKey) {
        try {
            // Base64 of the ASCII hex of C1||C3||C2
            byte[] cipher = Hex.decode(new String(Base64.getMimeDecoder().decode(encryptKey), StandardCharsets.US_ASCII).trim());
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(false, transport.getPrivate());
            byte[] k1 = engine.processBlock(cipher, 0, cipher.length);
            if (k1.length != 16) {
                throw new IllegalArgumentException();
            }
            return k1;
        } catch (Exception e) {
            throw new Fail(412, "encryptKey解密失败");
        }
    }

    private Map<String, String> decryptParams(byte[] k1, String params) {
        Map<String, String> map = new LinkedHashMap<>();
        try {
            String json = new String(sm4(false, k1, Base64.getMimeDecoder().decode(params)), StandardCharsets.UTF_8);
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                map.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        } catch (Exception e) {
            throw new Fail(412, "params解密失败");
        }
        return map;
    }

    /** signature = Base64(SM4-CBC(k1, SM3(the other values in order, empty ones skipped))). */
    private void checkSignature(Map<String, String> params, byte[] k1) throws Exception {
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!e.getKey().equals("signature") && e.getValue() != null) {
                plain.append(e.getValue());
            }
        }
        byte[] text = plain.toString().getBytes(StandardCharsets.UTF_8);
        SM3Digest sm3 = new SM3Digest();
        sm3.update(text, 0, text.length);
        byte[] hash = new byte[32];
        sm3.doFinal(hash, 0);
        String expected = Base64.getEncoder().encodeToString(sm4(true, k1, hash));
        String signature = params.get("signature");
        if (signature == null || !expected.equals(signature.replaceAll("\\s", ""))) {
            throw new Fail(403, "签名校验失败");
        }
    }

    private static byte[] sm4(boolean encrypt, byte[] key, byte[] in) throws Exception {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SM4Engine()), new PKCS7Padding());
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), IV));
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        int n = cipher.processBytes(in, 0, in.length, out, 0);
        n += cipher.doFinal(out, n);
        return Arrays.copyOf(out, n);
    }

    private static byte[] sign(ECPrivateKeyParameters key, byte[] message, DSAEncoding encoding) throws Exception {
        SM2Signer signer = new SM2Signer(encoding, new SM3Digest());
        signer.init(true, new ParametersWithRandom(key, RANDOM));
        signer.update(message, 0, message.length);
        return signer.generateSignature();
    }

    private static boolean verify(ECPublicKeyParameters key, byte[] message, byte[] signature, DSAEncoding encoding) {
        try {
            SM2Signer signer = new SM2Signer(encoding, new SM3Digest());
            signer.init(false, key);
            signer.update(message, 0, message.length);
            return signer.verifySignature(signature);
        } catch (Exception e) {
            return false;
        }
    }

    private static ECPublicKeyParameters cardKey(String xy) {
        try {
            return new ECPublicKeyParameters(X9.getCurve().decodePoint(Hex.decode("04" + xy)), DOMAIN);
        } catch (Exception e) {
            throw new Fail(400, "公钥格式错误");
        }
    }

    private static AsymmetricCipherKeyPair generateKeyPair() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, RANDOM));
        return generator.generateKeyPair();
    }

    private static void required(Map<String, String> params, String name) {
        if (params.get(name) == null || params.get(name).isEmpty()) {
            throw new Fail(400, "缺少参数" + name);
        }
    }

    private static void algorithm20(Map<String, String> params) {
        if (!"20".equals(params.get("algorithmType"))) {
            throw new Fail(400, "不支持的算法类型");
        }
    }

    private static byte[] hex(String value) {
        try {
            return Hex.decode(value);
        } catch (Exception e) {
            throw new Fail(400, "十六进制数据格式错误");
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement e = object.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String swapPairs(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i + 1 < s.length(); i += 2) {
            out.append(s.charAt(i + 1)).append(s.charAt(i));
        }
        return s.length() % 2 == 0 ? out.toString() : s;
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
