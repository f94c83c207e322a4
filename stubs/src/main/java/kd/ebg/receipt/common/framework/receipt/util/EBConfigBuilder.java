// Stand-in for the host receipt-download framework: a bank login's configuration, one set of settings for every
// login.
package kd.ebg.receipt.common.framework.receipt.util;

import java.lang.reflect.Field;

import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.utils.PropertiesConstantsUtils;

public class EBConfigBuilder {
    private static final EBConfigBuilder INSTANCE = new EBConfigBuilder();

    public static EBConfigBuilder getInstance() {
        return INSTANCE;
    }

    /**
     * A new config whose String, int and boolean fields are set from the settings of the same names.
     */
    public <T> T buildConfig(Class<T> type, String bankLoginId) {
        try {
            T config = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getDeclaredFields()) {
                String value = PropertiesConstantsUtils.getValue(field.getName());
                if (value == null) {
                    continue;
                }
                field.setAccessible(true);
                if (field.getType() == int.class) {
                    field.setInt(config, Integer.parseInt(value.trim()));
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(config, Boolean.parseBoolean(value.trim()));
                } else {
                    field.set(config, value);
                }
            }
            return config;
        } catch (ReflectiveOperationException e) {
            throw new ReceiptException(e);
        }
    }
}
