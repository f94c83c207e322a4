package kd.ebg.receipt.banks.pab.dc.service.receipt;

/**
 * Splits a receipt file name, without its extension, on "_", as in
 * accNo_transDate_HostTrace_DcFlag_Abstract.pdf.
 */
public class PABDCFileParser {
    private String[] parts = new String[0];

    public void setFileName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        parts = (dot < 0 ? fileName : fileName.substring(0, dot)).split("_");
    }

    /**
     * Part i, counted from 0, or "" past the end.
     */
    public String getParsedString(int i) {
        return i < parts.length ? parts[i] : "";
    }

    public int getFileSplitLength() {
        return parts.length;
    }
}
