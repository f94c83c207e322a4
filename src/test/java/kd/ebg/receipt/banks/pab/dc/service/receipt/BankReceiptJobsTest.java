/*
 * Runs the receipt handlers end to end against a local bank server, which serves rows from a CSV
 * file and delivers files over SFTP or through an exchange folder, then checks which receipt files
 * land under storageDir/PAB_DC/account/day. State is shared through system properties. The class
 * sets the data file, the exchange folder and the ports once, and each test resets storage and the
 * interface settings. Tests that change a property restore it in finally, because the server and
 * the code under test read these process-wide values.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.ebg.receipt.banks.pab.dc.service.receipt.util.ResponseParser;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.RequestPacker;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.SocletUtils;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.BankFrontServer;
import stubs.TaskRunner;

/**
 * Listing and downloading as the task runner runs them, against the bank front stand-in on free ports.
 */
public class BankReceiptJobsTest {
    private static final String ACC_NO = "11014500000009";
    /**
     * PAST, three days back, is listed as history, TODAY through the same-day query, and OLD,
     * forty days back, holds only the duplicated HT6 rows.
     */
    private static final LocalDate TODAY = LocalDate.now();
    private static final LocalDate PAST = TODAY.minusDays(3);
    private static final LocalDate OLD = TODAY.minusDays(40);

    /**
     * One bank folder serves the whole class, because the server is started once; storage is fresh
     * for each test, so stored() sees only that test's files.
     */
    @ClassRule
    public static TemporaryFolder bankFolder = new TemporaryFolder();
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private static BankFrontServer bank;

    @BeforeClass
    public static void startBank() throws IOException {
        Path data = bankFolder.newFile("bank-data.csv").toPath();
        // The expectations below leave out HT3, whose receipt type is empty, and today's HT5 on
        // channel 540862, while PAST's HT2 on the same channel is kept.
        Files.write(data, List.of("accNo,date,hostTrace,dcFlag,amount,abstract,tranChannel,receiptType",
                row(PAST, "HT1,D,100.00,货款,0001,01"),
                row(PAST, "HT2,C,20.00,利息,540862,02"),
                row(PAST, "HT3,D,5.00,手续费,0001,"),
                row(TODAY, "HT4,D,10.00,货款,0001,01"),
                row(TODAY, "HT5,C,1.00,利息,540862,01"),
                row(OLD, "HT6,D,50.00,货款,0001,01"),
                row(OLD, "HT6,D,50.00,货款,0001,01")), StandardCharsets.UTF_8);
        System.setProperty("bankData", data.toString());
        System.setProperty("exchangeDir", bankFolder.newFolder("exchange").toString());
        System.setProperty("port", String.valueOf(freePort()));
        System.setProperty("ftpPort", String.valueOf(freePort()));
        bank = new BankFrontServer();
        bank.start();
    }

    @AfterClass
    public static void stopBank() throws IOException {
        bank.stop();
    }

    @Before
    public void settings() {
        System.setProperty("storageDir", storage.getRoot().toString());
        System.setProperty("queryReceiptInt", "ELC009");
        System.setProperty("receiptAchieveWay", "sftp");
    }

    @Test
    public void historyThroughElc009BySftp() throws IOException {
        assertTrue(TaskRunner.run(ACC_NO, PAST));
        assertEquals(List.of(name(PAST, "HT1_D_货款"), name(PAST, "HT2_C_利息")), stored(PAST));
        // Stored names follow accNo_date_HostTrace_DcFlag_Abstract.pdf, and the file content
        // carries the bank's row text.
        String receipt = Files.readString(storage.getRoot().toPath().resolve(Paths.get("PAB_DC", ACC_NO, day(PAST), name(PAST, "HT1_D_货款"))));
        assertTrue(receipt.contains("HT1,D,100.00"));
    }

    @Test
    public void historyThroughTheFileListUnzipsEachReceipt() throws IOException {
        System.setProperty("queryReceiptInt", "F00101");
        assertTrue(TaskRunner.run(ACC_NO, PAST));
        String prefix = "HD_" + ACC_NO + "_" + day(PAST);
        // The file-list path gives names of another form, with an HD_ prefix and two trailing
        // fields in place of the abstract.
        assertEquals(List.of(prefix + "_HT1_D_1_01.pdf", prefix + "_HT2_C_2_02.pdf"), stored(PAST));
    }

    @Test
    public void todayThroughElc008() throws IOException {
        assertTrue(TaskRunner.run(ACC_NO, TODAY));
        assertEquals(List.of(name(TODAY, "HT4_D_货款")), stored(TODAY));
    }

    @Test
    public void downloadThroughTheBankApi() throws IOException {
        // bank_login fetches files from the exchange folder through the host bank API instead of
        // SFTP, yet the stored names must match the SFTP case.
        System.setProperty("receiptAchieveWay", "bank_login");
        assertTrue(TaskRunner.run(ACC_NO, PAST));
        assertEquals(List.of(name(PAST, "HT1_D_货款"), name(PAST, "HT2_C_利息")), stored(PAST));
    }

    @Test
    public void historyListFailsWhenTheBankCannotBeReached() throws IOException {
        String port = System.getProperty("port");
        // A freshly probed port that nothing listens on, so the listing cannot connect and must
        // throw ReceiptException.
        System.setProperty("port", String.valueOf(freePort()));
        try {
            BankReceiptHandleRequest request = TaskRunner.newTask(ACC_NO, PAST);
            assertThrows(ReceiptException.class, () -> new BankReceiptFetchListImpl().doBiz(request));
        } finally {
            System.setProperty("port", port);
        }
    }

    @Test
    public void downloadClosesTheSftpSessionWhenTheLastDetailIsSkipped() throws InterruptedException {
        BankReceiptHandleRequest request = TaskRunner.newTask(ACC_NO, PAST);
        // The one saved detail is already uploaded, so the download skips it and, since it is the
        // last detail, must still release the SFTP session.
        uploaded(request, name(PAST, "HT1_D_货款"));
        request.setTaskStatus(TaskStatus.DOWNLOADING.getId());
        assertEquals(1, new BankReceiptDownloadImpl().doBiz(request).getDetails().size());
        // Waits up to 50 × 100 ms, five seconds in all, because the server may count a session as
        // open until its own side sees the disconnect.
        for (int i = 0; i < 50 && bank.openSftpSessions() > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, bank.openSftpSessions());
    }

    @Test
    public void uploadedDetailsAreReusedByTheirRebuiltNames() {
        BankReceiptHandleRequest request = TaskRunner.newTask(ACC_NO, OLD);
        DownloadListDetail first = uploaded(request, name(OLD, "HT6_D_货款"));
        // Details named as the handler rebuilds them for two equal receipts: the plain name and
        // the same name with the suffix _0001.
        DownloadListDetail second = uploaded(request, name(OLD, "HT6_D_货款_0001"));
        request.setTaskStatus(TaskStatus.PROCESSING.getId());
        List<DownloadListDetail> listed = new BankReceiptFetchListImpl().doBiz(request).getDetails();
        // two equal receipts match two equal details four times
        assertEquals(4, listed.size());
        // The first two matches return the saved objects themselves; the third carries the next
        // suffix, _0002.
        assertSame(first, listed.get(0));
        assertSame(second, listed.get(1));
        assertEquals(name(OLD, "HT6_D_货款_0002"), listed.get(2).getFileName());
    }

    @Test
    public void fileListOfADayWithoutFilesEndsInNoRecord() {
        System.setProperty("queryReceiptInt", "F00101");
        // Two days back has no CSV rows, so the bank's file list is empty and the error text must
        // say there is no record.
        BankReceiptHandleRequest request = TaskRunner.newTask(ACC_NO, TODAY.minusDays(2));
        ReceiptException e = assertThrows(ReceiptException.class, () -> new BankReceiptFetchListImpl().doBiz(request));
        assertTrue(e.getMessage(), e.getMessage().contains("银行返回无记录"));
    }

    @Test
    public void bankParameterIpOverridesTheLoginAddress() throws Exception {
        String port = System.getProperty("port");
        // The login port now points at nothing, so a reply can only come if bank.ip and
        // bank.exchangePort, read as bank parameters, replace the login address.
        System.setProperty("port", String.valueOf(freePort()));
        System.setProperty("bank.ip", "127.0.0.1");
        System.setProperty("bank.exchangePort", port);
        try {
            String reply = SocletUtils.sendRequest(RequestPacker.detailRequest("4013", ACC_NO, day(PAST), 1), "PAB_DC_LOGIN");
            assertEquals("000000", ResponseParser.responseParser(reply).getReturnCode());
        } finally {
            System.setProperty("port", port);
            System.clearProperty("bank.ip");
        }
    }

    @Test
    public void requestsReachTheBankInGbk() throws Exception {
        // The reply message must end with the Chinese file name, which shows that it survived the
        // GBK round trip in both directions.
        String reply = SocletUtils.sendRequest(RequestPacker.receiptDownloadRequest("回单.pdf", "pwd"), "PAB_DC_LOGIN");
        assertTrue(ResponseParser.responseParser(reply).getReturnMsg().endsWith("回单.pdf"));
    }

    /**
     * Saves a detail flagged as uploaded under the request's task id, which is the state the
     * handlers check before they reuse or skip a receipt.
     */
    private static DownloadListDetail uploaded(BankReceiptHandleRequest request, String fileName) {
        DownloadListDetail detail = new DownloadListDetail();
        detail.setRefId(request.getTaskId());
        detail.setFileName(fileName);
        detail.setUploadFlag(UploadStatusEnum.UPLOAD_SUCCESS.getId());
        SpringContextUtil.getBean(DownloadListDetailService.class).save(detail);
        return detail;
    }

    /**
     * Sorted so that the expected lists need no particular listing order; if the day folder is
     * missing, Files.list throws.
     */
    private List<String> stored(LocalDate date) throws IOException {
        try (Stream<Path> files = Files.list(storage.getRoot().toPath().resolve(Paths.get("PAB_DC", ACC_NO, day(date))))) {
            return files.map(file -> file.getFileName().toString()).sorted().collect(Collectors.toList());
        }
    }

    private static String name(LocalDate date, String rest) {
        return ACC_NO + "_" + day(date) + "_" + rest + ".pdf";
    }

    private static String row(LocalDate date, String rest) {
        return ACC_NO + "," + day(date) + "," + rest;
    }

    /**
     * BASIC_ISO_DATE gives eight digits, yyyyMMdd, the day form used in names, rows and folder
     * paths.
     */
    private static String day(LocalDate date) {
        return date.format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static int freePort() throws IOException {
        // Port 0 lets the OS pick a free port; closing the socket frees it for the server or, in
        // the failure tests, leaves it unanswered.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
