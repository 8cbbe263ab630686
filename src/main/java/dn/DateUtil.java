package dn;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers for the operation log.
 */
public class DateUtil {
    /**
     * The current date and time as yyyy-MM-dd HH:mm:ss.
     */
    public static String getCurrentDateTime() {
        // A new formatter on each call, as SimpleDateFormat is not thread-safe; the default time
        // zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
