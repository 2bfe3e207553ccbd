/* Stand-in for the old SignalR Java client's HubProxy (stubs/, see Connection). */
package microsoft.aspnet.signalr.client.hubs;

/**
 * No invoke or on here, unlike SignalR's HubProxy.
 */
public class HubProxy {

    final String hubName;

    HubProxy(String hubName) {
        this.hubName = hubName;
    }
}
