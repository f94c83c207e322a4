/*
 * Plain holder for one receipt transaction's values, all kept as strings with no parsing or
 * checks; callers fill it through the setters and read it back through the getters.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt.util;

public class DetailInfo {
    private String HostTrace; // 前置流水号
    private String TranAmount; // 金额
    private String DcFlag; // 借贷方标志
    private String AbstractStr; // 摘要
    private String EndFlag; // 末笔标志
    private String seqNo;
    private String receiptType;

    /**
     * The fields start with capitals, but the accessors use camel case, so bean introspection sees
     * properties such as hostTrace and tranAmount.
     */
    public String getHostTrace() {
        return HostTrace;
    }

    public void setHostTrace(String hostTrace) {
        HostTrace = hostTrace;
    }

    public String getTranAmount() {
        return TranAmount;
    }

    public void setTranAmount(String tranAmount) {
        TranAmount = tranAmount;
    }

    public String getDcFlag() {
        return DcFlag;
    }

    public void setDcFlag(String dcFlag) {
        DcFlag = dcFlag;
    }

    public String getAbstractStr() {
        return AbstractStr;
    }

    public void setAbstractStr(String abstractStr) {
        AbstractStr = abstractStr;
    }

    public String getEndFlag() {
        return EndFlag;
    }

    public void setEndFlag(String endFlag) {
        EndFlag = endFlag;
    }

    public String getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    public String getReceiptType() {
        return receiptType;
    }

    public void setReceiptType(String receiptType) {
        this.receiptType = receiptType;
    }
}
