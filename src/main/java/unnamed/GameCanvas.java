/*
 * Sets up a full-screen canvas whose constructor fills shared static screen and device settings,
 * which the static mapKey then reads to turn raw key codes into game keys. The constructor takes a
 * two-character appCode from the end of the MIDlet-Description property and uses it, with the
 * measured screen size, to set lowResolution, compactLayout and layoutMode. The screen height is
 * snapped onto a few fixed values before layoutMode is chosen, so the order of those checks
 * matters. mapKey relies on layoutMode and appCode, so it gives the intended mapping only after a
 * GameCanvas has been constructed.
 */
package unnamed;

import com.mellerio.midlet.Tradition;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//屏幕参数与按键映射
public class GameCanvas extends Canvas {
    /**
     * The MIDP key constants for 1, 3, 7, 9, star and pound are character codes below 128, so they
     * fit in a byte.
     */
    public static final byte[] keyCodes = { KEY_NUM1, KEY_NUM3, KEY_NUM7, 
    		KEY_NUM9, KEY_STAR, KEY_POUND };
    public static byte layoutMode;
    public static boolean compactLayout;
    public static int screenWidth;
    public static int screenHeight;
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int cjkCharWidth = font.charWidth('国');
    public static final int fontHeight = font.getHeight();
    public static final int lineHeight = fontHeight + 3;
    public static int lastKey = -1;
    public static int keyState = 0;
    static AudioPlayer audio;
    static boolean lowResolution = false;
    static String version;
    static String appCode;

    public static boolean ready = false;
    static String[] labels;

    public GameCanvas()
    {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();

        version = Tradition.INSTANCE.getAppProperty("MIDlet-Version");
        String code = Tradition.INSTANCE.getAppProperty("MIDlet-Description");
        if (code == null)
            appCode = "00";
        audio = new AudioPlayer();

        // appCode is the last two characters of the description, e.g. "ABC-L6" gives "L6"; with no
        // description it stays "00", which matches none of the codes tested below.
        if (code != null)
            appCode = code.substring(code.length() - 2, code.length());
        if ((appCode.equals("E2")) 
            || (appCode.equals("L6")) 
            || (appCode.equals("V8")) 
            || (appCode.equals("E6"))) {
            lowResolution = true;
        }
        if ((appCode.equals("80")) 
            || (appCode.equals("E6"))
            || (appCode.equals("60")))
        {
            compactLayout = true;
        }

        // A 176x144 screen is treated as 208 tall; this runs before the range checks, which would
        // otherwise turn 144 into 149.
        if ((screenWidth == 176) && (screenHeight == 144))
        {
            screenHeight = 208;
        }

        // Heights snap to fixed layouts: 179 becomes 205, 161 to 207 become 204, 129 to 150 become
        // 149, 127 becomes 128 and anything under 127 becomes 116. The 127 check must come before
        // the under-127 check so that 127 keeps the normal layout.
        if (screenHeight == 179)
            screenHeight = 205;
        else if ((screenHeight > 160) && (screenHeight < 208)) {
            screenHeight = 204;
        }

        if ((screenHeight > 128) && (screenHeight <= 150))
        {
            screenHeight = 149;
        }
        if (screenHeight == 127)
            screenHeight = 128;

        if (screenHeight < 127) {
            screenHeight = 116;
        }

        // Only these four snapped heights select layoutMode 2; e.g. a 170-pixel height becomes 204
        // and gets it, while 128 and 208 keep the default 0.
        if ((screenHeight == 204) 
            || (screenHeight == 205) 
            || (screenHeight == 149) 
            || (screenHeight == 116)) {
            layoutMode = 2;
            lowResolution = true;
        }
    }

    public static int mapKey(int keyCode)
    {
        // Negative codes are folded to their absolute value, so -5 and 5 are handled alike.
        int key = Math.abs(keyCode);
        // In layoutMode 2 the small codes 1, 2, 5 and 6 are remapped first (2 to 3, 5 to 4, 6 to
        // 2); other codes fall through.
        if (layoutMode == 2) {
            switch (key) {
            case 1:
                return 1;
            case 2:
                return 3;
            case 5:
                return 4;
            case 6:
                return 2;
            }
        }
        // Each group maps two more codes onto one key code, e.g. 82 and 114 both return KEY_NUM1.
        if (appCode.equals("62"))
        {
            switch (key) {
            case KEY_NUM0:
            case 77:
            case 109:
                return KEY_NUM0;
            case KEY_NUM1:
            case 82:
            case 114:
                return KEY_NUM1;
            case KEY_NUM2:
            case 84:
            case 116:
                return KEY_NUM2;
            case KEY_NUM3:
            case 89:
            case 121:
                return KEY_NUM3;
            case KEY_NUM4:
            case 70:
            case 102:
                return KEY_NUM4;
            case KEY_NUM5:
            case 71:
            case 103:
                return KEY_NUM5;
            case KEY_NUM6:
            case 72:
            case 104:
                return KEY_NUM6;
            case KEY_NUM7:
            case 86:
            case 118:
                return KEY_NUM7;
            case KEY_NUM8:
            case 66:
            case 98:
                return KEY_NUM8;
            case KEY_NUM9:
            case 78:
            case 110:
                return KEY_NUM9;
            case KEY_STAR:
            case 85:
            case 117:
                return KEY_STAR;
            case KEY_POUND:
            case 74:
            case 106:
                return KEY_POUND;
            }

        }

        // Whatever the appCode, 20 becomes 5, 11 and 21 become 7, and 22 becomes 6; any code not
        // matched is returned as is, e.g. KEY_NUM5 stays KEY_NUM5.
        switch (key) {
        case 20:
            return 5;
        case 11:
            return 7;
        case 21:
            if ((appCode.equals("E2")) || (appCode.equals("V8")))
            {
                return 7;
            }

            return 7;
        case 22:
            if ((appCode.equals("E2")) || (appCode.equals("V8")))
            {
                return 6;
            }

            return 6;
        }

        return key;
    }

    public void paint(Graphics g)
    {
    	
    }
}
