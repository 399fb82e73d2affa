package com.jalnovia.sec.common.apdu;

/**
 * 发送APDU命令接口
 */
public interface APDUSender {

    /**
     * 蓝牙配对
     *
     * @param deviceName 设备名称
     * @param pairType 连接方式
     * @param waitTimeSec 等待时间
     * @return 空字符串时为连接成功，否则返回错误提示信息
     */
    String connectBluetooth(String deviceName, String pairType, int waitTimeSec);


    /**
     * 获取已连接上的mac地址
     *
     * @return mac地址
     */
    String getMACAddrConnected();


    /**
     * 发送APDU
     *
     * @param apdu apdu指令
     * @return 返回结果
     */
    String sendAPDU(String apdu) throws Exception;


    /**
     * 关闭蓝牙连接
     */
    void closeBluetooth();
}
