/*
 * Serializable holder pairing two public string fields, name and par, with no logic.
 */
package chinatelecom.com.zbsimsdk.bean;

import java.io.Serializable;

public class szName  implements Serializable {
    public String name;
    public String par;

}
