/*
 * Loads a sheet of images and a LevelData of part rects, frames and animations, and then plays one
 * animation at a time. Each update selects the FrameSequence given by startSequence, maps
 * sequenceIndex to an EntityBuffer frame, moves the index on once every ticksPerFrame calls and,
 * at the end, wraps or stops according to repeatsLeft. paint draws whatever frame the latest
 * update selected, part by part. setData must have run, through a constructor or load, before
 * update can show anything; release drops all the loaded references.
 */
package unnamed;

import com.mellerio.midlet.Tradition;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    public LevelData data;
    public Image[] images;
    public FrameSequence sequence;
    public Rect[][] frameRects;
    public EntityBuffer[] frames;
    public Rect bounds = new Rect();
    public short[] rectCounts;
    public int imageCount;
    public int frameCount;
    public int animationCount;
    public int width;
    public int height;
    public int hitboxWidth;
    public int hitboxHeight;
    public int originX;
    public int originY;
    public int sequenceIndex;
    public int currentFrame;
    public int sequenceLength;
    public byte tickCounter = 0;
    public byte ticksPerFrame = 1;
    // -1 loops forever, otherwise the number of repeats left
    public byte repeatsLeft = -1;
    public byte startSequence;
    /**
     * The sequence index that restart jumps back to when a sequence ends.
     */
    public byte restartIndex;
    public byte state;
    public FrameSequence[] animations;
    /**
     * Static, so the archive chosen by the last three-argument constructor is shared by every
     * sprite.
     */
    static ResourceArchive archive;
  
    public Sprite() {
    }
    
    public void setStartSequence(int n){
    	// update applies this again on each call, so the change takes effect at the next update;
    	// sequenceIndex is not reset, so the new animation continues from the old index.
    	startSequence = (byte) n;
    }
  
    public Rect getBounds() {
      // currentFrame is 0 until update sets it. The result is the frame's own Rect, not a copy.
      if (this.frames != null)
        return this.frames[this.currentFrame].bodyBox; 
      return null;
    }
  
    public Sprite(String imageName, String dataName, boolean flag) {
      archive = Engine.mainArchive;
      this.images = new Image[1];
      // fall back to the second archive when the image is not in the main one
      if (archive.findEntry(imageName) < 0)
        archive = Engine.extraArchive; 
      this.images[0] = Engine.loadImage(archive, imageName, null);
      // Data is read from the same archive the image came from.
      load(dataName, archive, flag);
    }
  
    public Sprite(String[] imageNames, String dataName) {
      try {
        this.images = new Image[imageNames.length];
        for (int n = 0; n < this.images.length; n++)
          this.images[n] = Image.createImage(imageNames[n]); 
        this.data = null;
        // An IOException here skips setData, so the fields keep their defaults and paint returns
        // early.
        this.data = Tradition.INSTANCE.game.readLevel(dataName);
        setData(this.data);
      } catch (IOException e) {
        e.printStackTrace();
      } 
    }
  
    public void load(String dataName, ResourceArchive resourceArchive, boolean flag) {
      try {
        this.data = null;
        // If this throws, data stays null and setData is skipped, so the fields from any earlier
        // load remain.
        this.data = Engine.loadLevelData(resourceArchive, dataName, flag);
        setData(this.data);
      } catch (Exception exception) {
        exception.printStackTrace();
      } 
    }
  
    /**
     * Frames must have at least one entry because bounds and hitbox sizes are copied from frame 0;
     * a null argument leaves every field unchanged.
     */
    public void setData(LevelData levelData) {
      if (levelData != null) {
        this.imageCount = levelData.imageCount;
        this.rectCounts = levelData.rectCounts;
        this.frameRects = levelData.rects;
        this.frameCount = levelData.frameCount;
        this.frames = levelData.frames;
        this.animationCount = levelData.animationCount;
        this.animations = levelData.animations;
        this.width = levelData.width;
        this.height = levelData.height;
        // Copied field by field so bounds stays its own Rect and later edits do not alter frame 0.
        this.bounds.x = this.frames[0].bodyBox.x;
        this.bounds.y = this.frames[0].bodyBox.y;
        this.bounds.width = this.frames[0].bodyBox.width;
        this.bounds.height = this.frames[0].bodyBox.height;
        this.originX = this.frames[0].bodyBox.width;
        this.originY = this.frames[0].bodyBox.height;
        // Hitbox sizes come from frame 0 only; later frames do not change these fields.
        this.hitboxWidth = this.frames[0].hitbox.width;
        this.hitboxHeight = this.frames[0].hitbox.height;
      } 
    }
  
    public void paint(Graphics graphics, int x, int y) {
      try {
        if (this.frame == null || this.images == null)
          return; 
        // Each part picks an image, a rect within it, an offset and a transform. The clip confines
        // drawing to that rect's size at the destination.
        for (int part = 0; part < this.frame.size; part++) {
          byte imageIndex = this.frame.partImages[part];
          short rectIndex = this.frame.partRects[part];
          // frameRects is indexed first by image, so rect indices count within each image.
          Rect rect = this.frameRects[imageIndex][rectIndex];
          graphics.setClip(x + this.frame.partX[part], y + this.frame.partY[part], rect.width, rect.height);
          GameUtils.drawRotatedRegion(graphics, this.images[imageIndex], rect.x, rect.y, rect.width, rect.height, this.frame.partTransforms[part], x + this.frame.partX[part], y + this.frame.partY[part]);
        } 
        // The debug overlay fills the hitbox only while the frame is active, but always outlines
        // the bodyBox.
        if (Engine.debug) {
          if (this.frame.active) {
            graphics.setColor(16711680);
            graphics.fillRect(x + this.frame.hitbox.x, y + this.frame.hitbox.y, this.frame.hitbox.width, this.frame.hitbox.height);
          } 
          graphics.setColor(15790320);
          graphics.drawRect(x + this.frame.bodyBox.x, y + this.frame.bodyBox.y, this.frame.bodyBox.width, this.frame.bodyBox.height);
        } 
      } catch (Exception exception) {
        exception.printStackTrace();
      } 
    }
    /**
     * Stays null until the first update that finds a sequence, so paint draws nothing before then.
     */
    public EntityBuffer frame;
    public void update() {
   
      setSequence(startSequence);
      if (this.sequence == null)
        return; 
      // When the index is parked at frameCount, this is skipped and the last frame stays shown.
      // With frameCount 4 and the index at 4, frame keeps frame 3's buffer.
      if (this.sequenceIndex < this.sequence.frameIndices.length) {
        this.currentFrame = this.sequence.frameIndices[this.sequenceIndex];
        this.frame = this.frames[this.currentFrame];
        this.sequenceLength = this.sequence.frameCount;
      } 
      this.tickCounter++;
      // With ticksPerFrame 3, the index advances on every third call.
      if (this.tickCounter % this.ticksPerFrame == 0) {
        this.sequenceIndex++;
        this.tickCounter = 0;
      } 
  
      if (this.sequenceIndex >= this.sequence.frameCount) {
        // With repeatsLeft 2 the sequence plays three times, then parks at frameCount and holds
        // there on later calls.
        if (this.repeatsLeft == -1) {
          // A value of -1 restarts without ever counting down.
          restart();
        } else {
          this.repeatsLeft--;
          if (this.repeatsLeft < 0) {
            this.repeatsLeft = 0;
            this.sequenceIndex = (byte) this.sequence.frameCount;
          } else {
            restart();
          } 
        } 
      } 
    }
  
    public void setSequence(int index) {
      if (this.animations == null)
        return; 
      if (index < 0 || index >= this.animations.length) {
          // An index outside the range falls back to animation 0. For example, 5 with three
          // animations plays animation 0.
          index = 0; 
      }
      this.sequence = this.animations[index];
    }
  
    public void restart() {
      // restartIndex is clamped to frameCount. Restarting at frameCount parks the sprite, so it
      // holds its last shown frame.
      if (this.restartIndex >= this.sequence.frameCount)
        this.restartIndex = (byte)this.sequence.frameCount; 
      this.sequenceIndex = this.restartIndex;
    }
  
    public void release() {
      // After release, setSequence returns early and sequence stays null, so update does nothing;
      // paint also returns because frame is null.
      this.data = null;
      this.frame = null;
      this.sequence = null;
      this.frameRects = null;
      this.frames = null;
      this.animations = null;
      this.images = null;
    }
}
