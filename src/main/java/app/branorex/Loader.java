package app.branorex;

public final class Loader {
    public AFD afd;
    public AIS ais;

    /**
     * The protector's class hook: a no-op.
     */
    public static synchronized void l(int idx) {}
}
