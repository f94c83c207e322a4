/*
 * Lists bank error codes and decides whether a failure message counts as retryable by searching it
 * for any of them.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt.util;

import kd.ebg.receipt.common.core.utils.EBGStringUtils;

public enum ErrorCodeEnum {
    YQ9999("YQ9999"),
    GW3002("GW3002"),
    EBLN00("EBLN00"),
    AFE003("AFE003"),
    AFE004("AFE004"),
    E00006("E00006"),
    E00007("E00007"),
    E00008("E00008"),
    YQ9989("YQ9989"),
    YQ9971("YQ9971"),
    YQ9976("YQ9976");

    private String code;

    ErrorCodeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The constants are shared across the whole JVM, so changing a code here changes what
     * isContainRetryMsgByContent matches for every caller.
     */
    public void setCode(String code) {
        this.code = code;
    }


    /**
     * Returns true for a null or empty message, and for a message shorter than 1000 characters
     * that contains any listed code; for example, GW3002 in a 40-character message gives true,
     * while the same code in a 1200-character message gives false.
     */
    public static boolean isContainRetryMsgByContent(String message) {
        if (EBGStringUtils.isEmpty(message)) {
            return true;
        }
        ErrorCodeEnum[] errorCodeEnums = ErrorCodeEnum.values();
        for (ErrorCodeEnum errorCodeEnum : errorCodeEnums) {
            if (message.contains(errorCodeEnum.getCode()) && message.length() < 1000) {
                return true;
            }
        }
        return false;
    }

}
