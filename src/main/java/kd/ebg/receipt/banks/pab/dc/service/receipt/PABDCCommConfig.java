/*
 * Holds three bank-login settings as plain strings behind getters and setters, with no checks or
 * defaults, so an unset item stays null; the tests switch queryReceiptInt between ELC009 and
 * F00101 to choose how history receipts are listed.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt;

/**
 * 平安直连回单的银行登录配置，由 EBConfigBuilder 按同名配置项填充。
 */
public class PABDCCommConfig {
    private String queryReceiptInt; // 历史回单查询接口：ELC009、F00101 或 ELC002
    private String enterpriseCode; // 企业银企直连标准代码
    private String operatorCode; // 操作员代码

    public String getQueryReceiptInt() {
        return queryReceiptInt;
    }

    public void setQueryReceiptInt(String queryReceiptInt) {
        this.queryReceiptInt = queryReceiptInt;
    }

    public String getEnterpriseCode() {
        return enterpriseCode;
    }

    public void setEnterpriseCode(String enterpriseCode) {
        this.enterpriseCode = enterpriseCode;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }
}
