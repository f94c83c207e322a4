/*
 * Pairs a receipt file name with the random password that comes with it; both start null and this
 * class only stores and returns them.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt;

/**
 * 当日回单查询[ELC008]返回的回单文件信息
 */
public class TodayReceiptInfo {
    private String fileName;
    private String randomPwd;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getRandomPwd() {
        return randomPwd;
    }

    public void setRandomPwd(String randomPwd) {
        this.randomPwd = randomPwd;
    }
}
