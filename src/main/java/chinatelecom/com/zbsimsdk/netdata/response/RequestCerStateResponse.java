/*
 * Serializable certificate-status bean with signature, appId, timestamp and certStatusId strings,
 * plus a single CertListDTO object rather than a list.
 */
package chinatelecom.com.zbsimsdk.netdata.response;

import java.io.Serializable;

public class RequestCerStateResponse implements Serializable {

    /**
     * Static nested class, so it can be created without an outer instance; it holds the encryption
     * certificate's user, effective and expiry dates, and issuer.
     */
    public static class CertListDTO implements Serializable {
        public String encryptCertUser;
        public String encryptEffectiveDate;
        public String encryptExpireDate;
        public String encryptCertIssuer;

    }
    public String signature;
    public String appId;
    public String timestamp;
    public String certStatusId;
    public RequestCerStateResponse.CertListDTO certList;

}
