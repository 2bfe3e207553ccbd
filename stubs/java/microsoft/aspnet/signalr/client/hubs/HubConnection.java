/* Stand-in for the old SignalR Java client's HubConnection (stubs/, see Connection). */
package microsoft.aspnet.signalr.client.hubs;

import microsoft.aspnet.signalr.client.Connection;
import microsoft.aspnet.signalr.client.Logger;

public class HubConnection extends Connection {

    public HubConnection(String url, String queryString, boolean useDefaultUrl, Logger logger) {
        // queryString is ignored here; SignalR sends it with its requests.
        super(url + (useDefaultUrl ? "/signalr" : ""), logger);
    }

    public HubProxy createHubProxy(String hubName) {
        return new HubProxy(hubName);
    }
}
