/*
 * Serializable bean of six strings: appId, encryption and signing certificates, lraInfo, timestamp
 * and signature.
 */
package chinatelecom.com.zbsimsdk.netdata.response;

import java.io.Serializable;

public class DownloadCerResponse implements  Serializable{
    public String appId ;
    public String encryptCert;
    public String signCert;
    public String lraInfo;
    public String timestamp;
    public String signature;
}
