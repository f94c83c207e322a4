// Stand-in for the host receipt-download framework: the details of the tasks, kept in memory in the order they
// were first saved.
package kd.ebg.receipt.common.framework.services.receipt;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

public class DownloadListDetailService {
    private final Map<Long, DownloadListDetail> details = new ConcurrentSkipListMap<>();
    private final AtomicLong lastId = new AtomicLong();

    public List<DownloadListDetail> selectByRefId(long refId) {
        return details.values().stream().filter(detail -> detail.getRefId() == refId).collect(Collectors.toList());
    }

    /**
     * Gives a new detail its id.
     */
    public void save(DownloadListDetail detail) {
        if (detail.getId() == null) {
            detail.setId(lastId.incrementAndGet());
        }
        details.put(detail.getId(), detail);
    }

    public void deleteById(Long id) {
        details.remove(id);
    }

    public void deleteById(List<Long> ids) {
        ids.forEach(details::remove);
    }
}
