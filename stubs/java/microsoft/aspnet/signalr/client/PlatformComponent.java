/* Stand-in for the old SignalR Java client's PlatformComponent (stubs/, see Connection). */
package microsoft.aspnet.signalr.client;

public interface PlatformComponent {
}
