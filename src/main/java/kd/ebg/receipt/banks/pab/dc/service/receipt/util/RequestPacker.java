/*
 * Builds GBK request messages for the bank's direct-connect channel. Each builder puts a small XML
 * body under a "Result" root, serialises it in GBK and passes it to getRequestHeadPacker, which
 * puts a fixed-width header in front of it. Header fields are written in a fixed order by
 * fomatField (space padding) and fomatFieldNumber (zero padding). Their widths must stay in step
 * with the ones ResponseParser.responseParser reads back. The enterprise and operator codes come
 * from the PABDCCommConfig of the current EBContext bank login, so that context must be set before
 * any builder runs.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt.util;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.pab.dc.service.receipt.PABDCCommConfig;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;

import org.jdom2.Element;

/**
 * 平安直连回单请求报文打包
 *
 */
public class RequestPacker {


    /**
     * 当日回单下载当日完整请求报文拼接
     */
    public static String receiptDetailRequest(String transCode, String accNo, String transDate) throws Exception {
        // The sequence goes into the header's 20-wide requester serial field, not into the XML
        // body.
        String bankRequestSeq = Sequence.genSequence();

        Element result = JDomExtUtils.createRoot("Result");
        JDomUtils.addChild(result, "QueryDate", transDate);
        JDomUtils.addChild(result, "Account", accNo);
        JDomUtils.addChild(result, "BsnCode", "recipt");
        // Serialised in GBK without indentation or line separators. The header's length field is
        // computed from the GBK byte count of this same string, so any change to serialisation
        // must keep the two consistent.
        String xmlStr = JDomUtils.root2StringNoIndentLineNoSeparator(result, "GBK");

        // Passing "0" as pageNum gives continuation flag "0" and request count "000" in the
        // header.
        return getRequestHeadPacker(bankRequestSeq, transCode, xmlStr, "0");
    }

    /**
     * 电子回单文件下载完整请求报文拼接
     */
    public static String receiptDownloadRequest(String FileName, String RandomPwd) throws Exception {
        // Unlike the other builders, the root is made with new Element and serialised through
        // e2Str. FilePath, SignData and HashData are sent as empty elements.
        Element Result = new Element("Result");
        // TradeSn gets its own generated sequence, separate from the one generated for the header
        // below, so the body serial and the header serial differ.
        JDomExtUtils.addChild(Result, "TradeSn", Sequence.genSequence());
        JDomExtUtils.addChild(Result, "FileName", FileName);
        JDomExtUtils.addChild(Result, "FilePath", "");
        JDomExtUtils.addChild(Result, "RandomPwd", RandomPwd);
        JDomExtUtils.addChild(Result, "SignData", "");
        JDomExtUtils.addChild(Result, "HashData", "");

        String xmlStr = JDomUtils.e2Str(Result, "", "GBK", false);

        // The trade code is fixed to "FILE03" and pageNum is "1". That gives continuation flag "1"
        // and request count "001" in the header.
        return getRequestHeadPacker(Sequence.genSequence(), "FILE03", xmlStr, "1");
    }

    /**
     * Writes header fields whose widths add up to 6+2+2+20+10+6+5+2+8+6+20+6+100+1+3+1+1+12+10+1 =
     * 222, then appends xmlStr unchanged. pageNum feeds two fields: it goes as-is into the 1-wide
     * continuation flag and zero-padded into the 3-wide request count. Throws if any field cannot
     * be formatted in GBK.
     */
    public static String getRequestHeadPacker(String reqNo, String tradeCode, String xmlStr, String pageNum) throws Exception {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        // Configuration is looked up per bank login ID, so the enterprise and operator codes
        // depend on which login the current context holds.
        PABDCCommConfig commConfig = EBConfigBuilder.getInstance().buildConfig(PABDCCommConfig.class, bankLoginId);
        /**
         * 获取银企直连标准代码
         */
        String enterpriseCode = commConfig.getEnterpriseCode();
        /**
         * 获取操作员代码
         */
        String operatorCode = commConfig.getOperatorCode();
        /**
         * 拼装报文头
         */
        StringBuilder sb = new StringBuilder();
        // The call order is the wire layout. Inserting, removing or resizing a field shifts every
        // later field and the XML body, and the change must be mirrored in
        // ResponseParser.responseParser.
        fomatField(sb, ResManager.loadKDString("报文类别编号","RequestPacker_0","ebg-receipt-banks-pab-dc",new Object[0]), "A00101", 6);//定长6
        fomatField(sb, ResManager.loadKDString("报文编号","RequestPacker_1","ebg-receipt-banks-pab-dc",new Object[0]), "01", 2);//定长2
        fomatField(sb, ResManager.loadKDString("报文发送协议","RequestPacker_2","ebg-receipt-banks-pab-dc",new Object[0]), "01", 2);//定长2
        fomatField(sb, ResManager.loadKDString("企业银企直连标准代码。","RequestPacker_3","ebg-receipt-banks-pab-dc",new Object[0]), enterpriseCode, 20);//定长20 enterpriseCode
        /**
         * 获取请求报文体的字节长度
         */
        int xmlLeng = BytesReader.encode(xmlStr, "GBK").length;
        // The body length is the GBK byte count, not the character count, zero-padded to 10
        // digits. For example, a 150-byte body gives "0000000150", and each Chinese character
        // counts two bytes in GBK.
        fomatFieldNumber(sb, ResManager.loadKDString("接收报文长度","RequestPacker_4","ebg-receipt-banks-pab-dc",new Object[0]), String.valueOf(xmlLeng), 10);
        fomatField(sb, ResManager.loadKDString("交易码","RequestPacker_5","ebg-receipt-banks-pab-dc",new Object[0]), tradeCode, 6);
        fomatField(sb, ResManager.loadKDString("操做员代码","RequestPacker_6","ebg-receipt-banks-pab-dc",new Object[0]), operatorCode, 5);//定长5
        fomatField(sb, ResManager.loadKDString("服务类型","RequestPacker_7","ebg-receipt-banks-pab-dc",new Object[0]), "01", 2);//定长2
        // Date and time are formatted with SimpleDateFormat in the JVM's default time zone.
        fomatField(sb, ResManager.loadKDString("交易日期","RequestPacker_8","ebg-receipt-banks-pab-dc",new Object[0]), new SimpleDateFormat("yyyyMMdd").format(new Date()), 8);
        fomatField(sb, ResManager.loadKDString("交易时间","RequestPacker_9","ebg-receipt-banks-pab-dc",new Object[0]), new SimpleDateFormat("HHmmss").format(new Date()), 6);
        fomatField(sb, ResManager.loadKDString("请求方系统流水号。","RequestPacker_10","ebg-receipt-banks-pab-dc",new Object[0]), reqNo, 20);
        // Return code and description carry data only in replies; requests send them as blank
        // fields of 6 and 100.
        fomatField(sb, ResManager.loadKDString("返回码","RequestPacker_11","ebg-receipt-banks-pab-dc",new Object[0]), "", 6);
        fomatField(sb, ResManager.loadKDString("返回描述","RequestPacker_12","ebg-receipt-banks-pab-dc",new Object[0]), "", 100);
        fomatField(sb, ResManager.loadKDString("后续包标志","RequestPacker_13","ebg-receipt-banks-pab-dc",new Object[0]), pageNum, 1);//定长1
        fomatFieldNumber(sb, ResManager.loadKDString("请求次数","RequestPacker_14","ebg-receipt-banks-pab-dc",new Object[0]), pageNum, 3);
        fomatField(sb, ResManager.loadKDString("签名标识","RequestPacker_15","ebg-receipt-banks-pab-dc",new Object[0]), "0", 1);//定长1
        fomatField(sb, ResManager.loadKDString("签名数据包格式。","RequestPacker_16","ebg-receipt-banks-pab-dc",new Object[0]), "1", 1);
        fomatField(sb, ResManager.loadKDString("签名算法","RequestPacker_17","ebg-receipt-banks-pab-dc",new Object[0]), "RSA-SHA1", 12);
        // Signature length is sent as ten zeros, together with the "0" signature flag above.
        fomatField(sb, ResManager.loadKDString("签名数据长度","RequestPacker_18","ebg-receipt-banks-pab-dc",new Object[0]), "0000000000", 10);
        fomatField(sb, ResManager.loadKDString("附件数目","RequestPacker_19","ebg-receipt-banks-pab-dc",new Object[0]), "0", 1);
        sb.append(xmlStr);
        /**
         * 报文头加报文体
         */
        return sb.toString();
    }

    /**
     * 格式化定长字符串
     */
    public static void fomatField(StringBuilder sb, String fieldName, String fieldValue, int fixLen) throws Exception {
        String formatedValue = "";
        try {
            // Pads the value to fixLen in GBK with spaces. The false flag is the opposite of the
            // left-padding setting that fomatFieldNumber uses.
            formatedValue = EBGStringUtils.formatLen(fieldValue, fixLen, false, ' ', "GBK");
        } catch (UnsupportedEncodingException e) {
            // The encoding failure is rethrown with the field's display name, so the failing
            // header field can be identified. The original exception is kept as the cause.
            throw new Exception(String.format(ResManager.loadKDString("格式化'%1$s'字段异常.%2$s", "RequestPacker_22", "ebg-receipt-banks-pab-dc", new Object[0]), fieldName, e.getMessage()), e);
        }
        sb.append(formatedValue);
    }

    /**
     * 格式化定长数字串，左补0
     */
    public static void fomatFieldNumber(StringBuilder sb, String fieldName, String fieldValue, int fixLen) throws Exception {
        String formatedValue = "";
        try {
            // Left-pads with '0', so "1" at width 3 becomes "001".
            formatedValue = EBGStringUtils.formatLen(fieldValue, fixLen, true, '0', "GBK");
        } catch (UnsupportedEncodingException e) {
            throw new Exception(String.format(ResManager.loadKDString("格式化'%1$s'字段异常.%2$s", "RequestPacker_22", "ebg-receipt-banks-pab-dc", new Object[0]), fieldName, e.getMessage()), e);
        }
        sb.append(formatedValue);
    }

    /**
     * 当日交易明细查询
     *
     * @param PageNo 页号
     */
    public static String detailRequest(String transCode, String accNo, String transDate, int PageNo) throws Exception {
        String bankRequestSeq = Sequence.genSequence();

        Element result = JDomExtUtils.createRoot("Result");
        JDomUtils.addChild(result, "AcctNo", accNo);
        JDomUtils.addChild(result, "CcyCode", "RMB");
        JDomUtils.addChild(result, "BeginDate", transDate);
        JDomUtils.addChild(result, "EndDate", transDate);
        // The caller chooses PageNo and the page size is fixed at 100. The same date is sent as
        // both BeginDate and EndDate, so exactly one day is queried.
        JDomUtils.addChild(result, "PageNo", String.valueOf(PageNo));
        JDomUtils.addChild(result, "PageSize", "100");
        JDomUtils.addChild(result, "Reserve", "");
        JDomUtils.addChild(result, "OrderMode", "");
        JDomUtils.addChild(result, "BankTranFlowNo", "");
        JDomUtils.addChild(result, "OppAcctNo", "");
        String xmlStr = JDomUtils.root2StringNoIndentLineNoSeparator(result, "GBK");

        return getRequestHeadPacker(bankRequestSeq, transCode, xmlStr, "0");
    }


    /**
     * 当日电子回单查询。
     */
    public static String todayReceiptRequest(String transCode, String accNo, DetailInfo info) throws Exception {
        String bankRequestSeq = Sequence.genSequence();

        Element result = JDomExtUtils.createRoot("Result");
        JDomUtils.addChild(result, "Account", accNo);
        // SeqNO is filled from DetailInfo.getHostTrace, which ResponseParser.detailParser sets
        // from HostTrace. StartRecord and RecordNum are sent empty.
        JDomUtils.addChild(result, "SeqNO", info.getHostTrace());
        JDomUtils.addChild(result, "StartRecord", "");
        JDomUtils.addChild(result, "RecordNum", "");
        String xmlStr = JDomUtils.root2StringNoIndentLineNoSeparator(result, "GBK");

        return getRequestHeadPacker(bankRequestSeq, transCode, xmlStr, "0");
    }

    /**
     * 电子回单查询
     */
    public static String eLC009ReceiptRequest(String transCode, String accNo, String transDate, int pageNo) throws Exception {
        String bankRequestSeq = Sequence.genSequence();

        Element result = JDomExtUtils.createRoot("Result");
        JDomUtils.addChild(result, "OutAccNo", accNo);
        JDomUtils.addChild(result, "AccountBeginDate", transDate);
        JDomUtils.addChild(result, "AccountEndDate", transDate);
        // pageNo is written as-is into RecordStartNo, while RecordNumber is fixed at 100. The
        // caller therefore decides which start value follows each batch of 100.
        JDomUtils.addChild(result, "RecordStartNo", String.valueOf(pageNo));
        JDomUtils.addChild(result, "RecordNumber", "100");
        String xmlStr = JDomUtils.root2StringNoIndentLineNoSeparator(result, "GBK");
        return getRequestHeadPacker(bankRequestSeq, transCode, xmlStr, "0");
    }
    /**
     * 电子回单打印状态查询
     */
    public static String eLC010ReceiptRequest(String transCode, String accNo, String transDate,String seqNo, String recepitType) throws Exception {
        String bankRequestSeq = Sequence.genSequence();

        Element result = JDomExtUtils.createRoot("Result");
        JDomUtils.addChild(result, "OutAccNo", accNo);
        JDomUtils.addChild(result, "AccountBeginDate", transDate);
        JDomUtils.addChild(result, "AccountEndDate", transDate);
        // SeqNo, AccountDate and RecepitType sit under a single List child, so each request asks
        // about exactly one receipt. AccountDate reuses transDate.
        Element list = JDomUtils.addChild(result, "List");
        JDomUtils.addChild(list, "SeqNo", seqNo);
        JDomUtils.addChild(list, "AccountDate", transDate);
        JDomUtils.addChild(list, "RecepitType", recepitType);
        String xmlStr = JDomUtils.root2StringNoIndentLineNoSeparator(result, "GBK");
        return getRequestHeadPacker(bankRequestSeq, transCode, xmlStr, "0");
    }

}
