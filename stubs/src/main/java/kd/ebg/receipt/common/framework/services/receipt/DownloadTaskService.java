// Stand-in for the host receipt-download framework: the tasks, kept in memory.
package kd.ebg.receipt.common.framework.services.receipt;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.ebg.receipt.common.model.receipt.DownloadListTask;

public class DownloadTaskService {
    private final Map<Long, DownloadListTask> tasks = new ConcurrentHashMap<>();
    private final AtomicLong lastId = new AtomicLong();

    public DownloadListTask findById(long id) {
        return tasks.get(id);
    }

    /**
     * Gives a new task its id.
     */
    public void save(DownloadListTask task) {
        if (task.getId() == null) {
            task.setId(lastId.incrementAndGet());
        }
        tasks.put(task.getId(), task);
    }
}
