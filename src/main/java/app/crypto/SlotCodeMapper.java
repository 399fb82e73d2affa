/*
 * Maps the last two hex digits of a string to a slot label. Values 1 to 8 give C1 to C8 in one
 * method and 81 to 88 in the other; any other value gives an empty string.
 */
package app.crypto;

public class SlotCodeMapper {
    /**
     * 十六进制字符串的最后两位 转化为 插槽号
     * @param hex 十六进制字符串
     */
    public final static String toSlotCode(String hex) {
        String iccidLastChar = hex.substring(hex.length() - 2);//截取最后两位
        String[] slotNumberStrings = {"C1", "C2", "C3", "C4", "C5", "C6", "C7", "C8"};
        //只有1~8有对应的插槽号
        int iccidlast = Integer.parseInt(iccidLastChar, 16);
        // For example, "…05" parses to 5 and gives "C5", while "…0A" is 10 and gives "". Non-hex
        // digits throw NumberFormatException.
        if (iccidlast < 1 || iccidlast > 8) {
            return "";
        }
        return slotNumberStrings[iccidlast - 1];
    }

    /**
     * 十六进制字符串的最后两位 转化为 插槽号的十六进制编码
     * @param hex 十六进制字符串
     */
    public static String toSlotHexCode(String hex) {
        String iccidLastChar = hex.substring(hex.length() - 2);//截取最后两位
        String[] slotNumberStrings = {"81", "82", "83", "84", "85", "86", "87", "88"};
        //只有1~8有对应的插槽号
        int iccidlast = Integer.parseInt(iccidLastChar, 16);
        if (iccidlast < 1 || iccidlast > 8) {
            return "";
        }
        return slotNumberStrings[iccidlast - 1];
    }
}
