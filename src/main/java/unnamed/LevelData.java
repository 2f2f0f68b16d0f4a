package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Parses a level blob read big-endian through DataInputStream: rectangle groups, then triggers,
 * two byte parameters, then frame regions. The field order below must match the writer byte for
 * byte.
 */
public class LevelData
{

  public FrameSequence[] regions;

  public EntityBuffer[] triggers;

  public short regionCount;

  public short triggerCount;

  public byte groupCount;

  public short[] pointCounts;

  public Rect[][] points;

  public byte paramA;

  public byte paramB;

  public LevelData() {
  }

  public LevelData(byte[] map)
  {
    try
    {
      ByteArrayInputStream bais = new ByteArrayInputStream(map);
      DataInputStream dais = new DataInputStream(bais);
      // Counts are signed. A negative count throws NegativeArraySizeException, which the catch
      // below swallows.
      this.groupCount = dais.readByte();
      this.pointCounts = new short[this.groupCount];
      this.points = new Rect[this.groupCount][];
      for (int i = 0; i < this.groupCount; i++)
      {
        this.pointCounts[i] = dais.readShort();
        this.points[i] = new Rect[this.pointCounts[i]];

        for (int j = 0; j < this.pointCounts[i]; j++)
        {
          this.points[i][j] = new Rect();
          this.points[i][j].x = dais.readShort();
          this.points[i][j].y = dais.readShort();
          // Width and height are single signed bytes, so each lies in -128..127.
          this.points[i][j].width = ((short)dais.readByte());
          this.points[i][j].height = ((short)dais.readByte());
        }
      }

      this.triggerCount = dais.readShort();
      this.triggers = new EntityBuffer[this.triggerCount];

      for (int i = 0; i < this.triggerCount; i++)
      {
        byte size = dais.readByte();
        this.triggers[i] = new EntityBuffer(size);
        EntityBuffer trigger = this.triggers[i];

        for (int j = 0; j < trigger.size; j++)
        {
          trigger.states[j] = dais.readByte();
          trigger.timers[j] = dais.readShort();
          trigger.levels[j] = dais.readByte();
          trigger.xs[j] = dais.readShort();
          trigger.counts[j] = dais.readShort();
        }

        trigger.active = dais.readBoolean();

        // The hitbox is stored only when the active flag is set. The sight box always follows it.
        if (trigger.active)
        {
          trigger.hitbox.x = dais.readShort();
          trigger.hitbox.y = dais.readShort();
          trigger.hitbox.width = dais.readShort();
          trigger.hitbox.height = dais.readShort();
        }

        trigger.sightBox.x = dais.readShort();
        trigger.sightBox.y = dais.readShort();
        trigger.sightBox.width = dais.readShort();
        trigger.sightBox.height = dais.readShort();
      }

      this.paramA = dais.readByte();
      this.paramB = dais.readByte();
      this.regionCount = dais.readShort();
      this.regions = new FrameSequence[this.regionCount];

      for (int i = 0; i < this.regionCount; i++)
      {
        byte frameCount = dais.readByte();
        this.regions[i] = new FrameSequence(frameCount);
        FrameSequence region = this.regions[i];

        for (int j = 0; j < region.frameCount; j++)
        {
          region.frameIndices[j] = dais.readShort();
        }

        region.frameIndex = dais.readByte();
        region.finished = dais.readBoolean();
      }

      dais.close();
      bais.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
