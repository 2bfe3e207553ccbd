/* Stand-in for the old SignalR Java client's long polling transport (stubs/, see Connection). */
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

public class LongPollingTransport implements ClientTransport {

    private final Logger logger;

    public LongPollingTransport(Logger logger) {
        this.logger = logger;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }
}
