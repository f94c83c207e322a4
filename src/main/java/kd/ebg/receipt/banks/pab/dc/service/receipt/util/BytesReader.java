/*
 * Walks a byte array from left to right with one shared cursor, so fields must be read in packet
 * order; each read decodes exactly the requested number of bytes in the fixed charset.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt.util;

import java.nio.charset.Charset;
import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

/**
 * Reads fixed-width fields, counted in bytes of the given charset, one after the other.
 */
public class BytesReader {
    private byte[] bytes;
    private final Charset charset;
    private int position = 0;

    public BytesReader(byte[] bytes, String charset) {
        this.bytes = bytes;
        this.charset = Charset.forName(charset);
    }

    public static byte[] encode(String s, String charset) {
        return s.getBytes(Charset.forName(charset));
    }

    /**
     * Returns the next byteCount bytes decoded and trimmed.
     */
    public String read(String fieldName, int byteCount) {
        // Comparing the remaining bytes, rather than computing position + byteCount, avoids int
        // overflow; with 10 bytes at position 8, asking for 3 throws while asking for 2 succeeds.
        if (byteCount < 0 || bytes.length - position < byteCount) {
            throw new ReceiptException(String.format(ResManager.loadKDString("报文长度不足，无法读取字段'%1$s'。", "BytesReader_0", "ebg-receipt-banks-pab-dc", new Object[0]), fieldName));
        }
        String value = new String(Arrays.copyOfRange(bytes, position, position + byteCount), charset);
        position += byteCount;
        return value.trim();
    }

    /**
     * Leaves an empty array, so any later read of more than zero bytes throws.
     */
    public void close() {
        bytes = new byte[0];
        position = 0;
    }
}
