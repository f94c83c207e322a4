/*
 * Carries one receipt file's name, path, random password, signature and hash as they are set from
 * a bank reply; only the name and the password have getters.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt.util;

/**
 * One receipt file named by the bank, with the random password that FILE03 asks for.
 */
public class HistoryReceiptInfo {
    private String fileName;
    private String filePath;
    /**
     * Sent along with the file name when that file is requested; null until set.
     */
    private String randomPwd;
    private String signData;
    private String hashData;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getRandomPwd() {
        return randomPwd;
    }

    public void setRandomPwd(String randomPwd) {
        this.randomPwd = randomPwd;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public void setHashData(String hashData) {
        this.hashData = hashData;
    }
}
