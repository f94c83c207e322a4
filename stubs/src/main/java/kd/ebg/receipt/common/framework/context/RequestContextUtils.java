// Stand-in for the host receipt-download framework: remembers the archive being unpacked on this thread.
package kd.ebg.receipt.common.framework.context;

public class RequestContextUtils {
    private static final ThreadLocal<String> ZIP_NAME = new ThreadLocal<>();

    public static void setZipName(String zipName) {
        ZIP_NAME.set(zipName);
    }
}
