// Stand-in for the bank's direct-connect front machine. It answers the socket protocol (a 222-byte
// header, then a GBK XML body; one request per connection) from a CSV of transactions, the setting
// bankData, and serves its exchange folder, where FILE03 puts the files, over SFTP. Everything
// listens on 127.0.0.1; the settings are those of stubs/ebg.properties.
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.utils.PropertiesConstantsUtils;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.jdom2.Document;
import org.jdom2.Element;

public class BankFrontServer {
    private static final Charset GBK = Charset.forName("GBK");
    private static final String OK = "000000";
    // not one of ErrorCodeEnum's retry codes
    private static final String FAILED = "ERR999";
    // columns of the CSV
    private static final int ACC_NO = 0, DATE = 1, HOST_TRACE = 2, DC_FLAG = 3, AMOUNT = 4, ABSTRACT = 5,
            TRAN_CHANNEL = 6, RECEIPT_TYPE = 7;

    private final SecureRandom random = new SecureRandom();
    // every listed file by name, with the random password that FILE03 must bring
    private final Map<String, Listed> listed = new ConcurrentHashMap<>();
    private String columns;
    private List<String[]> rows;
    private Path exchangeDir;
    private ServerSocket serverSocket;
    private SshServer sftpServer;

    private record Listed(String randomPwd, List<String[]> rows) {
    }

    public static void main(String[] args) throws Exception {
        BankFrontServer server = new BankFrontServer();
        server.start();
        System.out.println("bank front stand-in: socket 127.0.0.1:" + setting("port") + ", SFTP 127.0.0.1:"
                + setting("ftpPort") + ", " + server.rows.size() + " rows, files in " + server.exchangeDir);
        Thread.currentThread().join();
    }

    /**
     * Starts the socket server on the setting port and the SFTP server on ftpPort.
     */
    public void start() throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(setting("bankData")), StandardCharsets.UTF_8);
        columns = lines.get(0);
        rows = lines.stream().skip(1).filter(line -> !line.isBlank())
                .map(line -> Arrays.stream(line.split(",", -1)).map(String::trim).toArray(String[]::new))
                .collect(Collectors.toList());
        exchangeDir = Files.createDirectories(Paths.get(setting("exchangeDir")).toAbsolutePath());
        InetAddress host = InetAddress.getByName("127.0.0.1");
        serverSocket = new ServerSocket(Integer.parseInt(setting("port")), 50, host);
        Thread thread = new Thread(this::serve, "bank-front");
        thread.setDaemon(true);
        thread.start();

        sftpServer = SshServer.setUpDefaultServer();
        sftpServer.setHost(host.getHostAddress());
        sftpServer.setPort(Integer.parseInt(setting("ftpPort")));
        sftpServer.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sftpServer.setPasswordAuthenticator((user, password, session) ->
                user.equals(setting("ftpUserName")) && password.equals(setting("ftpPassword")));
        sftpServer.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        sftpServer.setFileSystemFactory(new VirtualFileSystemFactory(exchangeDir));
        sftpServer.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
        sftpServer.stop(true);
    }

    public int openSftpSessions() {
        return sftpServer.getActiveSessions().size();
    }

    private static String setting(String key) {
        return PropertiesConstantsUtils.getValue(key);
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                answer(socket);
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    System.err.println("bank front stand-in: " + e);
                }
            }
        }
    }

    /**
     * Reads the header and the body by its length field, and answers in the same header layout.
     */
    private void answer(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        byte[] head = in.readNBytes(222);
        String[] reply; // return code, message, body
        try {
            byte[] body = in.readNBytes(Integer.parseInt(field(head, 30, 10)));
            reply = reply(field(head, 40, 6), JDomExtUtils.str2DocGBK(new String(body, GBK)).getRootElement());
        } catch (RuntimeException e) {
            reply = failed("请求报文有误：" + e.getMessage());
        }
        byte[] body = reply[2].getBytes(GBK);
        put(head, 30, 10, String.format("%010d", body.length));
        put(head, 87, 6, reply[0]);
        put(head, 93, 100, reply[1]);
        OutputStream out = socket.getOutputStream();
        out.write(head);
        out.write(body);
        out.flush();
    }

    private static String field(byte[] head, int offset, int length) {
        return new String(head, offset, length, GBK).trim();
    }

    private static void put(byte[] head, int offset, int length, String value) {
        byte[] bytes = value.getBytes(GBK);
        Arrays.fill(head, offset, offset + length, (byte) ' ');
        System.arraycopy(bytes, 0, head, offset, Math.min(bytes.length, length));
    }

    private String[] reply(String tradeCode, Element request) throws IOException {
        switch (tradeCode) {
            case "4013":
                return ok(page(rowsOf(request.getChildText("AcctNo"), request.getChildText("BeginDate"), false),
                        request.getChildText("PageNo"), request.getChildText("PageSize"),
                        row -> element("list", "HostTrace", row[HOST_TRACE], "TranAmount", row[AMOUNT],
                                "DcFlag", row[DC_FLAG], "AbstractStr", row[ABSTRACT], "TranChannel", row[TRAN_CHANNEL])));
            case "ELC009":
                return ok(page(rowsOf(request.getChildText("OutAccNo"), request.getChildText("AccountBeginDate"), true),
                        request.getChildText("RecordStartNo"), request.getChildText("RecordNumber"),
                        row -> element("list", "HostFlowNo", row[HOST_TRACE], "Amount", row[AMOUNT],
                                "DcFlag", row[DC_FLAG], "SeqNo", seqNo(row), "ReceiptType", row[RECEIPT_TYPE])));
            case "ELC010":
                String seqNo = request.getChild("List").getChildText("SeqNo");
                return receiptFile(rows.stream().filter(row -> seqNo(row).equals(seqNo)), request.getChildText("OutAccNo"));
            case "ELC008":
                // today's receipts only
                String hostTrace = request.getChildText("SeqNO");
                String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
                return receiptFile(rows.stream().filter(row -> row[HOST_TRACE].equals(hostTrace) && row[DATE].equals(today)),
                        request.getChildText("Account"));
            case "F00101":
            case "ELC002":
                return dayFile(tradeCode, request.getChildText("Account"), request.getChildText("QueryDate"));
            case "FILE03":
                return writeFile(request.getChildText("FileName"), request.getChildText("RandomPwd"));
            default:
                return failed("不支持的交易码：" + tradeCode);
        }
    }

    private List<String[]> rowsOf(String accNo, String date, boolean withReceipt) {
        return rows.stream().filter(row -> row[ACC_NO].equals(accNo) && row[DATE].equals(date)
                && (!withReceipt || !row[RECEIPT_TYPE].isEmpty())).collect(Collectors.toList());
    }

    /**
     * Page pageNo (from 1) as list elements, with EndFlag N while more pages follow, else Y.
     */
    private static Element page(List<String[]> found, String pageNo, String pageSize, Function<String[], Element> toList) {
        int size = Integer.parseInt(pageSize);
        int from = (Integer.parseInt(pageNo) - 1) * size;
        Element result = new Element("Result");
        found.stream().skip(from).limit(size).map(toList).forEach(result::addContent);
        return result.addContent(new Element("EndFlag").setText(from + size < found.size() ? "N" : "Y"));
    }

    private String seqNo(String[] row) {
        return String.valueOf(rows.indexOf(row) + 1);
    }

    /**
     * The receipt file of the first of the rows that is of the account and has a receipt.
     */
    private String[] receiptFile(Stream<String[]> candidates, String accNo) {
        return candidates.filter(row -> row[ACC_NO].equals(accNo) && !row[RECEIPT_TYPE].isEmpty()).findFirst()
                .map(row -> {
                    String fileName = receiptFileName(row);
                    return ok(element("Result", "FileName", fileName, "RandomPwd", list(fileName, List.<String[]>of(row))));
                })
                .orElseGet(() -> failed("无此回单"));
    }

    /**
     * One zip of the day's receipts: F00101 in a list element, ELC002 on the root.
     */
    private String[] dayFile(String tradeCode, String accNo, String date) {
        List<String[]> found = rowsOf(accNo, date, true);
        if (found.isEmpty()) {
            String noRecord = setting("IS_SATISFIED_RECORD");
            return new String[] {FAILED, noRecord, xml(element("Result", "Msg", noRecord))};
        }
        String fileName = "HD_" + accNo + "_" + date + ".zip";
        Element file = element("F00101".equals(tradeCode) ? "list" : "Result",
                "FileName", fileName, "FilePath", "/", "RandomPwd", list(fileName, found));
        return ok("F00101".equals(tradeCode) ? new Element("Result").addContent(file) : file);
    }

    /**
     * Keeps a new random password for the listed file.
     */
    private String list(String fileName, List<String[]> fileRows) {
        String randomPwd = String.format("%016x", random.nextLong());
        listed.put(fileName, new Listed(randomPwd, fileRows));
        return randomPwd;
    }

    /**
     * Writes a listed file into the exchange folder: a receipt is a small text file describing its
     * row, a zip holds one receipt a row.
     */
    private String[] writeFile(String fileName, String randomPwd) throws IOException {
        Listed file = listed.get(fileName);
        if (file == null || !file.randomPwd().equals(randomPwd)) {
            return failed("文件不存在或随机密码错误：" + fileName);
        }
        Path target = exchangeDir.resolve(fileName);
        if (fileName.endsWith(".zip")) {
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(target))) {
                for (String[] row : file.rows()) {
                    zip.putNextEntry(new ZipEntry(receiptFileName(row)));
                    zip.write(receipt(row));
                }
            }
        } else {
            Files.write(target, receipt(file.rows().get(0)));
        }
        return ok(element("Result", "FileName", fileName));
    }

    private String receiptFileName(String[] row) {
        return String.join("_", "HD", row[ACC_NO], row[DATE], row[HOST_TRACE], row[DC_FLAG], seqNo(row), row[RECEIPT_TYPE]) + ".pdf";
    }

    private byte[] receipt(String[] row) {
        return (columns + "\n" + String.join(",", row) + "\n").getBytes(StandardCharsets.UTF_8);
    }

    private static Element element(String name, String... childNamesAndTexts) {
        Element element = new Element(name);
        for (int i = 0; i < childNamesAndTexts.length; i += 2) {
            element.addContent(new Element(childNamesAndTexts[i]).setText(childNamesAndTexts[i + 1]));
        }
        return element;
    }

    private static String xml(Element root) {
        return JDomUtils.root2StringNoIndentLineNoSeparator(new Document(root).getRootElement(), "GBK");
    }

    private static String[] ok(Element root) {
        return new String[] {OK, "交易成功", xml(root)};
    }

    private static String[] failed(String message) {
        return new String[] {FAILED, message, ""};
    }
}
