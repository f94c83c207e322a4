// Stand-in for the host's part of a receipt task, and no more: for one account and day it sets the
// bank login, makes the task, runs the handler that takes PROCESSING, saves the listed details under
// the task as the host does, then runs the handler that takes DOWNLOADING.
package stubs;

import java.io.File;
import java.time.LocalDate;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.pab.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.pab.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class TaskRunner {
    private static final String BANK_LOGIN_ID = "PAB_DC_LOGIN";
    private static final String BANK_VERSION_ID = "PAB_DC";

    /**
     * accNo yyyy-MM-dd; exits 1 when a handler failed.
     */
    public static void main(String[] args) {
        if (args.length != 2) {
            System.out.println("usage: TaskRunner <accNo> <yyyy-MM-dd>");
            System.exit(2);
        }
        System.exit(run(args[0], LocalDate.parse(args[1])) ? 0 : 1);
    }

    /**
     * Returns false when a handler failed.
     */
    public static boolean run(String accNo, LocalDate transDate) {
        BankReceiptHandleRequest request = newTask(accNo, transDate);
        DownloadListTask task = SpringContextUtil.getBean(DownloadTaskService.class).findById(request.getTaskId());
        List<IBankReceiptHandle> handlers = List.of(new BankReceiptFetchListImpl(), new BankReceiptDownloadImpl());
        boolean success = true;
        for (TaskStatus status : List.of(TaskStatus.PROCESSING, TaskStatus.DOWNLOADING)) {
            request.setTaskStatus(status.getId());
            IBankReceiptHandle handler = handlers.stream().filter(h -> h.match(request)).findFirst().orElseThrow();
            try {
                List<DownloadListDetail> details = handler.doBiz(request).getDetails();
                if (status == TaskStatus.PROCESSING) {
                    save(task, details);
                } else {
                    printDownloaded(task, details);
                }
            } catch (ReceiptException e) {
                System.out.println(handler.getBizCode() + " failed: " + e.getMessage());
                success = false;
                if (handler.isBreak()) {
                    break;
                }
            }
        }
        return success;
    }

    /**
     * Sets the bank login in the context and saves a new task; returns the request for its handlers.
     */
    public static BankReceiptHandleRequest newTask(String accNo, LocalDate transDate) {
        EBContext.getContext().setBankLoginID(BANK_LOGIN_ID);
        DownloadListTask task = new DownloadListTask();
        task.setAccNo(accNo);
        task.setTransDate(transDate);
        task.setBankLoginId(BANK_LOGIN_ID);
        SpringContextUtil.getBean(DownloadTaskService.class).save(task);
        BankReceiptHandleRequest request = new BankReceiptHandleRequest();
        request.setTaskId(task.getId());
        request.setAccNo(accNo);
        request.setTransDate(transDate);
        request.setBankLoginId(BANK_LOGIN_ID);
        return request;
    }

    private static void save(DownloadListTask task, List<DownloadListDetail> details) {
        DownloadListDetailService service = SpringContextUtil.getBean(DownloadListDetailService.class);
        for (DownloadListDetail detail : details) {
            detail.setRefId(task.getId());
            detail.setAccNo(task.getAccNo());
            detail.setBankVersionId(BANK_VERSION_ID);
            detail.setTransDate(task.getTransDate());
            service.save(detail);
            System.out.println("listed: " + detail.getFileName() + " (link: " + detail.getFileLink() + ")");
        }
        System.out.println(details.size() + " receipt(s) listed");
    }

    private static void printDownloaded(DownloadListTask task, List<DownloadListDetail> details) {
        String dir = FileStorageUtil.getFileBakPathByAccNoAndDate(BANK_VERSION_ID, task.getAccNo(),
                LocalDateUtil.formatDate(task.getTransDate()));
        for (DownloadListDetail detail : details) {
            System.out.println("downloaded: " + detail.getFileName() + " -> " + dir + File.separator + detail.getFileName());
        }
        System.out.println(details.size() + " file(s) downloaded");
    }
}
