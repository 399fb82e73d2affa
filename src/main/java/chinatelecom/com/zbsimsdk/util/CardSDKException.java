package chinatelecom.com.zbsimsdk.util;

import com.jalnovia.sec.common.encrypt.HexStringConvert;
import com.jalnovia.sec.common.util.Ints;

public class CardSDKException extends CISSException {

    private String hexCode;

    public CardSDKException(int code) {
        super(code);
    }

    public CardSDKException(int code, String message) {
        super(code, message);
    }

    public CardSDKException(int code, Throwable cause) {
        super(code, cause);
    }


    /**
     * respCode is read as hex, so the default "999" becomes 0x999 + 0x400000.
     */
    public CardSDKException(BleSimResponse baseResult) {
        this(baseResult.respCode, baseResult.respDesc);
    }


    public CardSDKException(String hexCode, String message) {
        // The hex status is offset into its own range; for example "6A82" gives 0x6A82 + 0x400000
        // = 0x406A82 (4221570).
        super(Ints.toInt(hexCode, 16) + 0x00400000, message);
        this.hexCode = hexCode;
    }

    @Override
    public String getCodeForPrint() {
        // Prints the same offset sum as hex instead of decimal; the int constructors set no hexCode
        // and print their code as it is.
        if (hexCode == null) {
            return super.getCodeForPrint();
        }
        return HexStringConvert.parseByte2HexStr(Ints.toByteArrays((Ints.toInt(hexCode, 16) + 0x00400000)));
    }
}
