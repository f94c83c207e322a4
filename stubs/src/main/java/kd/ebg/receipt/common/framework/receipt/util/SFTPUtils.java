// Stand-in for the host receipt-download framework: SFTP downloads on JSch.
package kd.ebg.receipt.common.framework.receipt.util;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;

import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

public class SFTPUtils {
    private static final SFTPUtils INSTANCE = new SFTPUtils();

    public static SFTPUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Connects to the SFTP server of the bank login's settings.
     */
    public ChannelSftp getSftp(String bankLoginId) {
        BankFtpProperties config = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLoginId);
        try {
            Session session = new JSch().getSession(config.getFtpUserName(), config.getFtpIp(), config.getFtpPort());
            session.setPassword(config.getFtpPassword());
            session.setConfig("StrictHostKeyChecking", "no");
            session.connect(30 * 1000);
            ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
            sftp.connect(30 * 1000);
            return sftp;
        } catch (JSchException e) {
            throw new ReceiptException("SFTP连接失败：" + e.getMessage(), e);
        }
    }

    public boolean isAbort(ChannelSftp sftp) {
        return sftp == null || !sftp.isConnected();
    }

    /**
     * Copies remoteDir/name to localDir/name; false when it cannot.
     */
    public boolean downloadSingleFile(String remoteDir, String name, String localDir, ChannelSftp sftp) {
        String remote = remoteDir.endsWith("/") ? remoteDir + name : remoteDir + "/" + name;
        try {
            sftp.get(remote, localDir + File.separator + name);
            return true;
        } catch (SftpException e) {
            return false;
        }
    }

    public void close(ChannelSftp sftp) {
        if (sftp == null) {
            return;
        }
        try {
            Session session = sftp.getSession();
            sftp.disconnect();
            session.disconnect();
        } catch (JSchException e) {
            sftp.disconnect();
        }
    }
}
