/* Stand-in for the old SignalR Java client's ClientTransport (stubs/, see Connection). */
package microsoft.aspnet.signalr.client.transport;

import microsoft.aspnet.signalr.client.Logger;

public interface ClientTransport {
    Logger getLogger();
}
