/*
 * Sends one text message to a bank host over a plain TCP socket and collects its reply. The
 * endpoint comes from the request context's bank parameters when an ip is set, and otherwise from
 * the login configuration for the given bank login ID. Any failure during the exchange is logged
 * and rethrown as a ReceiptException with a link-error message.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.ErrorMsgUtil;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankLoginProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

public class SocletUtils {
    private static EBGLogger log = EBGLogger.getInstance().getLogger(SocletUtils.class);

    /**
     * Sends the message in GBK on a fresh connection and returns the whole reply as one string. The
     * reply is decoded as GBK, and line breaks are dropped when lines are joined.
     */
    public static String sendRequest(String sendMsg,String bankLoginID) {
        StringBuilder builder = new StringBuilder();
        String host = null;
        int port = 0;
        String ip = RequestContextUtils.getBankParameterValue("ip");
        String exchangePort = RequestContextUtils.getBankParameterValue("exchangePort");
        if (EBGStringUtils.isNotEmpty(ip)) {
            host = ip;
            // When ip is non-empty, exchangePort must parse as an integer; a NumberFormatException
            // here falls outside the try below and is not turned into a ReceiptException.
            port =  Integer.parseInt(exchangePort);
        } else {
            BankLoginProperties config = EBConfigBuilder.getInstance().buildConfig(BankLoginProperties.class, bankLoginID);
            host = config.getIp();
            port = config.getPort();
        }
        try (Socket socket = new Socket(host, port);) {
            // 设置读空闲
            socket.setSoTimeout(180 * 1000);
            try (OutputStream out = socket.getOutputStream();){
                try (PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, "GBK"));) {
                    pw.write(sendMsg);
                    // The writer buffers, so without this flush the message might not reach the
                    // bank before the blocking read starts.
                    pw.flush();
                    try (
                            InputStream is = socket.getInputStream();
                    ) {
                        try (BufferedReader br = new BufferedReader(new InputStreamReader(is, "GBK"));) {
                            String info = null;
                            // Reading stops only when the bank closes its side. Each read waits at
                            // most 180 seconds; a timeout is thrown and ends up as a
                            // ReceiptException.
                            while ((info = br.readLine()) != null) {
                                builder.append(info);
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            String msg = ErrorMsgUtil.getLinkErrorMSG(e.getMessage());
            throw new ReceiptException(msg, e);
        }
        return builder.toString();
    }
}
