package pelravel.pac;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
