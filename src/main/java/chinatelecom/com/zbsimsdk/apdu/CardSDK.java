/*
 * Declares the operations a card implementation must offer: containers, key pairs, certificates,
 * PIN handling, UDun units, secure channel setup and device queries. Every member declares
 * CardSDKException, so callers handle failure through that exception, not through return codes
 * alone. initCard alone takes a callback; each other method delivers its result through its return
 * value. The interface itself states no required order of calls.
 */
package chinatelecom.com.zbsimsdk.apdu;

import app.placeholder.SecChannelInitResult;
import app.placeholder.EmptyStub;

import chinatelecom.com.zbsimsdk.entity.PinInfo;

import chinatelecom.com.zbsimsdk.util.CardSDKException;

import java.util.List;

/**
 * The container type is a boolean in ExportPublicKey, ImportCertificate, ExcportCertificate and
 * ExcportCertificateHash, but an int in SignHash, PrivatekeyDecrypt and DevAuth, so callers must
 * match each signature. GetRandom and GetRand share the same signature, taking an int length and
 * returning a String.
 */
public interface CardSDK {
    /**
     * The OnCardSDKInitCallback it takes declares no methods, so this interface defines no way for
     * initialization to report back through it.
     */
    void initCard(OnCardSDKInitCallback initCallback) throws CardSDKException;

    /** GenManageKeyPair 生成管理秘钥对 */
    String GenManageKeyPair() throws CardSDKException;

    /** GenSignKeyPair 生成签名密钥对 */
    void GenSignKeyPair(int isGenByCard, int isRsa) throws CardSDKException;

    /** CreateContainer 创建容器 */
    void CreateContainer(String contName, String contType) throws CardSDKException;

    /** CloseContainer 关闭容器 */
    void CloseContainer() throws CardSDKException;

    /** OpenContainer 打开容器 */
    void OpenContainer(String contName) throws CardSDKException;

    /** ExportPublicKey 导出公钥 */
    byte[] ExportPublicKey(boolean contType, int flag) throws CardSDKException;

    /** ImportEncryptKeyPair 导入加密密钥对 */
    void ImportEncryptKeyPair(
            int isGenByCard,
            int isRsa,
            String encPrivateKey,
            String fskPrivateKey,
            int isPart1
    ) throws CardSDKException;

    /** EnumContainerId 枚举容器 */
    List<?> EnumContainerId() throws CardSDKException;

    /** DeleteContainer 删除容器 */
    void DeleteContainer(String contId) throws CardSDKException;

    /** ImportCertificate 导入证书 */
    void ImportCertificate(
            boolean contType,
            byte[] certData,
            int index
    ) throws CardSDKException;

    /** ExcportCertificate 导出证书 */
    byte[] ExcportCertificate(boolean contType,
                              int index
    ) throws CardSDKException;

    /** ExcportCertificateHash 导出证书摘要 */
    String ExcportCertificateHash(boolean contType, int index) throws CardSDKException;

    /** ConnectDev 连接设备 */
    String ConnectDev() throws CardSDKException;

    /** DisConnectDev 断开设备连接 */
    void DisConnectDev() throws CardSDKException;

    /**
     * It takes no UDun identifier, whereas OpenUDun and DeleteUDun each take one.
     */
    void CloseUDun() throws CardSDKException;

    /** ChangePIN 修改PIN口令 */
    int ChangePIN(String oldPin, String newPin) throws CardSDKException;

    /** VerifyPIN 校验PIN口令 */
    PinInfo VerifyPIN(String pin) throws CardSDKException;

    /** ResetPIN 重置PIN口令 */
    int ResetPIN(String oldPin) throws CardSDKException;

    /** SignHash 签名 */
    byte[] SignHash(int contType, int index, byte[] hashData, int hashAlg) throws CardSDKException;

    /** PrivatekeyDecrypt 私钥解密 */
    byte[] PrivatekeyDecrypt(
            int contType,
            byte[] cleData,
            boolean paddingType,
            int alg
    ) throws CardSDKException;

    /** OpenUDun 打开UDun */
    void OpenUDun(String openUdunId) throws CardSDKException;

    /** EnumUDunId 枚举Udun */
    List<String> EnumUDunId() throws CardSDKException;

    /** DeleteUDun 删除Udun */
    void DeleteUDun(
            String udunId,
            EmptyStub emptyStub
    ) throws CardSDKException;

    /** OpenDefaultUDun 打开默认UDun */
    void OpenDefaultUDun() throws CardSDKException;

    /** CreateUDun 创建UDun */
    void CreateUDun(String udunName, String userPin1, String userPin2, int isSingerPin, EmptyStub emptyStub) throws CardSDKException;

    /** GetRandom 生成随机数 */
    String GetRandom(int length) throws CardSDKException;

    /** GetICCId 获取iccid */
    String GetICCId() throws CardSDKException;

    /** BuildSecChannelInit 初始化安全通道 */
    SecChannelInitResult BuildSecChannelInit() throws CardSDKException;

    /** BuildSecChannel 建立安全通道 */
    void BuildSecChannel(String authType) throws CardSDKException;

    /** DevAuth 设备认证 */
    void DevAuth(byte[] devCheckData, int contType) throws CardSDKException;

    /** GetPINInfo 查询PIN口令信息 */
    String GetPINInfo() throws CardSDKException;

    /** GetDevInfo 查询设备信息 */
    String GetDevInfo() throws CardSDKException;

    /** GetSimKeyInfo 查询秘钥信息 */
    String GetSimKeyInfo() throws CardSDKException;

    /** CloseAll 全部关闭 */
    void CloseAll() throws CardSDKException;

    /** GetRand 获取随机数 */
    String GetRand(int length) throws CardSDKException;

}
