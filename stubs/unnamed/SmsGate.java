package unnamed;

/**
 * Stand-in for the phone operator's SMS billing gate, which is not rebuilt here. Nothing is ever
 * bought through it, so the full-screen purchase flag stays off.
 */
public class SmsGate {
    public static boolean fullscreenEnabled = false;
}
