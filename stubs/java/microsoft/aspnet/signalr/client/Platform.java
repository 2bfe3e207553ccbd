/* Stand-in for the old SignalR Java client's Platform (stubs/, see Connection). */
package microsoft.aspnet.signalr.client;

public class Platform {

    static PlatformComponent component;

    public static void loadPlatformComponent(PlatformComponent platformComponent) {
        component = platformComponent;
    }
}
