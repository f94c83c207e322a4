// Stand-in for the host receipt-download framework: bank parameters are the settings named bank.<name>.
package kd.ebg.egf.common.context;

import kd.ebg.receipt.common.utils.PropertiesConstantsUtils;

public class RequestContextUtils {

    /**
     * Returns null when the parameter is not set.
     */
    public static String getBankParameterValue(String name) {
        return PropertiesConstantsUtils.getValue("bank." + name);
    }
}
