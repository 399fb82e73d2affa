/*
 * Maps response codes to Chinese user messages for the SIM layer. A static block fills the table
 * once, with ISO 7816 status words such as 6A82 and 9000 plus local codes. getMessage answers
 * lookups and builds a retry-count message for 63Cx words that the table lacks.
 */
package app.sim.messages;

import com.jalnovia.sec.common.util.ParamsEmptyChecker;

import java.util.HashMap;

public class ResponseMessages {

    /**
     * Public and mutable, so entries added or overwritten by other code are returned by getMessage
     * from then on.
     */
    public static HashMap<String, String> messages = new HashMap<>();

    /**
     * A missing or empty entry falls back to the 63C check, then to a generic text. A null key, or
     * one shorter than three characters that is not in the table, makes substring throw.
     */
    public static String getMessage(String key) {
        String value = messages.get(key);
        if (!ParamsEmptyChecker.isEmpty(value)) {
            return value;
        }

        if ("63C".equalsIgnoreCase(key.substring(0, 3))) {
            // The rest of the key is used as it is, so "63C2" gives "剩余尝试次数2次!" and "63CA" gives
            // "剩余尝试次数A次!".
            return "剩余尝试次数" + key.substring(3) + "次!";
        }

        return "未定义错误码!";
    }

    static {
        // The 1xxx codes and 9991–9999 are local codes set by the SDK classes, not card status
        // words; OmaSimClass uses 1000, 9991, 9997 and 9999.
        messages.put("1000", "参数为空!");
        messages.put("1001", "用户取消或超时!");
        messages.put("1002", "已签名值长度错误,正确范围[64-128]!");

        messages.put("9000", "命令执行成功!");
        messages.put("6700", "长度错误!");
        messages.put("6981", "文件类型不匹配!");
        messages.put("6982", "安全条件不满足!");
        messages.put("6984", "未取随机数!");
        messages.put("6985", "使用条件不满足!");
        messages.put("6987", "PIN为默认值!");
        messages.put("6988", "PIN验证出错次数超限PIN锁定!");
        messages.put("6999", "签名值错误，卡片激活失败");
        messages.put("6A80", "数据结构不正确!");
        messages.put("6A81", "不支持此功能(无MF或卡片已锁定)!");
        messages.put("6A82", "文件未找到!");
        messages.put("6A83", "找不到密钥或记录!");
        messages.put("6A84", "空间不足!");
        messages.put("6A86", "P1P2错误!");
        messages.put("6B00", "参数错误(偏移地址大于或等于文件空间)!");
        messages.put("6E01", "命令顺序无效!");
        messages.put("6E02", "无安全环境或安全环境无效!");
        messages.put("6E03", "验证签名未通过!");

        messages.put("9000", "命令执行成功!");

        messages.put("9991", "连接SIM卡失败!");
        messages.put("9992", "未扫描到SIM卡蓝牙设备,请重试或检查是否插卡!");
        messages.put("9996", "业务异常");
        messages.put("9997", "命令执行失败");
        messages.put("9998", "命令执行超时");
        messages.put("9999", "命令执行异常");
    }
}
