/*
 * Decodes the bank's direct-connect replies. responseParser splits the raw reply into its
 * fixed-width GBK header and XML body, following the layout RequestPacker writes. It returns the
 * return code, message, continuation flag and body in a ReceiptInfo. detailParser and elc009Parser
 * then append one DetailInfo per "list" entry of a body to a caller's list and report whether the
 * last page was reached. responseXMLParser, todayReceiptParser and elc010Parser extract file names
 * and random passwords of the kind RequestPacker.receiptDownloadRequest takes. Every body is
 * parsed as GBK XML.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.pab.dc.service.receipt.TodayReceiptInfo;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.JDomExtUtils;
import kd.ebg.receipt.common.utils.PropertiesConstantsUtils;

import org.jdom2.Element;

public class ResponseParser {

    /**
     * 流水列表
     *
     * @return 结束标志为N时返回true
     */
    public static boolean detailParser(List<DetailInfo> result, String detailXML, boolean isToday) {

        Element root = JDomExtUtils.str2DocGBK(detailXML).getRootElement();
        // EndFlag is read once from the root and copied into every DetailInfo of this page.
        String EndFlag = JDomUtils.getUnNullChildText(root, "EndFlag");

        List<Element> list = JDomExtUtils.getChildrenElement(root, "list");


        list.forEach(e -> {
            String TranChannel = JDomUtils.getUnNullChildText(e, "TranChannel");
            String HostTrace = JDomUtils.getUnNullChildText(e, "HostTrace");
            String TranAmount = JDomUtils.getUnNullChildText(e, "TranAmount");
            String DcFlag = JDomUtils.getUnNullChildText(e, "DcFlag");
            String AbstractStr = JDomUtils.getUnNullChildText(e, "AbstractStr");
            // When isToday is set, entries with this TranChannel value are dropped before a
            // DetailInfo is created. The return inside the lambda skips only that entry, not the
            // rest of the list.
            if ("540862".equals(TranChannel) && isToday) {
                return;
            }
            DetailInfo detailInfo = new DetailInfo();
            detailInfo.setEndFlag(EndFlag);
            detailInfo.setHostTrace(HostTrace);
            detailInfo.setTranAmount(TranAmount);
            detailInfo.setDcFlag(DcFlag);
            detailInfo.setAbstractStr(AbstractStr);
            result.add(detailInfo);
        });

        // True only when EndFlag is exactly "N"; any other value returns false.
        return "N".equals(EndFlag);
    }

    /**
     * 解析定长报文头并取出报文体
     */
    public static ReceiptInfo responseParser(String rspStr) {
        ReceiptInfo receiptInfo = new ReceiptInfo();
        // The reply is turned back into GBK bytes so that every width counts bytes, the same way
        // RequestPacker measured the body length.
        byte[] receiveBytes = BytesReader.encode(rspStr, "GBK");
        BytesReader reader = new BytesReader(receiveBytes, "GBK");
        try {
            // Widths and order must match RequestPacker.getRequestHeadPacker. The header is
            // 6+2+2+20+10+6+5+2+8+6+20+6+100+1+3+1+1+12+10+1 = 222 bytes, and the body starts
            // right after it.
            reader.read(ResManager.loadKDString("报文类别编号","ResponseParser_0","ebg-receipt-banks-pab-dc",new Object[0]), 6);
            reader.read(ResManager.loadKDString("报文编号","ResponseParser_1","ebg-receipt-banks-pab-dc",new Object[0]), 2);
            reader.read(ResManager.loadKDString("通讯协议","ResponseParser_2","ebg-receipt-banks-pab-dc",new Object[0]), 2);
            reader.read(ResManager.loadKDString("企业银企直连标准代码","ResponseParser_3","ebg-receipt-banks-pab-dc",new Object[0]), 20);
            String xmlLenth = reader.read(ResManager.loadKDString("接收报文长度","ResponseParser_4","ebg-receipt-banks-pab-dc",new Object[0]), 10);
            reader.read(ResManager.loadKDString("交易码","ResponseParser_5","ebg-receipt-banks-pab-dc",new Object[0]), 6);
            reader.read(ResManager.loadKDString("操做员代码","ResponseParser_6","ebg-receipt-banks-pab-dc",new Object[0]), 5);
            reader.read(ResManager.loadKDString("服务类型","ResponseParser_7","ebg-receipt-banks-pab-dc",new Object[0]), 2);
            reader.read(ResManager.loadKDString("交易日期","ResponseParser_8","ebg-receipt-banks-pab-dc",new Object[0]), 8);
            reader.read(ResManager.loadKDString("交易时间","ResponseParser_9","ebg-receipt-banks-pab-dc",new Object[0]), 6);
            reader.read(ResManager.loadKDString("请求方系统流水号。","ResponseParser_10","ebg-receipt-banks-pab-dc",new Object[0]), 20);
            String returnCode = reader.read(ResManager.loadKDString("返回码","ResponseParser_11","ebg-receipt-banks-pab-dc",new Object[0]), 6);
            String returnMsg = reader.read(ResManager.loadKDString("返回描述","ResponseParser_12","ebg-receipt-banks-pab-dc",new Object[0]), 100);
            String morePackageStr = reader.read(ResManager.loadKDString("后续包标志","ResponseParser_13","ebg-receipt-banks-pab-dc",new Object[0]), 1);
            reader.read(ResManager.loadKDString("请求次数","ResponseParser_14","ebg-receipt-banks-pab-dc",new Object[0]), 3);
            reader.read(ResManager.loadKDString("签名标识","ResponseParser_15","ebg-receipt-banks-pab-dc",new Object[0]), 1);
            reader.read(ResManager.loadKDString("签名数据包格式","ResponseParser_16","ebg-receipt-banks-pab-dc",new Object[0]), 1);
            reader.read(ResManager.loadKDString("签名算法","ResponseParser_17","ebg-receipt-banks-pab-dc",new Object[0]), 12);
            reader.read(ResManager.loadKDString("签名数据长度","ResponseParser_18","ebg-receipt-banks-pab-dc",new Object[0]), 10);
            reader.read(ResManager.loadKDString("附件数目","ResponseParser_19","ebg-receipt-banks-pab-dc",new Object[0]), 1);
            // Parsed only after the whole header has been consumed, so "0000000150" gives 150. A
            // non-numeric field throws NumberFormatException out of this method.
            int xmlLen = Integer.parseInt(xmlLenth);
            /**
             * 得到xml正文的信息。
             */
            String xmlStr = reader.read(ResManager.loadKDString("报文体","ResponseParser_20","ebg-receipt-banks-pab-dc",new Object[0]), xmlLen);

            receiptInfo.setReturnCode(returnCode);
            receiptInfo.setReturnMsg(returnMsg);
            // Only "1" sets morePage; any other flag, such as "0" or a blank, leaves it false.
            if ("1".equals(morePackageStr)) {
                receiptInfo.setMorePage(true);
            } else {
                receiptInfo.setMorePage(false);
            }
            receiptInfo.setXmlStr(xmlStr);

        } finally {
            // The reader is closed even when a read or the length parse throws.
            reader.close();
        }
        return receiptInfo;
    }

    public static List<HistoryReceiptInfo> responseXMLParser(String rsqXml, String transCode) {

        List<HistoryReceiptInfo> result = new ArrayList<>(16);
        // An empty body, or one containing the configured IS_SATISFIED_RECORD text, is raised as a
        // ReceiptException that carries the raw body. In those cases callers never get an empty
        // list back.
        if(EBGStringUtils.isEmpty(rsqXml) || rsqXml.contains(PropertiesConstantsUtils.getValue("IS_SATISFIED_RECORD"))){
            throw new ReceiptException(String.format(ResManager.loadKDString("银行返回无记录。报文：%s。","ResponseParser_23","ebg-receipt-banks-pab-dc",new Object[0]),rsqXml));
        }

        Element root = JDomExtUtils.str2DocGBK(rsqXml).getRootElement();
        // ELC002 replies hold one record directly under the root, and F00101 replies hold one
        // record per "list" child. Any other transCode returns an empty list without error.
        if ("ELC002".equalsIgnoreCase(transCode)){
            parseXml(result,root);
        }else if ("F00101".equalsIgnoreCase(transCode)){
            List<Element> elements = root.getChildren("list");
            elements.forEach(e->{
                parseXml(result,e);
            });
        }

        return result;
    }

    private static void parseXml(List<HistoryReceiptInfo> result,Element root) {
        HistoryReceiptInfo body = new HistoryReceiptInfo();
        // Each of the five child values is fetched with getUnNullChildElement and trimmed before
        // it is stored.
        String fileName = JDomUtils.getUnNullChildElement(root, "FileName").getTextTrim();
        String filePath = JDomUtils.getUnNullChildElement(root, "FilePath").getTextTrim();
        String randomPwd = JDomUtils.getUnNullChildElement(root, "RandomPwd").getTextTrim();
        String signData = JDomUtils.getUnNullChildElement(root, "SignData").getTextTrim();
        String hashData = JDomUtils.getUnNullChildElement(root, "HashData").getTextTrim();
        body.setFileName(fileName);
        body.setFilePath(filePath);
        body.setRandomPwd(randomPwd);
        body.setSignData(signData);
        body.setHashData(hashData);
        result.add(body);
    }

    public static TodayReceiptInfo todayReceiptParser(String detailXML){

        TodayReceiptInfo info = new TodayReceiptInfo();

        Element root = JDomExtUtils.str2DocGBK(detailXML).getRootElement();

        // Only FileName and RandomPwd are copied into the result. These are the two values
        // RequestPacker.receiptDownloadRequest takes.
        String FileName = JDomUtils.getUnNullChildText(root, "FileName");
        String RandomPwd = JDomUtils.getUnNullChildText(root, "RandomPwd");
        JDomUtils.getUnNullChildText(root, "Stt");
        JDomUtils.getUnNullChildText(root, "ReturnBeginNo");
        JDomUtils.getUnNullChildText(root, "ReturnCount");

        info.setFileName(FileName);
        info.setRandomPwd(RandomPwd);

        return info;
    }

    public static boolean elc009Parser(List<DetailInfo> result, String detailXML){
        Element root = JDomExtUtils.str2DocGBK(detailXML).getRootElement();
        // Unlike detailParser, EndFlag is not copied into each DetailInfo and no entries are
        // filtered.
        String EndFlag = JDomUtils.getUnNullChildText(root, "EndFlag");
        List<Element> list = JDomExtUtils.getChildrenElement(root, "list");

        list.forEach(e -> {
            // HostFlowNo is stored as the host trace. SeqNo and ReceiptType are kept because they
            // match the inputs of RequestPacker.eLC010ReceiptRequest.
            String hostFlowNo = JDomUtils.getUnNullChildText(e, "HostFlowNo");
            String amount = JDomUtils.getUnNullChildText(e, "Amount");
            String dcFlag = JDomUtils.getUnNullChildText(e, "DcFlag");
            String seqNo = JDomUtils.getUnNullChildText(e, "SeqNo");
            String receiptType = JDomUtils.getUnNullChildText(e, "ReceiptType");
            DetailInfo detailInfo = new DetailInfo();

            detailInfo.setHostTrace(hostFlowNo);
            detailInfo.setTranAmount(amount);
            detailInfo.setDcFlag(dcFlag);
            detailInfo.setSeqNo(seqNo);
            detailInfo.setReceiptType(receiptType);

            result.add(detailInfo);
        });
        return "N".equals(EndFlag);
    }

    public static HistoryReceiptInfo elc010Parser(String detailXML){
        HistoryReceiptInfo historyReceiptInfo = new HistoryReceiptInfo();
        Element root = JDomExtUtils.str2DocGBK(detailXML).getRootElement();
        // Takes the same two values as todayReceiptParser, for a single receipt, and stores them
        // in a HistoryReceiptInfo.
        historyReceiptInfo.setFileName(JDomUtils.getUnNullChildText(root,"FileName"));
        historyReceiptInfo.setRandomPwd(JDomUtils.getUnNullChildText(root,"RandomPwd"));
        return historyReceiptInfo;
    }
}
