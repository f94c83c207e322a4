/*
 * Holds one parsed reply so callers can branch on the return code before they read the body; the
 * tests expect the code 000000 on success and the message trimmed of its padding.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt.util;

/**
 * A parsed bank reply: header return code and message, follow-up flag and the XML body.
 */
public class ReceiptInfo {
    private String returnCode;
    private String returnMsg;
    private boolean morePage;
    private String xmlStr;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }

    public void setMorePage(boolean morePage) {
        this.morePage = morePage;
    }

    public String getXmlStr() {
        return xmlStr;
    }

    public void setXmlStr(String xmlStr) {
        this.xmlStr = xmlStr;
    }
}
