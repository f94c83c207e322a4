/*
 * Downloads the receipt files listed for a task that is in the downloading state and stores them
 * under a backup path for each account and transaction date. doBiz loads the task's detail rows
 * and reads the configuration. It then chooses zip mode, used for a past date with an interface
 * other than ELC009, or single-file mode. For each zip, rar or pdf detail it calls download, which
 * fetches over one shared SFTP session or through the bank-login API. download returns the details
 * to keep, and doBiz deletes the skipped or failed details in one call after the loop.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.ErrorMsgUtil;
import kd.ebg.receipt.common.core.utils.GZFileUtils;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.EBCReceiptInfoJsonService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    /**
     * Both services are fetched from the Spring context by init on every doBiz call, so they stay
     * null until the first call.
     */
    public DownloadListDetailService downloadListDetailService;

    public EBCReceiptInfoJsonService receiptInfoJsonService;

    /**
     * doBiz calls this first; the request argument is not used.
     */
    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService =
                SpringContextUtil.getBean(DownloadListDetailService.class);
        this.receiptInfoJsonService
                = SpringContextUtil.getBean(EBCReceiptInfoJsonService.class);
    }

    /**
     * Accepts a request only when its task status is the downloading status; a null request or a
     * null status is rejected.
     */
    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (null == request) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (null == status) {
            return false;
        }
        if (status != TaskStatus.DOWNLOADING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        long taskId = request.getTaskId();
        String bankLogin = EBContext.getContext().getBankLoginID();
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        List<DownloadListDetail> result = new ArrayList<>(16);
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        PABDCCommConfig config =
                EBConfigBuilder.getInstance().buildConfig(PABDCCommConfig.class, bankLogin);
        String transCode = config.getQueryReceiptInt();
        //下载时是否是zip包链接下载
        boolean isZipModel = false;

        List<Long> deleteId = new ArrayList<>(1);
        // For example, a transaction date of yesterday with any code other than ELC009 sets zip
        // mode; today's date or ELC009 keeps single-file mode.
        if (!Objects.equals(transCode, "ELC009") && request.getTransDate().isBefore(LocalDate.now())) {
            isZipModel = true;
        }
        ChannelSftp sftp = null;
        // One SFTP session is shared by all details. It is closed inside download when that call
        // has the last-file flag, and after the loop in case the last detail was skipped.
        if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
            sftp = SFTPUtils.getInstance().getSftp(bankLogin);
        }
        // The flag is set on the final index so that download closes the shared session there;
        // with an empty list the loop never runs and only the close after the loop applies.
        boolean isLastFile = false;
        for (int i = 0; i < downloadListDetails.size(); i++) {
            if (i == downloadListDetails.size() - 1) {
                isLastFile = true;
            }
            DownloadListDetail downloadListDetail = downloadListDetails.get(i);

            //已上传成功的回单不再下载：按包下载时删除该明细，否则直接加入结果
            if (downloadListDetail.getUploadFlag() == UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
                if (isZipModel) {
                    deleteId.add(downloadListDetail.getId());
                } else {
                    result.add(downloadListDetail);
                }
                continue;
            }
            // 按zip下载，回单为pdf时，跳过为pdf的回单
            if (isZipModel && downloadListDetail.getFileName().contains(".pdf")) {
                deleteId.add(downloadListDetail.getId());
                continue;
            }
            // 压缩包或pdf文件需要下载
            if (downloadListDetail.getFileName().contains(".zip") || downloadListDetail.getFileName().contains(".rar") ||
                    downloadListDetail.getFileName().contains(".pdf")) {
                try {
                    List<DownloadListDetail> details =
                            download(downloadListDetail, bankFtpProperties, sftp, isLastFile, transCode);
                    result.addAll(details);
                } catch (Throwable e){
                    logger.monitorError("pab_dc-download#error" + e.getMessage(), e);
                    deleteId.add(downloadListDetail.getId());
                }
            }
        }
        // All collected ids are deleted in one call, after every detail has been handled.
        downloadListDetailService.deleteById(deleteId);
        // sftp is null here when the achieve way is not sftp.
        SFTPUtils.getInstance().close(sftp);

        return BankReceiptHandleResponseEB.success(result);
    }

    /**
     * Fetches one detail's file into its backup directory and returns the details it yields; an
     * empty list means the file was already on disk.
     */
    public List<DownloadListDetail> download(DownloadListDetail detail, BankFtpProperties bankFtpProperties, ChannelSftp sftp, boolean isLastFile, String transCode) {
        List<DownloadListDetail> result = new ArrayList<>(16);
        String bankLogin = EBContext.getContext().getBankLoginID();
        String accNo = detail.getAccNo();
        String bankVersionId = detail.getBankVersionId();
        LocalDate transDate = detail.getTransDate();
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo,
                LocalDateUtil.formatDate(transDate));
        // The path is stored on the detail itself, so the original detail returned in single-file
        // mode carries it.
        detail.setBankFilePath(bakFilePath);
        String ftpPath = bankFtpProperties.getFtpPath();
        String filePath = bakFilePath + File.separator + detail.getFileName();
        boolean flag = false;
        boolean reconnected = false;
        try {
            File file = FileCommonUtils.getFileByPath(filePath);
            // An existing regular file skips the download, but the finally block still runs and
            // closes the session if this is the last file.
            if (file.exists() && !file.isDirectory()) {
                return result;
            }
            boolean isToday = detail.getTransDate().equals(LocalDate.now());
            String fileName = detail.getFileName();
            // Today's receipts and the ELC009 interface are fetched by the file link rather than
            // by the file name.
            if (isToday || Objects.equals(transCode, "ELC009")) {
                fileName = detail.getFileLink();
            }

            if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
                // The reconnect only reassigns the local variable, so the finally block closes
                // that new session after this file.
                if (SFTPUtils.getInstance().isAbort(sftp)) {
                    sftp = SFTPUtils.getInstance().getSftp(bankLogin);
                    reconnected = true;
                    ftpPath = bankFtpProperties.getFtpPath();
                    // The root "/" replaces an empty configured path only on this reconnect
                    // branch.
                    ftpPath = EBGStringUtils.isEmpty(ftpPath) ? "/" : ftpPath;
                }
                flag = SFTPUtils.getInstance().downloadSingleFile(ftpPath, fileName, bakFilePath, sftp);
            } else if (bankFtpProperties.getReceiptAchieveWay().equals("bank_login")) {
                BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
                flag = bankReceiptApiUtil.downloadReceiptFile(fileName, bakFilePath);
            }
            // flag also stays false when the achieve way is neither sftp nor bank_login, so that
            // configuration throws here too.
            if (!flag) {
                throw new ReceiptException(String.format(ResManager.loadKDString("回单文件下载失败：%s", "BankReceiptDownloadImpl_0", "ebg-receipt-banks-pab-dc", new Object[0]), detail.getFileName()));
            }
            //当日或ELC009接口下载的是单个文件，重命名为明细文件名后直接返回
            if (isToday || Objects.equals(transCode, "ELC009")) {
                // The file was saved under its link name and is renamed to the detail's file name,
                // so the existence check above finds it next time.
                File sourceFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + fileName);
                FileCommonUtils.moveFile(sourceFile, bakFilePath, detail.getFileName());
                result.add(detail);
                return result;
            }

            //其余情况下载的是压缩包，需要解压后获取真实文件名
            String unZipDir = bakFilePath + File.separator + "temp";
            // Archives with a .rar name are also passed to the same unZipFiles call.
            if (!GZFileUtils.unZipFiles(bakFilePath + File.separator + detail.getFileName(), unZipDir)) {
                throw new ReceiptException(String.format(ResManager.loadKDString("回单压缩文件[%s]解压缩失败。", "BankReceiptDownloadImpl_5", "ebg-receipt-banks-pab-dc", new Object[0]), detail.getFileName()));
            }
            //记录当前压缩包名
            RequestContextUtils.setZipName(detail.getFileName());
            File unZipFile = FileCommonUtils.getFileByPath(unZipDir);
            if (!unZipFile.isDirectory() || !unZipFile.exists()) {
                throw new ReceiptException(ResManager.loadKDString("回单文件不存在。", "BankReceiptDownloadImpl_1", "ebg-receipt-banks-pab-dc", new Object[0]));
            }
            // Each unpacked file becomes a new detail with only its link and name set, and is
            // moved from temp up into the backup directory.
            for (File receiptFile : unZipFile.listFiles()) {
                DownloadListDetail downloadListDetail = new DownloadListDetail();
                downloadListDetail.setFileLink(receiptFile.getName());
                downloadListDetail.setFileName(receiptFile.getName());
                result.add(downloadListDetail);
                FileCommonUtils.moveFile(receiptFile, bakFilePath, receiptFile.getName());
            }
            // File.delete removes a directory only when it is empty, so this relies on every entry
            // having been moved out above.
            FileCommonUtils.getFileByPath(unZipDir).delete();
            // The archive is removed after unpacking, so a later run finds no file and downloads
            // it again.
            FileCommonUtils.getFileByPath(bakFilePath + File.separator + detail.getFileName()).delete();
        } catch (Exception e) {
            String msg = ErrorMsgUtil.getSFTPErrorMSG(detail.getFileName(), e.getMessage());
            throw new ReceiptException(msg, e);
        } finally {
            // The session is closed after the last file whether that download succeeded or not, and
            // a session opened here is closed after its own file.
            if (isLastFile || reconnected) {
                SFTPUtils.getInstance().close(sftp);
            }
        }

        return result;
    }


    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Fixed code that identifies this handler.
        return "PAB_DC_BankReceiptDownload";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("平安银行直连版回单文件下载",
                "BankReceiptDownloadImpl_4", "ebg-receipt-banks-pab-dc", new Object[0]);
    }
}
