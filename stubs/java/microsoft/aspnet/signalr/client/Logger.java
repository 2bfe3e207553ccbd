/* Stand-in for the old SignalR Java client's Logger (stubs/, see Connection). */
package microsoft.aspnet.signalr.client;

public interface Logger {
    /**
     * No LogLevel argument here, unlike SignalR's log(message, level).
     */
    void log(String message);
}
