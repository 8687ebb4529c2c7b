/*
 * Static accessors into ZServer's store that let tests in other packages read what the server
 * received and set its version and outage flags.
 */
package zserver;

/**
 * What the tests read from, or set up in, the backend replacement's state.
 */
public class ServerState {

    public static void setLatestVersionCode(ZServer server, int versionCode) {
        server.store.update.addProperty("versionCode", versionCode);
    }

    /** The last feedback message as JSON text (Gson's types differ between the tests' loaders). */
    public static String lastFeedback(ZServer server) {
        // Gives null when no feedback has arrived, else the latest entry as text.
        return server.store.feedback.isEmpty() ? null
                : server.store.feedback.get(server.store.feedback.size() - 1).toString();
    }

    /** The statistics events received, as JSON text. */
    public static String events(ZServer server) {
        return server.store.events.toString();
    }

    public static int refusedEvents(ZServer server) {
        return server.store.refusedEvents;
    }

    public static void setDown(ZServer server, boolean down) {
        server.store.down = down;
    }

    public static void setCollectorDown(ZServer server, boolean down) {
        server.store.collectorDown = down;
    }
}
