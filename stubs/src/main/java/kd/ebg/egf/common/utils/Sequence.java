// Stand-in for the host receipt-download framework: serial numbers unique within the process.
package kd.ebg.egf.common.utils;

import java.util.concurrent.atomic.AtomicLong;

public class Sequence {
    private static final AtomicLong LAST = new AtomicLong(System.currentTimeMillis() * 1000);

    /**
     * Digits only, 16 of them until the year 2286.
     */
    public static String genSequence() {
        return String.valueOf(LAST.incrementAndGet());
    }
}
