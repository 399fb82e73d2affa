/*
 * Gson-mapped login reply nested four levels deep. The top object holds a string list, a list of
 * systems, an admin phone number and a signature. Each system holds users and applications, and
 * each application holds apps that carry a container id. Every class carries @Keep so shrinking
 * keeps the members that Gson fills by reflection. The item classes are inner rather than static,
 * so creating one directly in code needs an enclosing ClientLoginResponse instance.
 */
package chinatelecom.com.zbsimsdk.netdata.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Keep
public class ClientLoginResponse implements Serializable {
    @SerializedName("bleKeyFixConfigList")
    private List<String> bleKeyFixConfigList;

    @SerializedName("sysSystemList")
    private List<SystemItem> systemList;

    @SerializedName("adminPhoneNumber")
    private String adminPhoneNumber;

    @SerializedName("signature")
    private String signature;


    /**
     * One system entry: its id, its name, its user list and its application list.
     */
    @Keep
    public class SystemItem implements  Serializable{
        @SerializedName("sysId")
        private String sysId;

        @SerializedName("sysName")
        private String sysName;

        @SerializedName("userList")
        private List<UserItem> userList;

        private List<ApplicationItem> applicationList;

        public String getSysId() {
            return sysId;
        }

        public String getSysName() {
            return sysName;
        }

        public List<UserItem> getUserList() {
            return userList;
        }

        public List<ApplicationItem> getApplicationList() {
            return applicationList;
        }

        public void setSysId(String sysId) {
            this.sysId = sysId;
        }

        public void setSysName(String sysName) {
            this.sysName = sysName;
        }

        public void setUserList(List<UserItem> userList) {
            this.userList = userList;
        }
    }

    /**
     * One user: id, name and phone number, each with a getter and a setter.
     */
    @Keep
    public class UserItem implements Serializable{

        @SerializedName("userId")
        private String userId;

        @SerializedName("userName")
        private String userName;

        @SerializedName("phoneNumber")
        private String phoneNumber;

        public String getUserId() {
            return userId;
        }


        public String getUserName() {
            return userName;
        }


        public String getPhoneNumber() {
            return phoneNumber;
        }


        public void setUserId(String userId) {
            this.userId = userId;
        }


        public void setUserName(String userName) {
            this.userName = userName;
        }


        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

    }

    /**
     * One application: its id and name are bound by field name and have no setters, while its
     * appList has a setter.
     */
    @Keep
    public class ApplicationItem implements Serializable {
        private String applicationId;

        private String applicationName;

        @SerializedName("appList")
        private List<AppItem> appList;

        public List<AppItem> getAppList() {
            return appList;
        }

        public String getApplicationId() {
            return applicationId;
        }

        public String getApplicationName() {
            return applicationName;
        }

        public void setAppList(List<AppItem> appList) {
            this.appList = appList;
        }
    }
    /**
     * One app: appId and appName have setters, while containerId has only a getter and is bound by
     * its field name.
     */
    @Keep
    public class AppItem implements Serializable {
        @SerializedName("appId")
        private String appId;

        private String containerId;

        @SerializedName("appName")
        private String appName;

        public String getAppId() {
            return appId;
        }

        public String getAppName() {
            return appName;
        }

        public String getContainerId() {
            return containerId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }
    }

    /**
     * The getters return the stored lists themselves, so changes a caller makes to a returned list
     * show up in this object.
     */
    public List<String> getBleKeyFixConfigList() {
        return bleKeyFixConfigList;
    }

    public List<SystemItem> getSystemList() {
        return systemList;
    }

    public String getAdminPhoneNumber() {
        return adminPhoneNumber;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Only systemList and signature have setters; bleKeyFixConfigList and adminPhoneNumber cannot
     * be set through this class's methods.
     */
    public void setSystemList(List<SystemItem> systemList) {
        this.systemList = systemList;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
