/*
 * Checks the byte-level rules without a network: the 222-byte request header, reply parsing at
 * fixed byte offsets, detail paging and channel filtering, which messages count as retryable, and
 * that each handler claims only its own task status.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.receipt.banks.pab.dc.service.receipt.util.DetailInfo;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.ErrorCodeEnum;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.ReceiptInfo;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.RequestPacker;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.ResponseParser;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

import org.junit.Test;

/**
 * The header, reply and paging rules listing and downloading rest on, and how the host picks a handler.
 */
public class PacketRulesTest {
    private static final Charset GBK = Charset.forName("GBK");

    @Test
    public void requestHeaderCarriesTheBodysGbkLength() throws Exception {
        byte[] request = RequestPacker.receiptDownloadRequest("回单.pdf", "pwd").getBytes(GBK);
        // The header is the first 222 bytes; in it the body's GBK byte length sits at 30–40 as ten
        // zero-padded digits, the trade code FILE03 at 40–46 and 1001 at 193–197.
        String head = new String(request, 0, 222, GBK);
        // Re-encoding counts bytes, not characters: 回单 is two characters but four GBK bytes.
        byte[] body = new String(request, 222, request.length - 222, GBK).getBytes(GBK);
        assertTrue(new String(body, GBK).startsWith("<Result><TradeSn>"));
        assertEquals(String.format("%010d", body.length), head.substring(30, 40));
        assertEquals("FILE03", head.substring(40, 46));
        assertEquals("1001", head.substring(193, 197));
    }

    @Test
    public void replyGivesCodeTrimmedMessageAndBodyAndAShortOneThrows() throws Exception {
        String body = "<Result><Msg>中文</Msg></Result>";
        String packed = RequestPacker.getRequestHeadPacker("1", "4013", body, "0");
        // Rebuilds the reply header by bytes: 87 bytes are kept, then a 6-byte code and the
        // message padded to 100 GBK bytes, so the rest of the header resumes at byte 193; the
        // message's five Chinese characters take ten bytes, so the padded message is 95 characters
        // long.
        String reply = packed.substring(0, 87) + "ERR001" + EBGStringUtils.formatLen("账户不存在", 100, false, ' ', "GBK")
                + packed.substring(193);
        ReceiptInfo info = ResponseParser.responseParser(reply);
        assertEquals("ERR001", info.getReturnCode());
        assertEquals("账户不存在", info.getReturnMsg());
        assertEquals(body, info.getXmlStr());
        // A reply one character short of the declared body length must throw rather than return a
        // truncated body.
        assertThrows(ReceiptException.class, () -> ResponseParser.responseParser(reply.substring(0, reply.length() - 1)));
    }

    @Test
    public void detailParserDropsChannel540862OnlyForTodayAndEndFlagNMeansMorePages() {
        String xml = "<Result><list><HostTrace>1</HostTrace><TranChannel>540862</TranChannel></list>"
                + "<list><HostTrace>2</HostTrace></list><EndFlag>N</EndFlag></Result>";
        List<DetailInfo> today = new ArrayList<>();
        // True means more pages, because EndFlag is N; for today the entry on channel 540862 is
        // dropped.
        assertTrue(ResponseParser.detailParser(today, xml, true));
        assertEquals(1, today.size());
        assertEquals("2", today.get(0).getHostTrace());
        List<DetailInfo> history = new ArrayList<>();
        // EndFlag Y ends paging, and history keeps the entry on channel 540862.
        assertFalse(ResponseParser.detailParser(history, xml.replace("<EndFlag>N", "<EndFlag>Y"), false));
        assertEquals(2, history.size());
    }

    @Test
    public void retryIsForEmptyOrShortMessagesWithARetryCode() {
        assertTrue(ErrorCodeEnum.isContainRetryMsgByContent(""));
        assertTrue(ErrorCodeEnum.isContainRetryMsgByContent("E00006 busy"));
        assertFalse(ErrorCodeEnum.isContainRetryMsgByContent("ERR999 no such file"));
        // The same retry code inside a 1000-character message is not treated as retryable, so the
        // length of the message matters as well as the code.
        assertFalse(ErrorCodeEnum.isContainRetryMsgByContent("E00006" + "x".repeat(994)));
    }

    @Test
    public void eachHandlerMatchesOnlyItsOwnStatus() {
        IBankReceiptHandle fetchList = new BankReceiptFetchListImpl();
        IBankReceiptHandle download = new BankReceiptDownloadImpl();
        BankReceiptHandleRequest request = new BankReceiptHandleRequest();
        // With no status set, neither handler matches, so the host runs none of them.
        assertFalse(fetchList.match(request) || download.match(request));
        request.setTaskStatus(TaskStatus.PROCESSING.getId());
        assertTrue(fetchList.match(request));
        assertFalse(download.match(request));
        request.setTaskStatus(TaskStatus.DOWNLOADING.getId());
        assertFalse(fetchList.match(request));
        assertTrue(download.match(request));
    }
}
