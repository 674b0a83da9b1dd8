package app.branorex;

public final class Loader {
    public AFD afd;
    public AIS ais;

    /**
     * Being static and synchronized, calls lock Loader.class and run one at a time.
     */
    public static synchronized void l(int idx) {
        // protector hook: a no-op here
    }
}
