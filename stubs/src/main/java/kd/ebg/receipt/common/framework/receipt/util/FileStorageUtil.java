// Stand-in for the host receipt-download framework: the local folders that receipt files are kept in, under the
// setting storageDir.
package kd.ebg.receipt.common.framework.receipt.util;

import java.io.File;

import kd.ebg.receipt.common.utils.PropertiesConstantsUtils;

public class FileStorageUtil {

    /**
     * storageDir/bankVersionId/accNo/date, created if missing.
     */
    public static String getFileBakPathByAccNoAndDate(String bankVersionId, String accNo, String date) {
        File dir = new File(PropertiesConstantsUtils.getValue("storageDir"),
                bankVersionId + File.separator + accNo + File.separator + date);
        dir.mkdirs();
        return dir.getPath();
    }
}
