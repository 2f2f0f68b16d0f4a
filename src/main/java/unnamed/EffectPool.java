/*
 * Draws and advances bullets from a single static list, choosing those of one owner on one layer,
 * then removes the expired ones. Removing a kind 9 bullet also adds a MonsterActor at its position
 * to Engine.groundEffects.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class EffectPool {

  
    /**
     * Static, so every EffectPool and clear act on the same list.
     */
    public static Vector bullets = new Vector();
    public EffectPool(){

    }
    public void paint(Graphics g, int layer, Unit owner){
      Bullet t = null;
      for(int i = 0; i < bullets.size(); i++){
            t = (Bullet)bullets.elementAt(i);          
          // Owner is matched by reference, not by equality.
          if(t.owner != owner){
            continue;
          }
          if(t.layer == layer){
            // Drawing comes before update, so a bullet shows at its position from before this
            // tick's move.
            t.draw(g);
            t.update();
            process(t, i);
            // An expired bullet has left the list, and the next one stands at i.
            if(t.lifetime <= 0L){
              i--;
            }
          }
        }
    }
    public void process(Bullet t, int i){
        MonsterActor pickup;
      if(t.lifetime <= 0L){
        // Only kind 9 spawns something; every other kind is simply removed.
        switch(t.kind){
          case 9:
              pickup = new MonsterActor(t.owner, t.posX, t.posY, t.zOrder);
              Engine.groundEffects.addElement(pickup);
            break;
        }
        t.deactivate();
        // i must be t's current index; paint passes its loop index and steps back after this
        // removal.
        bullets.removeElementAt(i);
      }
    }

    

    public void clear(){
      bullets.removeAllElements();
    }
}
