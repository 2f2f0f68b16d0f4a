import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The build's packer: java tools/Pack.java src/main/archive target/classes.
 *
 * Every folder under the archive sources becomes /name.dat in ResourceArchive's layout. In a
 * folder, name.tbl becomes name.bin (the numbers) and name.txt (the texts), name.crd.txt becomes
 * name.crd, a script name.s gets a leading BOM, and any other file is taken as it is. Entries
 * read through readEntry (.bin, .crd, .mid, .plt) are LZSS-packed behind the header 10 11 12 33.
 * Each map row of map.tbl also gives its background .crd in the jar.
 */
public class Pack {
    static File out;

    public static void main(String[] args) throws IOException {
        out = new File(args[1]);
        out.mkdirs();
        File[] archives = new File(args[0]).listFiles();
        Arrays.sort(archives);
        for (File dir : archives) {
            packArchive(dir);
        }
    }

    static void packArchive(File dir) throws IOException {
        List<String> names = new ArrayList<>();
        List<byte[]> datas = new ArrayList<>();
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            byte[] bytes = Files.readAllBytes(file.toPath());
            if (name.endsWith(".tbl")) {
                String base = name.substring(0, name.length() - 4);
                Table table = new Table(new String(bytes, StandardCharsets.UTF_8));
                add(names, datas, base + ".bin", table.numbers);
                add(names, datas, base + ".txt", table.texts);
                if (base.equals("map")) {
                    table.writeMaps();
                }
            } else if (name.endsWith(".crd.txt")) {
                add(names, datas, name.substring(0, name.length() - 4), compileCrd(new String(bytes, StandardCharsets.UTF_8)));
            } else if (name.endsWith(".s")) {
                // Read with readText, which drops the first char.
                add(names, datas, name, ("\uFEFF" + new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            } else {
                add(names, datas, name, bytes);
            }
        }
        // Header: total length, index length, entry count; each index record is the entry's size
        // and name, ended by byte 13.
        ByteArrayOutputStream index = new ByteArrayOutputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < names.size(); i++) {
            byte[] entry = datas.get(i);
            if (entry.length > Short.MAX_VALUE) {
                throw new IOException(names.get(i) + " is larger than an entry may be");
            }
            new DataOutputStream(index).writeInt(entry.length);
            index.write(names.get(i).getBytes(StandardCharsets.UTF_8));
            index.write(13);
            data.write(entry);
        }
        DataOutputStream archive = new DataOutputStream(Files.newOutputStream(new File(out, dir.getName() + ".dat").toPath()));
        archive.writeInt(12 + index.size() + data.size());
        archive.writeInt(index.size());
        archive.writeInt(names.size());
        index.writeTo(archive);
        data.writeTo(archive);
        archive.close();
    }

    static void add(List<String> names, List<byte[]> datas, String name, byte[] bytes) {
        if (name.endsWith(".bin") || name.endsWith(".crd") || name.endsWith(".mid") || name.endsWith(".plt")) {
            bytes = lzss(bytes);
        }
        names.add(name);
        datas.add(bytes);
    }

    /**
     * Greedy LZSS for GameUtils.lzssDecompress: a 4096-byte ring that starts zeroed with its write
     * position at 4078, flag bits set for literals, and references of a 12-bit ring position with
     * a length of 3 to 18.
     */
    static byte[] lzss(byte[] in) {
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        packed.write(10);
        packed.write(11);
        packed.write(12);
        packed.write(33);
        byte[] ring = new byte[4096];
        int r = 4096 - 18;
        int i = 0;
        while (i < in.length) {
            int flags = 0;
            ByteArrayOutputStream group = new ByteArrayOutputStream();
            for (int bit = 0; bit < 8 && i < in.length; bit++) {
                int bestLength = 0;
                int bestPos = 0;
                for (int p = 0; p < 4096; p++) {
                    int length = 0;
                    while (length < 18 && i + length < in.length) {
                        // A reference may read what it has just written itself.
                        int behind = (p + length - r) & 4095;
                        byte b = behind < length ? in[i + behind] : ring[(p + length) & 4095];
                        if (b != in[i + length]) {
                            break;
                        }
                        length++;
                    }
                    if (length > bestLength) {
                        bestLength = length;
                        bestPos = p;
                    }
                }
                if (bestLength >= 3) {
                    group.write(bestPos & 0xff);
                    group.write(((bestPos >> 4) & 0xf0) | (bestLength - 3));
                } else {
                    bestLength = 1;
                    flags |= 1 << bit;
                    group.write(in[i]);
                }
                for (int k = 0; k < bestLength; k++) {
                    ring[r] = in[i++];
                    r = (r + 1) & 4095;
                }
            }
            packed.write(flags);
            packed.write(group.toByteArray(), 0, group.size());
        }
        return packed.toByteArray();
    }

    /**
     * A table source: an "@ name:type ..." line gives the numeric columns (b byte, s short, i int),
     * then each row holds its numbers, then "|" and its text fields separated by "|". A line that
     * ends with "\" goes on in the next one; "#" starts a comment line.
     */
    static class Table {
        List<String> columns = new ArrayList<>();
        List<String[]> numberRows = new ArrayList<>();
        List<String[]> textRows = new ArrayList<>();
        byte[] numbers;
        byte[] texts;

        Table(String source) throws IOException {
            ByteArrayOutputStream bin = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bin);
            StringBuilder text = new StringBuilder("\uFEFF");
            String pending = "";
            for (String line : source.split("\n")) {
                line = pending + line.trim();
                pending = "";
                if (line.endsWith("\\")) {
                    pending = line.substring(0, line.length() - 1).trim();
                    continue;
                }
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("@")) {
                    columns.addAll(Arrays.asList(line.substring(1).trim().split("\\s+")));
                    continue;
                }
                int bar = line.indexOf('|');
                String[] values = line.substring(0, bar).trim().split("\\s+");
                String[] fields = line.substring(bar + 1).split("\\|", -1);
                if (values.length != columns.size()) {
                    throw new IOException("row " + numberRows.size() + " has " + values.length + " numbers: " + line);
                }
                for (int c = 0; c < values.length; c++) {
                    long v = Long.parseLong(values[c]);
                    switch (columns.get(c).charAt(columns.get(c).length() - 1)) {
                        case 'b': data.writeByte((int) v); break;
                        case 's': data.writeShort((int) v); break;
                        default: data.writeInt((int) v);
                    }
                }
                for (int f = 0; f < fields.length; f++) {
                    fields[f] = fields[f].trim();
                    text.append(f == 0 ? "" : "|").append(fields[f]);
                }
                // The game drops the text's last char, so every line, the last too, ends with \n.
                text.append('\n');
                numberRows.add(values);
                textRows.add(fields);
            }
            byte[] records = bin.toByteArray();
            numbers = new byte[records.length + 2];
            numbers[0] = (byte) (numberRows.size() >> 8);
            numbers[1] = (byte) numberRows.size();
            System.arraycopy(records, 0, numbers, 2, records.length);
            texts = text.toString().getBytes(StandardCharsets.UTF_8);
        }

        int number(int row, String column) {
            for (int c = 0; c < columns.size(); c++) {
                if (columns.get(c).startsWith(column + ":")) {
                    return Integer.parseInt(numberRows.get(row)[c]);
                }
            }
            throw new IllegalArgumentException(column);
        }

        /**
         * Each map's background: the floor image in pieces of 64x64 pixels, then every run of up to
         * seven blocked cells of a row as one part of the wall image.
         */
        void writeMaps() throws IOException {
            for (int row = 0; row < numberRows.size(); row++) {
                int rows = number(row, "rows");
                int cols = number(row, "cols");
                String[] cells = textRows.get(row)[0].split(",");
                String name = textRows.get(row)[3].split(",")[0];
                StringBuilder crd = new StringBuilder("rects 0: 0 0 64 64\nrects 1:");
                for (int run = 1; run <= 7; run++) {
                    crd.append(run == 1 ? " " : " ; ").append("0 0 ").append(run * 16).append(" 16");
                }
                crd.append("\nframe 0: body 0 0 ").append(cols * 16).append(' ').append(rows * 16);
                for (int y = 0; y < rows * 16; y += 64) {
                    for (int x = 0; x < cols * 16; x += 64) {
                        crd.append(" part 0 0 0 ").append(x).append(' ').append(y);
                    }
                }
                for (int y = 0; y < rows; y++) {
                    for (int x = 0; x < cols; ) {
                        int run = 0;
                        while (x + run < cols && run < 7 && Integer.parseInt(cells[y * cols + x + run].trim()) < 0) {
                            run++;
                        }
                        if (run > 0) {
                            crd.append(" part 1 ").append(run - 1).append(" 0 ").append(x * 16).append(' ').append(y * 16);
                        }
                        x += Math.max(run, 1);
                    }
                }
                crd.append("\nanim 0: 0\n");
                Files.write(new File(out, name + ".crd").toPath(), compileCrd(crd.toString()));
            }
        }
    }

    /**
     * LevelData from its source: "rects IMAGE: x y w h ; x y w h ..." per image, "frame N: body x
     * y w h [hit x y w h] [part image rect transform x y]..." for frames 0, 1, ..., "anim N[-M]:
     * frame frame ..." for every animation, and "params a b".
     */
    static byte[] compileCrd(String source) throws IOException {
        List<int[][]> groups = new ArrayList<>();
        List<int[]> frames = new ArrayList<>();
        List<int[]> anims = new ArrayList<>();
        int[] params = {0, 0};
        for (String line : source.split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String head = line.substring(0, line.indexOf(line.contains(":") ? ':' : ' '));
            String[] t = line.substring(line.indexOf(line.contains(":") ? ':' : ' ') + 1).trim().split("[\\s;]+");
            String[] key = head.split("\\s+");
            if (key[0].equals("params")) {
                params = new int[] {Integer.parseInt(t[0]), Integer.parseInt(t[1])};
            } else if (key[0].equals("rects")) {
                int[][] rects = new int[t.length / 4][];
                for (int i = 0; i < rects.length; i++) {
                    rects[i] = ints(t, i * 4, 4);
                }
                groups.add(rects);
            } else if (key[0].equals("frame")) {
                if (Integer.parseInt(key[1]) != frames.size()) {
                    throw new IOException("frames must be numbered in order: " + line);
                }
                // {active, hit x y w h, body x y w h, parts...}
                List<Integer> frame = new ArrayList<>(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0));
                for (int i = 0; i < t.length; ) {
                    if (t[i].equals("body")) {
                        for (int k = 0; k < 4; k++) frame.set(5 + k, Integer.parseInt(t[i + 1 + k]));
                        i += 5;
                    } else if (t[i].equals("hit")) {
                        frame.set(0, 1);
                        for (int k = 0; k < 4; k++) frame.set(1 + k, Integer.parseInt(t[i + 1 + k]));
                        i += 5;
                    } else if (t[i].equals("part")) {
                        for (int k = 0; k < 5; k++) frame.add(Integer.parseInt(t[i + 1 + k]));
                        i += 6;
                    } else {
                        throw new IOException("unknown word " + t[i] + ": " + line);
                    }
                }
                frames.add(frame.stream().mapToInt(Integer::intValue).toArray());
            } else if (key[0].equals("anim")) {
                String[] range = key[1].split("-");
                int from = Integer.parseInt(range[0]);
                int to = Integer.parseInt(range[range.length - 1]);
                for (int n = from; n <= to; n++) {
                    while (anims.size() <= n) anims.add(null);
                    anims.set(n, ints(t, 0, t.length));
                }
            } else {
                throw new IOException("unknown line: " + line);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeByte(groups.size());
        for (int[][] rects : groups) {
            d.writeShort(rects.length);
            for (int[] r : rects) {
                d.writeShort(r[0]);
                d.writeShort(r[1]);
                d.writeByte(r[2]);
                d.writeByte(r[3]);
            }
        }
        d.writeShort(frames.size());
        for (int[] f : frames) {
            int parts = (f.length - 9) / 5;
            if (parts > 127) {
                throw new IOException("a frame holds at most 127 parts, not " + parts);
            }
            d.writeByte(parts);
            for (int p = 0; p < parts; p++) {
                d.writeByte(f[9 + p * 5]);
                d.writeShort(f[10 + p * 5]);
                d.writeByte(f[11 + p * 5]);
                d.writeShort(f[12 + p * 5]);
                d.writeShort(f[13 + p * 5]);
            }
            d.writeBoolean(f[0] == 1);
            for (int k = f[0] == 1 ? 1 : 5; k < 9; k++) {
                d.writeShort(f[k]);
            }
        }
        d.writeByte(params[0]);
        d.writeByte(params[1]);
        d.writeShort(anims.size());
        for (int[] a : anims) {
            if (a == null) {
                throw new IOException("animation " + anims.indexOf(a) + " is missing");
            }
            d.writeByte(a.length);
            for (int frame : a) {
                d.writeShort(frame);
            }
            d.writeByte(0);
            d.writeBoolean(false);
        }
        return bytes.toByteArray();
    }

    static int[] ints(String[] t, int from, int count) {
        int[] v = new int[count];
        for (int i = 0; i < count; i++) {
            v[i] = Integer.parseInt(t[from + i]);
        }
        return v;
    }
}
