// Stand-in for the host receipt-download framework: the address of the bank's front machine.
package kd.ebg.receipt.common.framework.receipt.bank;

public class BankLoginProperties {
    private String ip;
    private int port;

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
