// Stand-in for the host receipt-download framework: error messages.
package kd.ebg.receipt.common.core.utils;

public class ErrorMsgUtil {

    public static String getLinkErrorMSG(String message) {
        return "与银行前置机通讯失败：" + message;
    }

    public static String getSFTPErrorMSG(String fileName, String message) {
        return "回单文件[" + fileName + "]下载失败：" + message;
    }
}
