package unnamed;

import com.daltalin.app.util.CommandServer;

/**
 * Holds the service that a {@link StopTask} stops when it runs.
 */
public class ServiceHolder {
    /**
     * A StopTask acts on whatever service is here when it runs.
     */
    public CommandServer service;

    public ServiceHolder(CommandServer service) {
        this.service = service;
    }
}
