// Stand-in for the host receipt-download framework: the host's bank API, which fetches a file that the bank front
// put in its exchange folder (the setting exchangeDir).
package kd.ebg.receipt.business.receipt.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;

import kd.ebg.receipt.common.utils.PropertiesConstantsUtils;

public class BankReceiptApiUtil {
    /**
     * The exchange folder holds the files by name alone, so the account and day are not needed.
     */
    public BankReceiptApiUtil(String accNo, LocalDate transDate) {
    }

    /**
     * Copies the named file into dir; false when it cannot.
     */
    public boolean downloadReceiptFile(String fileName, String dir) {
        try {
            Files.copy(Paths.get(PropertiesConstantsUtils.getValue("exchangeDir"), fileName), Paths.get(dir, fileName),
                    StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
