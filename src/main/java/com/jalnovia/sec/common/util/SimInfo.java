/*
 * Plain mutable holder for one row that PhoneInfoUtil.getSimInfo reads from the telephony SIM info
 * provider, with a toString for logging.
 */
package com.jalnovia.sec.common.util;

/**
 * @Describe 双卡信息bean
 */
public class SimInfo {

    /**
     * Filled from the icc_id column and may be null.
     */
    public String iccid;

    public String displayName;

    /**
     * Filled from the sim_id column, which the query restricts to 0 or more.
     */
    public int simId;

    public String number;

    @Override
    public String toString() {
        // Null fields print as "null", for example "[iccid=null, displayName=SIM1, simId=0,
        // number=null]".
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("iccid").append("=").append(this.iccid);
        builder.append(", ");
        builder.append("displayName").append("=").append(this.displayName);
        builder.append(", ");
        builder.append("simId").append("=").append(this.simId);
        builder.append(", ");
        builder.append("number").append("=").append(this.number);
        builder.append("]");
        return builder.toString();
    }
}
