package cl.garsadex.pepsystem;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
