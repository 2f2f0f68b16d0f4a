/*
 * Loads a packed resource file: the constructor reads three big-endian ints (total length, index
 * length, entry count), parses the index into entry names, sizes and offsets, and can keep the
 * data block in memory. findEntry maps a name to an entry index, and createImage, readText,
 * readEntry and openStream turn that entry's bytes into an image, a string, a byte array or a
 * stream. Those four all read data, so the archive must be built with includeData true. loaded is
 * true only when the constructor ran without an exception.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

//管理资源包
public class ResourceArchive
{
  private byte[][] entryNames;
  private short[] entrySizes;
  public int[] entryOffsets;
  private byte[] data;
  private int indexLength;
  private int count;
  private int totalLength;
  public boolean loaded = false;
  public static final byte[] headerMagic = { 10, 11, 12, 0x21 };
  public static final byte[] altHeaderMagic = { 10, 11, 12, 0x2E };
  public static final byte[] pltMagic = { 80, 76, 84, 69 };

  public void clear()
  {
    this.entryNames = null;
    this.entrySizes = null;
    this.entryOffsets = null;
    this.data = null;
  }

  public InputStream openStream(String name) {
    try {
      return new ByteArrayInputStream(readEntry(name));
    } catch (Exception e) {
      e.printStackTrace();
    }return null;
  }

  public ResourceArchive(String resource, boolean includeData)
  {
    try {
      // The stream is resolved through String's class, so a name without a leading slash is looked
      // up relative to the java.lang package.
      DataInputStream in = new DataInputStream("o".getClass().getResourceAsStream(resource));
      byte[] buffer = new byte[4];
      in.read(buffer);
      this.totalLength = readInt32(buffer);
      in.read(buffer);
      this.indexLength = readInt32(buffer);
      in.read(buffer);
      this.count = readInt32(buffer);
      buffer = new byte[this.indexLength];
      in.readFully(buffer);
      this.entryNames = new byte[this.count][];
      this.entryOffsets = new int[this.count];
      this.entrySizes = new short[this.count];
      String text = new String(buffer);
      int start = 0;
      int entryIndex = 0;
      int offset = 0;
      int dataLen = 0;
      // Index records are separated by byte 13; each starts with a 4-byte big-endian size followed
      // by the name bytes. Offsets are the running sum of sizes, so sizes 100 and 50 give offsets
      // 0 and 100 within data.
      for (int i = 0; i < buffer.length; i++) {
        if ((buffer[i] == 13) || (i == buffer.length - 1))
        {
          if (i - start - 4 > 0) {
            this.entrySizes[entryIndex] = (short)((buffer[start] << 24 | buffer[(start + 1)] << 16 | buffer[(start + 2)] << 8 | buffer[(start + 3)] & 0xFF));

            this.entryOffsets[entryIndex] = offset;
            offset += this.entrySizes[entryIndex];
            dataLen = i - start - 4;
            this.entryNames[entryIndex] = new byte[dataLen];
            for (int j = 0; j < dataLen; j++) {
              this.entryNames[entryIndex][j] = buffer[(start + 4 + j)];
            }
            start = i + 1;
            entryIndex++;
          } } }
      if (includeData) {
        // The data block is what remains after the 12 header bytes and the index.
        this.data = new byte[this.totalLength - this.indexLength - 12];
        in.readFully(this.data);
      }
      in.close();
      System.gc();
      this.loaded = true;
    } catch (Exception e) {
      this.loaded = false;
    }
  }

  private int readInt32(byte[] buffer)
  {
    return (buffer[0] & 0xFF) << 24 | (buffer[1] & 0xFF) << 16 | (buffer[2] & 0xFF) << 8 | buffer[3] & 0xFF;
  }

  public Image createImage(String resourceKey)
  {
    Image image = null;
    int index = findEntry(resourceKey);
    if (index == -1) {
      return null;
    }
    try {
      image = Image.createImage(this.data, this.entryOffsets[index], this.entrySizes[index]);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return image;
  }

  public String readText(String resourceKey)
  {
    int index = findEntry(resourceKey);
    int offset = this.entryOffsets[index];
    short length = this.entrySizes[index];
    return decodeUtf(this.data, offset, length);
  }

  /**
   * Decodes 1-, 2- and 3-byte UTF-8 sequences from buffer[offset] onward. The first decoded char
   * is left out of the result, so bytes 'A','B','C' give "BC".
   */
  public static String decodeUtf(byte[] buffer, int offset, int length)
  {
    char[] chars = new char[length * 2];
    int byteIndex = 0;
    int charIndex = 0;
    char ch = '\000';
    while (byteIndex < length)
      try {
        // A set top bit starts a multi-byte sequence; bit 0x20 then tells a 3-byte lead (4 payload
        // bits) from a 2-byte lead (5 bits), and each following byte adds 6 bits.
        if ((buffer[(byteIndex + offset)] & 0x80) != 0)
          if ((buffer[(byteIndex + offset)] & 0x20) != 0)
          {
            ch = (char)(ch + ((buffer[(byteIndex + offset)] & 0xF) << 12));
            ch = (char)(ch + ((buffer[(byteIndex + 1 + offset)] & 0x3F) << 6));
            ch = (char)(ch + (buffer[(byteIndex + 2 + offset)] & 0x3F));
            byteIndex += 3;
          }
          else {
            ch = (char)(ch + ((buffer[(byteIndex + offset)] & 0x1F) << 6));
            ch = (char)(ch + (buffer[(byteIndex + 1 + offset)] & 0x3F));
            byteIndex += 2;
          }
        else {
          ch = (char)(ch + (char)buffer[(byteIndex + offset)]);
          byteIndex++;
        }
        chars[(charIndex++)] = ch;
        ch = '\000';
      } catch (Exception e) {
        e.printStackTrace();
      }
    return new String(chars, 1, charIndex - 1);
  }

  /**
   * Returns null when the name is not found. The first three header bytes must match headerMagic
   * and the fourth must be 0x21 for the rest to be LZSS-decompressed; a fourth byte of 0x2E or any
   * other header returns the stored bytes unchanged, header included.
   */
  public byte[] readEntry(String resourceKey)
  {
    int index = findEntry(resourceKey);
    if ((index < 0) || (index >= this.entrySizes.length))
    {
      new NullPointerException("没有找到该文件");
      return null;
    }
    byte[] buffer = new byte[this.entrySizes[index]];
    System.arraycopy(this.data, this.entryOffsets[index], buffer, 0, buffer.length);

    int fileType = 0;

    ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer);
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    try {
      byte[] header = new byte[4];
      inputStream.read(header);
      for (int i = 2; i >= 0; i--)
      {
        if (header[i] != headerMagic[i])
          fileType = 1;
      }
      if (fileType == 0) {
        if (header[3] != headerMagic[3])
        {
          if (header[3] == altHeaderMagic[3])
            fileType = 2;
          else {
            fileType = 1;
          }
        }
      }

      if (fileType == 0) {
        GameUtils.lzssDecompress(inputStream, outputStream, 0, 1);

        buffer = outputStream.toByteArray();
      }
      outputStream.close();

      inputStream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return buffer;
  }

  public int findEntry(String resourceKey)
  {
    if (resourceKey == null) {
      return -1;
    }

    byte[] keyBytes = resourceKey.getBytes();
    
    for (int i = 0; i < this.entryOffsets.length; i++) {
      if (matchesEntry(i, keyBytes)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * The stored name is compared with the key minus its first character, so the key "/a.png"
   * matches the stored name "a.png".
   */
  private boolean matchesEntry(int index, byte[] str)
  {
    if (this.entryNames[index].length != str.length - 1)
      return false;
    for (int i = 1; i < str.length; i++) {
      if (this.entryNames[index][(i - 1)] != str[i]) {
        return false;
      }
    }
    return true;
  }
}
