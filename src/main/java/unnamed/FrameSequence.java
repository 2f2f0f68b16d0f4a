/*
 * Holds one animation as a list of frame indices into a sprite's frames, with a playback index and
 * finished flag.
 */
package unnamed;

public class FrameSequence {
  
    public int frameCount;
    
    public short[] frameIndices;
    public byte frameIndex;
    public boolean finished;
  
    public FrameSequence(int length) {
      // Sprite.update treats frameCount as the end of the sequence.
      this.frameCount = length;
      this.frameIndices = new short[length];
      this.frameIndex = 0;
      this.finished = false;
    }
  
}
