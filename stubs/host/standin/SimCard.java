// Stand-in for the SIM card applet: answers the APDUs of app.sim.SimCommandBuilder.
package standin;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.robolectric.shadows.ShadowSecureElementService;

/**
 * One card: ICCID, user PIN "01" and admin PIN "00" with retry counters, activation, containers
 * 01..08 with one SM2 key pair each, certificate files C1..C8 / 81..88, and a temporary SM2 key.
 * transmit takes a command APDU and answers data || SW1 SW2.
 */
public class SimCard {
    public static final String DEFAULT_PIN = "123456";
    public static final String DEFAULT_ICCID = "98683012325476981032";
    public static final String ADMIN_PIN = "123456";
    public static final String READER = "SIM1";
    static final int MAX_TRIES = 6;
    static final int FILE_SIZE = 0x2000;
    static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH());

    final SecureRandom random = new SecureRandom();
    final byte[] iccid;
    final Map<Integer, String> pins = new HashMap<>();
    final Map<Integer, Integer> tries = new HashMap<>();
    boolean pinDefault;
    boolean userVerified;
    boolean adminVerified;
    byte[] challenge;
    boolean active;
    byte[] activationRandom;
    final Map<Integer, String> containers = new TreeMap<>();
    final Map<Integer, AsymmetricCipherKeyPair> keys = new HashMap<>();
    final Map<Integer, byte[]> files = new HashMap<>();
    int currentSlot = 1;
    Integer currentFile;
    AsymmetricCipherKeyPair tempKey;

    public SimCard(String iccid, String pin) {
        this.iccid = Hex.decode(iccid);
        pins.put(1, pin);
        pins.put(0, ADMIN_PIN);
        tries.put(1, MAX_TRIES);
        tries.put(0, MAX_TRIES);
        pinDefault = DEFAULT_PIN.equals(pin);
    }

    /** Registers the card with Robolectric's android.se.omapi shadow as reader "SIM1" for the AID. */
    public static void install(SimCard card, String aidHex) {
        ShadowSecureElementService.addMockApplet(new ShadowSecureElementService.MockApplet(READER, Hex.decode(aidHex)) {
            @Override
            public byte[] processRequestApdu(byte[] apdu) {
                return card.transmit(apdu);
            }
        });
    }

    public synchronized byte[] transmit(byte[] apdu) {
        if (apdu == null || apdu.length < 4) {
            return sw(0x6700);
        }
        int ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
        int p3 = apdu.length > 4 ? apdu[4] & 0xFF : 0;
        // Only short APDUs are read here: P3 is taken as Lc when data follows and as Le otherwise,
        // and a trailing Le after the data counts as data, so a case-4 command that ISO 7816-4
        // allows (5 data bytes plus Le gives 6 data bytes against Lc 5) is refused with 6700.
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, apdu.length) : new byte[0];
        if (data.length > 0 && data.length != p3) {
            return sw(0x6700);
        }
        try {
            // CLA and INS are matched as one value, so an unknown class answers 6D00 instead of
            // ISO 7816-4's 6E00, and any logical-channel or secure-messaging bits set in CLA turn
            // a known instruction into an unknown one.
            switch ((apdu[0] & 0xFF) << 8 | ins) {
                case 0x00A4:
                    return select(p1, data);
                case 0x800B:
                    return ok(iccid);
                case 0x0084:
                    if (p3 != 16) {
                        return sw(0x6700);
                    }
                    challenge = new byte[16];
                    random.nextBytes(challenge);
                    return ok(challenge);
                case 0x8020:
                    return verify(p1, data);
                case 0x8016:
                    return changePin(p1, data);
                case 0x801A:
                    return resetPin(data);
                case 0x80AC:
                    return activation(p1, data);
                case 0x8046:
                    StringBuilder list = new StringBuilder();
                    for (int slot : containers.keySet()) {
                        list.append(String.format("%02X", slot));
                    }
                    return ok(Hex.decode(list.toString()));
                case 0x8040:
                    return createContainer(data);
                case 0x8071:
                case 0x8073:
                case 0x8074:
                    return containerKey(ins, p1 == 0xFF ? currentSlot : p1, data);
                case 0x00B0:
                case 0x00D6:
                    return binary(ins, p1 << 8 | p2, p3, data);
                case 0x8021:
                    tempKey = generateKeyPair();
                    return sw(0x9000);
                case 0x8076:
                case 0x8077:
                    if (tempKey == null) {
                        return sw(0x6985);
                    }
                    SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
                    engine.init(ins == 0x76, ins == 0x76 ? new ParametersWithRandom(tempKey.getPublic(), random) : tempKey.getPrivate());
                    try {
                        return ok(engine.processBlock(data, 0, data.length));
                    } catch (Exception e) {
                        return sw(0x6A80);
                    }
                default:
                    return sw(0x6D00);
            }
        } catch (RuntimeException e) {
            return sw(0x6F00);
        }
    }

    byte[] select(int p1, byte[] data) {
        // Selecting by AID answers 9000 whatever AID the data holds, where a card following ISO
        // 7816-4 answers 6A82 for an application it does not hold.
        if (p1 == 0x04) {
            userVerified = false;
            adminVerified = false;
            currentFile = null;
            return sw(0x9000);
        }
        if (data.length != 1) {
            return sw(0x6700);
        }
        int fid = data[0] & 0xFF, slot = fid & 0x0F;
        if ((fid & 0xF0) != 0xC0 && (fid & 0xF0) != 0x80 || slot < 1 || slot > 8) {
            return sw(0x6A82);
        }
        currentFile = fid;
        currentSlot = slot;
        return sw(0x9000);
    }

    byte[] verify(int id, byte[] data) {
        if (id == 0xFF) {
            return ok(new byte[]{1, (byte) (int) tries.get(1), MAX_TRIES, (byte) (pinDefault ? 1 : 0)});
        }
        if (!pins.containsKey(id)) {
            return sw(0x6A88);
        }
        if (!active) {
            return sw(0x6999);
        }
        byte[] expected = challenge == null ? null : sm4(true, Arrays.copyOf(sm3(pins.get(id).getBytes()), 16), challenge);
        challenge = null;
        if (expected == null || data.length != 16) {
            return sw(0x6985);
        }
        return checkPin(id, Arrays.equals(expected, data));
    }

    byte[] checkPin(int id, boolean right) {
        int left = tries.get(id);
        if (left == 0) {
            return sw(0x6988);
        }
        if (!right) {
            tries.put(id, --left);
            return sw(left == 0 ? 0x6988 : 0x63C0 | left);
        }
        tries.put(id, MAX_TRIES);
        if (id == 1) {
            userVerified = true;
        } else {
            adminVerified = true;
        }
        return sw(0x9000);
    }

    byte[] changePin(int id, byte[] data) {
        if (id != 1) {
            return sw(0x6A88);
        }
        if (data.length != 32) {
            return sw(0x6700);
        }
        byte[] old = hex16(pins.get(1));
        byte[] plain = sm4(false, old, data);
        byte[] response = checkPin(1, Arrays.equals(old, Arrays.copyOf(plain, 16)));
        if (response[0] == (byte) 0x90) {
            pins.put(1, unpad(Arrays.copyOfRange(plain, 16, 32)));
            pinDefault = false;
        }
        return response;
    }

    byte[] resetPin(byte[] data) {
        if (!adminVerified) {
            return sw(0x6982);
        }
        if (data.length != 16) {
            return sw(0x6700);
        }
        pins.put(1, unpad(sm4(false, Arrays.copyOf(sm3(ADMIN_PIN.getBytes()), 16), data)));
        tries.put(1, MAX_TRIES);
        pinDefault = false;
        userVerified = false;
        return sw(0x9000);
    }

    byte[] activation(int p1, byte[] data) {
        if (p1 == 0x00) {
            if (active) {
                return ok(new byte[]{1});
            }
            activationRandom = new byte[32];
            random.nextBytes(activationRandom);
            byte[] answer = new byte[33];
            System.arraycopy(activationRandom, 0, answer, 1, 32);
            return ok(answer);
        }
        if (activationRandom == null) {
            return sw(0x6985);
        }
        if (data.length != 64) {
            return sw(0x6700);
        }
        activationRandom = null;
        active = true;
        return sw(0x9000);
    }

    byte[] createContainer(byte[] data) {
        if (!userVerified) {
            return sw(0x6982);
        }
        int slot = data.length > 0 ? data[0] & 0xFF : 0;
        if (slot < 1 || slot > 8) {
            return sw(0x6A86);
        }
        if (containers.containsKey(slot)) {
            return sw(0x6985);
        }
        containers.put(slot, new String(data, 1, data.length - 1));
        currentSlot = slot;
        return sw(0x9000);
    }

    byte[] containerKey(int ins, int slot, byte[] data) {
        if (ins == 0x71 && !userVerified || !containers.containsKey(slot)) {
            return sw(0x6A82);
        }
        currentSlot = slot;
        if (ins == 0x71) {
            keys.put(slot, generateKeyPair());
        }
        AsymmetricCipherKeyPair pair = keys.get(slot);
        if (pair == null) {
            return sw(0x6A83);
        }
        if (ins != 0x74) {
            byte[] q = ((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false);
            return ok(Arrays.copyOfRange(q, 1, q.length));
        }
        if (data.length != 32) {
            return sw(0x6700);
        }
        return ok(sign(((ECPrivateKeyParameters) pair.getPrivate()).getD(), new BigInteger(1, data)));
    }

    /** SM2 signature of the digest e (GB/T 32918.2): r = (e + x1) mod n, s = (1 + d)^-1 (k - r d) mod n. */
    byte[] sign(BigInteger d, BigInteger e) {
        BigInteger n = DOMAIN.getN(), r, s;
        do {
            BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), random);
            ECPoint p = DOMAIN.getG().multiply(k).normalize();
            r = e.add(p.getAffineXCoord().toBigInteger()).mod(n);
            if (r.signum() == 0 || r.add(k).equals(n)) {
                s = BigInteger.ZERO;
                continue;
            }
            s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
        } while (s.signum() == 0);
        byte[] out = new byte[64];
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, r), 0, out, 0, 32);
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, s), 0, out, 32, 32);
        return out;
    }

    byte[] binary(int ins, int offset, int length, byte[] data) {
        int fid = currentFile != null ? currentFile : 0x80 | currentSlot;
        byte[] file = files.computeIfAbsent(fid, f -> new byte[FILE_SIZE]);
        // READ BINARY returns exactly P3 bytes, so Le 00 or a missing Le reads nothing, whereas
        // ISO 7816-4 reads Le 00 in a short APDU as 256 bytes.
        int count = ins == 0xB0 ? length : data.length;
        if (offset + count > FILE_SIZE) {
            return sw(0x6B00);
        }
        if (ins == 0xB0) {
            return ok(Arrays.copyOfRange(file, offset, offset + count));
        }
        System.arraycopy(data, 0, file, offset, count);
        return sw(0x9000);
    }

    AsymmetricCipherKeyPair generateKeyPair() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, random));
        return generator.generateKeyPair();
    }

    static byte[] sm3(byte[] in) {
        SM3Digest digest = new SM3Digest();
        digest.update(in, 0, in.length);
        byte[] out = new byte[32];
        digest.doFinal(out, 0);
        return out;
    }

    /** SM4-ECB without padding over whole blocks. */
    static byte[] sm4(boolean encrypt, byte[] key, byte[] in) {
        SM4Engine engine = new SM4Engine();
        engine.init(encrypt, new KeyParameter(key));
        byte[] out = new byte[in.length];
        for (int i = 0; i + 16 <= in.length; i += 16) {
            engine.processBlock(in, i, out, i);
        }
        return out;
    }

    /** ASCII PIN padded with FF to 16 bytes. */
    static byte[] hex16(String pin) {
        byte[] out = new byte[16];
        Arrays.fill(out, (byte) 0xFF);
        byte[] ascii = pin.getBytes();
        System.arraycopy(ascii, 0, out, 0, Math.min(16, ascii.length));
        return out;
    }

    static String unpad(byte[] block) {
        int end = 0;
        while (end < block.length && block[end] != (byte) 0xFF) {
            end++;
        }
        return new String(block, 0, end);
    }

    static byte[] ok(byte[] data) {
        byte[] out = Arrays.copyOf(data, data.length + 2);
        out[data.length] = (byte) 0x90;
        return out;
    }

    static byte[] sw(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }
}
