// Stand-in for the host receipt-download framework: the receipt information service; nothing of it is called here.
package kd.ebg.receipt.common.framework.services.receipt;

public class EBCReceiptInfoJsonService {
}
