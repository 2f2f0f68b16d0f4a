/*
 * Holds one level's settings, filled in two steps from a table: postLoad reads the fixed numeric
 * columns from the shared StreamReader buffer, and parseFields fills the text columns from an
 * already split line. postLoad advances the shared read position, so records have to be read one
 * after another in table order. In the text fields a "-" leaves that field unset.
 */
package unnamed;

//解析地图配置数据
public class MapConfig extends StreamReader
{
    public int levelId;
    public byte type;
    public byte speed;
    public byte gravity;
    public byte jumpForce;
    public byte[] tileIds;
    public short[] tileHeights;
    public byte flags;
    public int seed;
    public int timeLimit;
    public short startX;
    public short startY;
    public int goalX;
    public int goalY;
    public short bonusTime;
    public short lives;
    public byte mode;
    public byte rows;
    public byte cols;
    public String title;
    public String music;
    public short[][] unitGroups = new short[6][];
    public static byte maxEnemies = 25;
    public String dataPath;
    public String[] imagePaths;
    public String palettePath;
    public String label;
    public byte bgColorIndex;
    public short scrollX;
    public short scrollY;
    public short cameraSpeed;
    public short checksum;

    /**
     * Each call consumes 35 bytes (eleven shorts, one int and nine bytes). The reads must stay in
     * this order, which is not the declaration order; e.g. startY is read well before startX.
     */
    public void postLoad()
    {
        this.levelId = readShort();
        this.type = readByte();
        this.speed = readByte();
        this.gravity = readByte();
        this.jumpForce = readByte();
        this.flags = readByte();
        this.startY = readShort();
        this.scrollX = readShort();
        this.scrollY = readShort();
        this.cameraSpeed = readShort();
        this.seed = readInt();
        this.startX = readShort();
        this.goalX = readShort();
        this.goalY = readShort();
        this.bonusTime = readShort();
        this.lives = readShort();
        this.mode = readByte();
        this.rows = readByte();
        this.cols = readByte();
        this.checksum = readShort();
        this.bgColorIndex = readByte();
    }

    public void parseFields(String[] args)
    {
        // Fields are matched by position 0 to 7; extra entries are ignored, and a shorter array
        // leaves the remaining fields unchanged.
        for (int i=0; i<args.length; i++) {
            switch (i) {
            case 0:
                // Tile ids are comma-separated and tile heights slash-separated, e.g. "3,4,5" and
                // "16/32".
                if (!args[i].equals("-"))
                    this.tileIds = GameUtils.parseBytes(
                        GameUtils.splitByChar(args[i], ','));
                break;
            case 1:
                if (!args[i].equals("-"))
                {
                    String[] strs = GameUtils.splitByChar(args[i], '/');
                    this.tileHeights = GameUtils.parseShorts(strs);
                }
                break;
            case 2:
                this.title = args[i];
                break;
            case 3:
                if (!args[i].equals("-"))
                {
                    if (args[i].indexOf(",") == -1) {
                        this.dataPath = "/" + args[i] + ".crd";

                        this.imagePaths = new String[1];
                        this.imagePaths[0] = "/" + args[i] + ".png";
                    } else {
                        // With commas the first name is the data file and the rest are images:
                        // "map,a,b" gives "/map.crd" with images "/a.png" and "/b.png"; a single
                        // name gives both files from the same base.
                        String[] paths = GameUtils.splitByString(args[i], ",");

                        this.dataPath = ("/" + paths[0] + ".crd");
                        this.imagePaths = new String[paths.length - 1];
                        for (int j = 1; j < paths.length; j++) {
                            this.imagePaths[(j - 1)] = ("/" + paths[j] + ".png");
                        }
                    }
                }
                break;
            case 4:
                if (!args[i].equals("-"))
                    this.palettePath = ("/" + args[i] + ".plt");
                break;
            case 5:
                if (!args[i].equals("-"))
                    this.music = args[i];
                break;
            case 6:
                if (!args[i].equals("-"))
                {
                    String[] segments = GameUtils.splitByChar(args[i], '/');
                    String[] points = null;
                    short[] coords = null;
              
                    // Segments split on '/' and numbers on ','; segment j fills unitGroups[j], a
                    // "-" segment leaves that slot null and a "-" number stays 0. For example
                    // "1,2/-/3,-" gives {1,2}, null and {3,0}.
                    for (int j = 0; j < segments.length; j++) {
                        if (!segments[j].equals("-")) {
                            points = GameUtils.splitByChar(segments[j], ',');
                            
                            coords = new short[points.length];
                            for (int k = 0; k < points.length; k++) {
                                if (!points[k].equals("-"))
                                    coords[k] = Short.parseShort(points[k]);
                            }
                            this.unitGroups[j] = coords;
                        }
                    }
                }
                else {
                    // A lone "-" drops the whole array, so readers must handle a null
                    // unitGroups.
                    this.unitGroups = null;
                }
                break;
            case 7:
                this.label = args[i];
            }
        }
    }
}
