/*
 * The LevelData(byte[]) constructor fills every public array in one forward pass: rects are
 * indexed by image and then rect number, frames hold part lists and boxes, and animations hold
 * lists of frame indices. Any read failure is printed and swallowed, so fields read before the
 * failure keep their values and later ones stay null or zero. The no-argument constructor leaves
 * every field at its default for the caller to fill.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Parses sprite data (a .crd) read big-endian through DataInputStream: each image's rectangles,
 * then the frames, the width and height, then the animations. The field order below must match
 * the writer byte for byte.
 */
public class LevelData
{

  /**
   * Holds animationCount entries and is the last section read.
   */
  public FrameSequence[] animations;

  public EntityBuffer[] frames;

  public short animationCount;

  public short frameCount;

  public byte imageCount;

  public short[] rectCounts;

  /**
   * Jagged array in which rects[i] has rectCounts[i] entries for image i.
   */
  public Rect[][] rects;

  public byte width;

  public byte height;

  public LevelData() {
  }

  public LevelData(byte[] data)
  {
    try
    {
      ByteArrayInputStream bytes = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(bytes);
      // imageCount is a signed byte, so a stored value above 127 reads as negative, the array
      // allocation below throws NegativeArraySizeException, and the catch leaves every array null.
      this.imageCount = in.readByte();
      this.rectCounts = new short[this.imageCount];
      this.rects = new Rect[this.imageCount][];
      for (int i = 0; i < this.imageCount; i++)
      {
        this.rectCounts[i] = in.readShort();
        this.rects[i] = new Rect[this.rectCounts[i]];

        for (int j = 0; j < this.rectCounts[i]; j++)
        {
          this.rects[i][j] = new Rect();
          this.rects[i][j].x = in.readShort();
          this.rects[i][j].y = in.readShort();
          // Rect width and height take one signed byte each, while frame boxes below take two
          // bytes per value.
          this.rects[i][j].width = in.readByte();
          this.rects[i][j].height = in.readByte();
        }
      }

      this.frameCount = in.readShort();
      this.frames = new EntityBuffer[this.frameCount];

      for (int i = 0; i < this.frameCount; i++)
      {
        // Each frame record is a size byte, then size part entries of 8 bytes each (byte, short,
        // byte, short, short), then the active flag; for example, size 2 takes 1 + 16 bytes before
        // the flag.
        byte size = in.readByte();
        this.frames[i] = new EntityBuffer(size);
        EntityBuffer frame = this.frames[i];

        for (int j = 0; j < frame.size; j++)
        {
          frame.partImages[j] = in.readByte();
          frame.partRects[j] = in.readShort();
          frame.partTransforms[j] = in.readByte();
          frame.partX[j] = in.readShort();
          frame.partY[j] = in.readShort();
        }

        frame.active = in.readBoolean();

        // The hitbox is stored only when the active flag is set. The body box always follows it.
        if (frame.active)
        {
          frame.hitbox.x = in.readShort();
          frame.hitbox.y = in.readShort();
          frame.hitbox.width = in.readShort();
          frame.hitbox.height = in.readShort();
        }

        // With the active byte, a frame's tail is 9 bytes without a hitbox or 17 with one.
        frame.bodyBox.x = in.readShort();
        frame.bodyBox.y = in.readShort();
        frame.bodyBox.width = in.readShort();
        frame.bodyBox.height = in.readShort();
      }

      // Width and height sit between the frame and animation sections, not at the start of the
      // data.
      this.width = in.readByte();
      this.height = in.readByte();
      this.animationCount = in.readShort();
      this.animations = new FrameSequence[this.animationCount];

      for (int i = 0; i < this.animationCount; i++)
      {
        // An animation record is a length byte, length shorts of frame indices, then the
        // frameIndex byte and the finished boolean; length 3 takes 1 + 6 + 2 = 9 bytes.
        byte length = in.readByte();
        this.animations[i] = new FrameSequence(length);
        FrameSequence animation = this.animations[i];

        for (int j = 0; j < animation.frameCount; j++)
        {
          animation.frameIndices[j] = in.readShort();
        }

        animation.frameIndex = in.readByte();
        animation.finished = in.readBoolean();
      }

      in.close();
      bytes.close();
    }
    catch (Exception e)
    {
      // Truncated data ends here with an EOFException, and the object is still constructed with
      // whatever was read.
      e.printStackTrace();
    }
  }
}
