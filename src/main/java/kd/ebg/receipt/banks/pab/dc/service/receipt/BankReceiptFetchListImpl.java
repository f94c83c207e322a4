/*
 * Builds the list of receipt files for one bank download task, reusing details already uploaded
 * and downloading the rest over the bank's socket interfaces. doBiz loads the task and its stored
 * details and keys the uploaded ones by a generated name (account, date, host trace, debit/credit
 * flag, abstract, optional counter). It then picks a route by date: doJob_today for the current
 * day, queryReceiptByELC009 plus doELCReceiptDownload for ELC009 or older dates, or the configured
 * receipt-list interface otherwise. Each route ends in a FILE03 download per file and keeps a
 * DownloadListDetail only when the return code is 000000. init must run before the services are
 * used.
 */
package kd.ebg.receipt.banks.pab.dc.service.receipt;

import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.DetailInfo;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.ErrorCodeEnum;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.HistoryReceiptInfo;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.ReceiptInfo;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.RequestPacker;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.ResponseParser;
import kd.ebg.receipt.banks.pab.dc.service.receipt.util.SocletUtils;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

/**
 * 获取平安银行直连版回单文件列表
 * 根据已上传的文件名 生成新的回单文件名,关联已有明细.
 */
public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    /**
     * Looked up from the Spring context by init on every doBiz call; null before the first call.
     */
    public DownloadListDetailService downloadListDetailService;

    public DownloadTaskService downloadTaskService;


    /**
     * Fills both service fields; doBiz calls it first because the task and its details are read
     * through them straight after.
     */
    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
    }

    /**
     * Claims a request only when its task status is PROCESSING; a null request or a null status is
     * rejected before any comparison.
     */
    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        if (status != TaskStatus.PROCESSING.getId()) {
            return false;
        }
        return true;
    }

    /**
     * Resolves the task, builds existMap from details already uploaded, then returns the detail
     * list from one of three routes; every failure on the history routes surfaces as a
     * ReceiptException.
     */
    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest bankReceiptHandleRequest) {
        init(bankReceiptHandleRequest);
        long taskId = bankReceiptHandleRequest.getTaskId();
        DownloadListTask task = downloadTaskService.findById(taskId);
        List<DownloadListDetail> detailList = new ArrayList<>(16);
        String accNo = task.getAccNo();
        // The yyyyMMdd form is used both in request packets and in generated file names, so both
        // stay in step.
        String transDate = task.getTransDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        String bankLoginId = EBContext.getContext().getBankLoginID();
        // The receipt interface code comes from the config of the bank login in the current
        // context; "ELC009" switches both the naming of existing details and the history route.
        PABDCCommConfig config = EBConfigBuilder.getInstance().buildConfig(PABDCCommConfig.class, bankLoginId);
        String transCode = config.getQueryReceiptInt();
        // Maps a generated file name to an already uploaded detail, so the download routes can
        // reuse it instead of fetching the file again.
        Map<String, DownloadListDetail> existMap = Maps.newHashMapWithExpectedSize(1);
        // Counts how often each base name has been seen, so duplicates get numbered in the same
        // way the download routes number them.
        Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(1);
        for (DownloadListDetail detail : downloadListDetails) {
            // Only details whose upload succeeded are keyed or cleaned up; others are left
            // untouched.
            if (detail.getUploadFlag() == UploadStatusEnum.UPLOAD_SUCCESS.getId()) {
                PABDCFileParser pabdcFileParser = new PABDCFileParser();
                String newFileName = detail.getFileName();
                pabdcFileParser.setFileName(newFileName);
                // Parts 2, 3 and 4 of the stored name are read back as host trace, debit/credit
                // flag and abstract, matching the order used in generated names.
                String HostTrace = pabdcFileParser.getParsedString(2);
                String DcFlag = pabdcFileParser.getParsedString(3);
                String AbstractStr = pabdcFileParser.getParsedString(4);
                if (Objects.equals(transCode, "ELC009")) {
                    newFileName = accNo + "_" + transDate + "_" + HostTrace + "_" + DcFlag + "_" + AbstractStr + ".pdf";
                    //同名文件加序号区分
                    if (countMap.containsKey(newFileName)) {
                        // The first detail with a base name is stored unsuffixed and recorded as
                        // 0; the second becomes 1 and gets "_0001", the third "_0002". The keys
                        // only line up if the download routes see duplicates in the same order.
                        int count = countMap.get(newFileName) + 1;
                        countMap.put(newFileName, count);
                        newFileName = accNo + "_" + transDate + "_" + HostTrace + "_" + DcFlag + "_" + AbstractStr + "_" + String.format("%04d",count) + ".pdf";
                    } else {
                        countMap.put(newFileName, 0);
                    }
                    existMap.put(newFileName, detail);
                } else {
                    //旧格式文件名的回单先删除
                    if (pabdcFileParser.getFileSplitLength() < 7) {
                        // Uploaded details whose name splits into seven or more parts stay stored
                        // but are not put in existMap, so on this branch nothing is reused.
                        downloadListDetailService.deleteById(detail.getId());
                    }
                }
            }
        }
        //判断下任务是获取当日回单文件还是历史回单文件
        if (!bankReceiptHandleRequest.getTransDate().isEqual(LocalDate.now())) {
            try {
                // minusDays(-15) adds 15 days, so the ELC009 route is also taken when the trade
                // date is more than 15 days back: 20 days ago plus 15 is still before today, while
                // 10 days ago plus 15 is not.
                if (Objects.equals(transCode, "ELC009")
                        || bankReceiptHandleRequest.getTransDate().minusDays(-15).isBefore(LocalDate.now())) {
                    // This route returns here, so the empty-list check at the end of the method is
                    // not applied to it.
                    return BankReceiptHandleResponseEB.success(queryReceiptByELC009(bankReceiptHandleRequest, existMap));
                } else {
                    // Older-date route through the configured interface: one query for the day's
                    // file list, then a FILE03 download for each file.
                    String request = RequestPacker.receiptDetailRequest(transCode, accNo, transDate);
                    EBContext.getContext().setType("request");
                    logger.info("平安银行直连版-回单文件接口[" + transCode + "]查询报文: \n" + request);
                    String response = SocletUtils.sendRequest(request, task.getBankLoginId());
                    EBContext.getContext().setType("response");
                    logger.info(transCode + "的响应数据：" + response);
                    ReceiptInfo receiptInfo = ResponseParser.responseParser(response);
                    logger.info("回单文件接口[" + transCode + "]响应报文: \n" + receiptInfo.getXmlStr());

                    // An empty XML body means the query failed; the bank's return code and message
                    // go into the exception text.
                    if (EBGStringUtils.isEmpty(receiptInfo.getXmlStr())) {
                        throw new ReceiptException(receiptInfo.getReturnCode() + ":" + receiptInfo.getReturnMsg());
                    }

                    List<HistoryReceiptInfo> historyReceiptInfos = ResponseParser.responseXMLParser(receiptInfo.getXmlStr(), transCode);

                    if (historyReceiptInfos.size() <= 0) {
                        throw new ReceiptException(ResManager.loadKDString("本次任务获取的回单文件列表为空。", "BankReceiptFetchListImpl_0", "ebg-receipt-banks-pab-dc", new Object[0]));
                    } else {
                        for (HistoryReceiptInfo fileInfo : historyReceiptInfos) {
                            // File names containing "fzhhd" are skipped and never downloaded.
                            if (fileInfo.getFileName().contains("fzhhd")) {
                                continue;
                            }
                            EBContext.getContext().setType("request");
                            // 文件下载接口
                            String downFileRequest = RequestPacker.receiptDownloadRequest(fileInfo.getFileName(), fileInfo.getRandomPwd());
                            logger.info("文件下载接口[FILE03]查询报文: \n" + downFileRequest);
                            // Unlike the ELC routes, this call goes straight to SocletUtils with
                            // no retry on a retry-style reply.
                            String downFileResponse = SocletUtils.sendRequest(downFileRequest, task.getBankLoginId());
                            EBContext.getContext().setType("response");
                            logger.info("FILE03的响应数据：" + downFileResponse);
                            ReceiptInfo downloadInfo = ResponseParser.responseParser(downFileResponse);

                            logger.info("文件下载接口[FILE03]响应结果: \n" + downloadInfo.getReturnCode() + " " + downloadInfo.getReturnMsg());

                            // Only a 000000 download adds a detail; here the bank's own file name
                            // becomes the detail name and no file link is set.
                            if ("000000".equals(downloadInfo.getReturnCode())) {
                                DownloadListDetail detail = new DownloadListDetail();
                                detail.setFileName(fileInfo.getFileName());
                                detail.setTransDate(task.getTransDate());
                                detailList.add(detail);

                            }
                        }
                    }
                }
            } catch (Exception e) {
                logger.error(e.getMessage());
                // Every exception from this branch, including the empty-list one above, is wrapped
                // in a list-fetch failure with the inner message.
                throw new ReceiptException(String.format(ResManager.loadKDString("获取回单列表失败:%s。", "BankReceiptFetchListImpl_6", "ebg-receipt-banks-pab-dc", new Object[0]), e.getMessage()), e);
            }
        } else {
            // Same-day tasks go through the transaction list and the same-day receipt interface
            // instead.
            detailList = doJob_today(task, transDate, accNo, existMap);
        }

        // Reached only by the same-day route and the configured-interface route; an empty result
        // fails the task.
        if (detailList.size() == 0) {
            throw new ReceiptException(ResManager.loadKDString("本次任务获取的回单文件列表为空。", "BankReceiptFetchListImpl_0", "ebg-receipt-banks-pab-dc", new Object[0]));
        }
        // Clears the request/response marker set on the context around each send.
        EBContext.getContext().setType("");
        return BankReceiptHandleResponseEB.success(detailList);
    }


    /**
     * ELC009接口查询历史回单文件信息
     */
    public List<DownloadListDetail> queryReceiptByELC009(BankReceiptHandleRequest handleRequest, Map<String, DownloadListDetail> existMap) throws Exception {
        // Reads every 4013 transaction page and every ELC009 receipt page for the task's account
        // and date, then lets doELCReceiptDownload pair them and download the files. Any failure
        // while paging is rethrown.
        List<DownloadListDetail> detailList = new ArrayList<>(16);
        String accNo = handleRequest.getAccNo();
        String transDateStr = handleRequest.getTransDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        int page = 1;
        List<DetailInfo> detailInfoResult = new ArrayList<>(1);
        boolean hastNext;
        // 循环，获取所有4013交易明细
        do {
            // Reset per page, so each page gets its own three attempts in doQuest4013.
            int sleepCount = 0;
            // 如果返回报文不为空，则循环继续
            String detailRequest;
            try {
                detailRequest = RequestPacker.detailRequest("4013", accNo, transDateStr, page);
                logger.info("平安银行[4013接口]回单查询请求: \n" + detailRequest);
                // A null reply after exhausted retries, or an empty reply, ends paging; pages
                // already parsed are kept.
                String detailResponse = doQuest4013(detailRequest, handleRequest.getBankLoginId(), sleepCount);
                if (EBGStringUtils.isNotEmpty(detailResponse)) {
                    logger.info("平安银行[4013接口]回单查询错误响应: \n" + detailResponse);
                    ReceiptInfo receiptInfo = ResponseParser.responseParser(detailResponse);
                    // detailParser appends this page's entries to detailInfoResult and reports
                    // whether another page follows.
                    hastNext = ResponseParser.detailParser(detailInfoResult, receiptInfo.getXmlStr(), false);
                    page++;
                } else {
                    hastNext = false;
                }
            } catch (Throwable e) {
                // A failed page fails the whole list rather than ending it short.
                throw e;
            }
        } while (hastNext);
        logger.info("平安银行[4013接口]交易明细条数:" + detailInfoResult.size());
        int elc009Page = 1;
        List<DetailInfo> elc009Result = new ArrayList<>(1);
        boolean elc009HastNext;
        // 循环，获取所有ELC009回单明细
        do {
            String eLC009Request = RequestPacker.eLC009ReceiptRequest("ELC009", accNo, transDateStr, elc009Page);
            logger.info("平安银行[ELC009接口]回单查询请求: \n" + eLC009Request);
            // Reset per page, giving each ELC009 page its own retry budget.
            int sleepCount = 0;
            try {
                String eLC009Response = doQuestELC009(eLC009Request, handleRequest.getBankLoginId(), sleepCount);
                if (EBGStringUtils.isNotEmpty(eLC009Response)) {
                    logger.info("平安银行[elc009接口]回单查询错误响应: \n" + eLC009Response);
                    ReceiptInfo receiptInfo = ResponseParser.responseParser(eLC009Response);
                    // elc009Parser appends parsed receipts to elc009Result and returns whether
                    // another page exists.
                    elc009HastNext = ResponseParser.elc009Parser(elc009Result, receiptInfo.getXmlStr());
                    logger.info("elc009Result size : " + elc009Result.size());
                    elc009Page++;
                } else {
                    elc009HastNext = false;
                }
            } catch (Throwable e) {
                logger.monitorError("ELC009-ERROR:" + e.getMessage(), e);
                throw e;
            }
        } while (elc009HastNext);

        logger.info("平安银行[ELC009接口]交易明细条数:" + elc009Result.size());

        // The shorter list becomes the outer loop. With 3 transactions and 5 receipts the
        // transactions are outer and isBreak is true, so each transaction takes only its first
        // matching receipt; with 5 transactions and 3 receipts the receipts are outer and every
        // matching transaction is processed.
        if (elc009Result.size() > detailInfoResult.size()) {
            doELCReceiptDownload(false, detailInfoResult, elc009Result, accNo, transDateStr, existMap, detailList, handleRequest, true);
        } else {
            doELCReceiptDownload(true, elc009Result, detailInfoResult, accNo, transDateStr, existMap, detailList, handleRequest, false);
        }

        EBContext.getContext().setType("");
        return detailList;
    }

    /**
     * Pairs ELC009 receipts with 4013 transactions by nested loops; firstIsReceipt says which list
     * holds the receipts. Each matched pair is reused from existMap or fetched via ELC010 and
     * FILE03, and results are appended to detailList.
     */
    public void doELCReceiptDownload(boolean firstIsReceipt, List<DetailInfo> firstList, List<DetailInfo> twoList,
                                     String accNo, String transDateStr,
                                     Map<String, DownloadListDetail> existMap,
                                     List<DownloadListDetail> detailList,
                                     BankReceiptHandleRequest handleRequest,
                                     boolean isBreak) throws Exception {
        // Local to one call, so duplicate numbering restarts at zero for each task, just as in
        // doBiz.
        Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(1);
        for (DetailInfo firstDetail : firstList) {
            for (DetailInfo twoDetail : twoList) {
                DetailInfo elc009;
                DetailInfo info;
                if (firstIsReceipt) {
                    elc009 = firstDetail;
                    info = twoDetail;
                } else {
                    elc009 = twoDetail;
                    info = firstDetail;
                }
                //按主机流水号和借贷标志匹配4013明细与ELC009回单
                if (info.getHostTrace().equals(elc009.getHostTrace()) && info.getDcFlag().equals(elc009.getDcFlag())) {
                    try {
                        //文件名统一使用4013明细的摘要
                        elc009.setAbstractStr(info.getAbstractStr());

                        // Same name layout and "_%04d" numbering as doBiz and doJob_today; any
                        // change must be made in all three for existMap lookups to keep matching.
                        String newFileName = accNo + "_" + transDateStr + "_" + elc009.getHostTrace() + "_" + elc009.getDcFlag() + "_" + elc009.getAbstractStr() + ".pdf";
                        //同名文件加序号区分
                        if (countMap.containsKey(newFileName)) {
                            // The counter advances even if the later download fails, so numbering
                            // depends only on the order of matches.
                            int count = countMap.get(newFileName) + 1;
                            countMap.put(newFileName, count);
                            newFileName = accNo + "_" + transDateStr + "_" + elc009.getHostTrace() + "_" + elc009.getDcFlag() + "_" + elc009.getAbstractStr() + "_" + String.format("%04d", count) + ".pdf";
                        } else {
                            countMap.put(newFileName, 0);
                        }
                        //已上传过的回单直接复用
                        if (existMap.containsKey(newFileName)) {
                            DownloadListDetail detail = existMap.get(newFileName);
                            detailList.add(detail);
                        } else {
                            // ELC010 takes the receipt's sequence number and receipt type and
                            // returns the bank file name and the random password needed by FILE03.
                            String elc010Request = RequestPacker.eLC010ReceiptRequest("ELC010", accNo, transDateStr, elc009.getSeqNo(), elc009.getReceiptType());
                            int sleepCount = 0;
                            logger.info("平安银行[ELC010接口]回单查询请求: \n" + elc010Request);
                            String elc010Response = doQuestELC010(elc010Request, handleRequest.getBankLoginId(), sleepCount);
                            logger.info("平安银行[elc010接口]响应: \n" + elc010Response);
                            ReceiptInfo receiptInfo = ResponseParser.responseParser(elc010Response);
                            HistoryReceiptInfo fileInfo = ResponseParser.elc010Parser(receiptInfo.getXmlStr());

                            EBContext.getContext().setType("request");
                            // 文件下载接口
                            String downFileRequest = RequestPacker.receiptDownloadRequest(fileInfo.getFileName(), fileInfo.getRandomPwd());
                            logger.info("文件下载接口[FILE03]查询报文: \n" + downFileRequest);
                            // Reset so the FILE03 call gets a fresh retry budget, separate from
                            // ELC010.
                            sleepCount = 0;
                            String downFileResponse = doQuestFile03(downFileRequest, handleRequest.getBankLoginId(), sleepCount);
                            EBContext.getContext().setType("response");
                            logger.info("FILE03的响应数据：" + downFileResponse);
                            ReceiptInfo downloadInfo = ResponseParser.responseParser(downFileResponse);

                            // Only a 000000 download adds a detail; failures leave this pair out
                            // without stopping the loop.
                            if ("000000".equals(downloadInfo.getReturnCode())) {
                                DownloadListDetail detail = new DownloadListDetail();
                                detail.setFileName(newFileName);
                                // fileName is the generated name used for matching next time,
                                // while fileLink keeps the bank's own file name.
                                detail.setFileLink(fileInfo.getFileName());

                                detailList.add(detail);
                            }
                        }
                    } catch (Throwable e) {
                        // Any failure in one pair is logged to monitoring and skipped, so other
                        // pairs are still processed.
                        logger.monitorError("ELC010-ERROR:" + e.getMessage(), e);
                    }
                    // Stops the inner loop after the first match only when isBreak was passed as
                    // true.
                    if (isBreak) break;
                }
            }
        }
        EBContext.getContext().setType("");
    }

    /**
     * Sends the request and, while the reply carries a retry message, resends with a growing
     * pause: attempt 0 waits 1 s, attempt 1 waits 2 s, and a retry reply on attempt 2 is logged
     * and turned into null. At most three sends and 3 s of waiting per call.
     */
    public String doQuest4013(String requestStr, String bankLoginId, int sleepCount) throws Exception {
        String detailResponse = SocletUtils.sendRequest(requestStr, bankLoginId);
        if (EBGStringUtils.isNotEmpty(detailResponse) && ErrorCodeEnum.isContainRetryMsgByContent(detailResponse)) {
            if (sleepCount == 2) {
                logger.info("平安银行[4013接口]查询响应: \n" + detailResponse);
                return null;
            }
            Thread.sleep((sleepCount + 1) * 1000L);
            return doQuest4013(requestStr, bankLoginId, sleepCount + 1);
        }
        return detailResponse;
    }

    /**
     * ELC009
     */
    public String doQuestELC009(String requestStr, String bankLoginId, int sleepCount) throws Exception {
        String eLC009Response = SocletUtils.sendRequest(requestStr, bankLoginId);
        if (EBGStringUtils.isNotEmpty(eLC009Response) && ErrorCodeEnum.isContainRetryMsgByContent(eLC009Response)) {
            if (sleepCount == 2) {
                logger.info("平安银行[elc009接口]回单查询响应: \n" + eLC009Response);
                return null;
            }
            Thread.sleep((sleepCount + 1) * 1000L);
            return doQuestELC009(requestStr, bankLoginId, sleepCount + 1);
        }
        return eLC009Response;
    }


    /**
     * Same retry scheme for ELC010 lookups; a null result fails inside the caller's per-pair try
     * block.
     */
    public String doQuestELC010(String requestStr, String bankLoginId, int sleepCount) throws Exception {
        String elc010Response = SocletUtils.sendRequest(requestStr, bankLoginId);
        if (EBGStringUtils.isNotEmpty(elc010Response) && ErrorCodeEnum.isContainRetryMsgByContent(elc010Response)) {
            if (sleepCount == 2) {
                logger.info("平安银行[elc010接口]回单查询响应: \n" + elc010Response);
                return null;
            }
            Thread.sleep((sleepCount + 1) * 1000L);
            return doQuestELC010(requestStr, bankLoginId, sleepCount + 1);
        }
        return elc010Response;
    }

    /**
     * Same retry scheme for FILE03 downloads, but the final retry reply is returned as null
     * without being logged.
     */
    public String doQuestFile03(String requestStr, String bankLoginId, int sleepCount) throws Exception {
        logger.info("文件下载接口[FILE03]查询报文: \n" + requestStr);
        String downFileResponse = SocletUtils.sendRequest(requestStr, bankLoginId);
        if (EBGStringUtils.isNotEmpty(downFileResponse) && ErrorCodeEnum.isContainRetryMsgByContent(downFileResponse)) {
            if (sleepCount == 2) {
                return null;
            }
            Thread.sleep((sleepCount + 1) * 1000L);
            return doQuestFile03(requestStr, bankLoginId, sleepCount + 1);
        }
        return downFileResponse;
    }


    /**
     * Same-day route: waits, pages every 4013 transaction, then for each one reuses a stored
     * detail or asks ELC008 for the file and downloads it via FILE03. Paging failures abort the
     * route, while per-file failures are only logged.
     */
    public List<DownloadListDetail> doJob_today(DownloadListTask task, String transDate, String accNo, Map<String, DownloadListDetail> existMap) {
        int page = 1;
        List<DownloadListDetail> detailList = new ArrayList<>(16);
        List<DetailInfo> result = new ArrayList<>(1);

        Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(1);

        try {
            // Pauses 10 s before the first query on every same-day run.
            Thread.sleep(10000L);
            boolean hastNext;
            // 循环，获取所有交易明细
            do {
                String detailRequest = RequestPacker.detailRequest("4013", accNo, transDate, page);
                logger.info("平安银行[4013接口]回单查询请求: \n" + detailRequest);
                // Paging here has no retry helper; any failure reaches the outer catch and becomes
                // a ReceiptException.
                String detailResponse = SocletUtils.sendRequest(detailRequest, task.getBankLoginId());
                logger.info("平安银行[4013接口]回单查询响应: \n" + detailResponse);
                ReceiptInfo receiptInfo = ResponseParser.responseParser(detailResponse);
                hastNext = ResponseParser.detailParser(result, receiptInfo.getXmlStr(), true);
                page++;
            } while (hastNext);

            //循环下载所有电子回单文件
            for (DetailInfo info : result) {
                // Built with the same layout and duplicate numbering as doBiz, so matching names
                // are found in existMap.
                String newFileName = accNo + "_" + transDate + "_" + info.getHostTrace() + "_" + info.getDcFlag() + "_" + info.getAbstractStr() + ".pdf";
                //同名文件加序号区分
                if (countMap.containsKey(newFileName)) {
                    int count = countMap.get(newFileName) + 1;
                    countMap.put(newFileName, count);
                    newFileName = accNo + "_" + transDate + "_" + info.getHostTrace() + "_" + info.getDcFlag() + "_" + info.getAbstractStr() + "_" + String.format("%04d",count) + ".pdf";
                } else {
                    countMap.put(newFileName, 0);
                }

                if (existMap.containsKey(newFileName)) {
                    DownloadListDetail detail = existMap.get(newFileName);
                    detailList.add(detail);
                } else {
                    try {
                        // The ELC008 request is packed from the transaction itself, and the reply
                        // gives the bank file name and random password for FILE03.
                        String todayReceiptRequest = RequestPacker.todayReceiptRequest("ELC008", accNo, info);
                        logger.info("平安银行 当日PDF回单文件查询接口[ELC008] 查询请求: \n" + todayReceiptRequest);
                        String todayReceiptResponse = SocletUtils.sendRequest(todayReceiptRequest, task.getBankLoginId());
                        logger.info("平安银行 当日PDF回单文件查询接口[ELC008] 查询响应: \n" + todayReceiptResponse);
                        ReceiptInfo receiptInfo = ResponseParser.responseParser(todayReceiptResponse);
                        TodayReceiptInfo todayReceiptInfo = ResponseParser.todayReceiptParser(receiptInfo.getXmlStr());
                        String downFileRequest = RequestPacker.receiptDownloadRequest(todayReceiptInfo.getFileName(), todayReceiptInfo.getRandomPwd());
                        logger.info("平安银行[FILE03接口]回单下载请求: \n" + downFileRequest);
                        String downFileResponse = SocletUtils.sendRequest(downFileRequest, task.getBankLoginId());
                        logger.info("平安银行[FILE03接口]回单下载响应：" + downFileResponse);
                        ReceiptInfo downloadInfo = ResponseParser.responseParser(downFileResponse);
                        if ("000000".equals(downloadInfo.getReturnCode())) {
                            logger.info("平安银行[FILE03接口]下载电子回单文件[" + todayReceiptInfo.getFileName() + "]成功");
                            if ("000000".equals(downloadInfo.getReturnCode())) {
                                DownloadListDetail detail = new DownloadListDetail();
                                detail.setFileLink(todayReceiptInfo.getFileName());
                                detail.setFileName(newFileName);
                                detail.setTransDate(task.getTransDate());

                                detailList.add(detail);
                            }
                        } else {
                            // A failed download throws, but the catch below only logs it, so that
                            // transaction is skipped and the 1 s pause is not taken.
                            throw new ReceiptException(String.format(ResManager.loadKDString("平安银行[FILE03接口]下载电子回单文件[%1$s]失败。响应码%2$s，返回描述%3$s。", "BankReceiptFetchListImpl_7", "ebg-receipt-banks-pab-dc", new Object[0]), todayReceiptInfo.getFileName(), downloadInfo.getReturnCode(), downloadInfo.getReturnMsg()));
                        }
                        // One-second pause after each successful download before the next
                        // transaction.
                        Thread.sleep(1000L);
                    } catch (Throwable e) {
                        logger.monitorError("ELC008-ERROR:" + e.getMessage(), e);
                    }
                }
            }
        } catch (Exception e) {
            // Only failures outside the per-file try block, such as paging errors, end up here and
            // fail the whole route.
            throw new ReceiptException(e);
        }
        return detailList;
    }


    public String getDeveloper() {
        return null;
    }

    /**
     * Fixed business code that identifies this handler.
     */
    public String getBizCode() {
        return "PAB_DC_BankReceiptFetchList";
    }

    /**
     * Localized description of this handler, loaded through ResManager.
     */
    public String getBizDesc() {
        return ResManager.loadKDString("获取平安银行直连版回单文件列表", "BankReceiptFetchListImpl_5", "ebg-receipt-banks-pab-dc", new Object[0]);
    }


    /**
     * Returns false when FileCommonUtils reports a test environment and true in every other case.
     */
    public boolean isBreak() {
        //测试环境不中断
        if(FileCommonUtils.isTestEnv()){
            return false;
        }
        return true;
    }

}
