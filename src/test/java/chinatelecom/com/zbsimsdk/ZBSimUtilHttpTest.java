package chinatelecom.com.zbsimsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import chinatelecom.com.zbsimsdk.callback.ClientLopginCallBack;
import chinatelecom.com.zbsimsdk.netdata.response.ClientLoginResponse;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

// ZBSimUtil.clientLogin through the OkGo replacement to a local server that opens the envelope with its own SM2 key
@RunWith(RobolectricTestRunner.class)
public class ZBSimUtilHttpTest {
    private static final byte[] IV = Hex.decode("92F326B9F1DDB7F55BB29460E4AD27DA");
    private HttpServer server;
    private AsymmetricCipherKeyPair keys;
    private Map<String, String> received;
    private String result;

    @Before
    public void setUp() throws Exception {
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        ECKeyPairGenerator gen = new ECKeyPairGenerator();
        gen.init(new ECKeyGenerationParameters(new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN()), new SecureRandom()));
        keys = gen.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bleinterface/ble/sdk/nfc/clientLogin", ex -> {
            String answer;
            try {
                Map<?, ?> body = new Gson().fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Map.class);
                assertEquals("simbleapia", body.get("keyId"));
                byte[] c1c3c2 = Hex.decode(new String(Base64.getDecoder().decode((String) body.get("encryptKey")), StandardCharsets.US_ASCII));
                SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
                sm2.init(false, keys.getPrivate());
                byte[] k1 = sm2.processBlock(c1c3c2, 0, c1c3c2.length);
                String params = new String(sm4(false, k1, Base64.getMimeDecoder().decode((String) body.get("params"))), StandardCharsets.UTF_8);
                received = new Gson().fromJson(params, LinkedHashMap.class);
                StringBuilder values = new StringBuilder();
                received.forEach((k, v) -> values.append(k.equals("signature") ? "" : v));
                SM3Digest sm3 = new SM3Digest();
                byte[] text = values.toString().getBytes(StandardCharsets.UTF_8), hash = new byte[32];
                sm3.update(text, 0, text.length);
                sm3.doFinal(hash, 0);
                assertEquals(Base64.getEncoder().encodeToString(sm4(true, k1, hash)), received.get("signature"));
                String data = "{\"adminPhoneNumber\":\"13900000000\",\"sysSystemList\":[{\"sysId\":\"1\",\"sysName\":\"Acme\"}]}";
                answer = "pw1".equals(received.get("passWord"))
                        ? "{\"statusCode\":200,\"returnObj\":\"" + URLEncoder.encode(Base64.getEncoder().encodeToString(sm4(true, k1, data.getBytes(StandardCharsets.UTF_8))), "UTF-8") + "\"}"
                        : "{\"statusCode\":401,\"returnObj\":\"bad password\"}";
            } catch (Throwable t) {
                answer = "{\"statusCode\":599,\"returnObj\":\"server check failed: " + t + "\"}";
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        System.setProperty("simsdk.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort());
        System.setProperty("simsdk.serverPublicKey", Hex.toHexString(((ECPublicKeyParameters) keys.getPublic()).getQ().getEncoded(false)));
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("simsdk.baseUrl");
        System.clearProperty("simsdk.serverPublicKey");
    }

    private static byte[] sm4(boolean encrypt, byte[] key, byte[] in) throws Exception {
        PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SM4Engine()));
        c.init(encrypt, new ParametersWithIV(new KeyParameter(key), IV));
        byte[] out = new byte[c.getOutputSize(in.length)];
        int n = c.processBytes(in, 0, in.length, out, 0);
        return Arrays.copyOf(out, n + c.doFinal(out, n));
    }

    private void login(String password) throws InterruptedException {
        new ZBSimUtil().clientLogin("alice", password, new ClientLopginCallBack() {
            @Override
            public void onSuccess(ClientLoginResponse r) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                result = "ok " + r.getAdminPhoneNumber() + " " + r.getSystemList().get(0).getSysName();
            }

            @Override
            public void onError(String e) {
                result = "error " + e;
            }
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void clientLoginSendsTheEnvelopeAndDecryptsTheAnswer() throws Exception {
        login("pw1");
        assertEquals("ok 13900000000 Acme", result);
        assertEquals(Arrays.asList("userName", "passWord", "timestamp", "signature"), Arrays.asList(received.keySet().toArray()));
        assertEquals("alice", received.get("userName"));
    }

    @Test
    public void nonSuccessStatusCodeReachesOnError() throws Exception {
        login("wrong");
        assertEquals("error bad password", result);
    }
}
