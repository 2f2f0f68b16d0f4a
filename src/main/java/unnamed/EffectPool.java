package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class EffectPool {

  
    /**
     * Static, so every pool instance shares one list.
     */
    public static Vector items = new Vector();
    public EffectPool(){

    }
    public void paint(Graphics g, int type, Unit player){
      Bullet t = null;
      for(int i = 0; i < items.size(); i++){
            t = (Bullet)items.elementAt(i);          
          if(t.owner != player){
            continue;
          }
          if(t.team == type){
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
        MonsterActor enemy;
      // Expired bullets leave the list; kind 9 first spawns a monster at the bullet's position and
      // depth.
      if(t.lifetime <= 0L){
        switch(t.kind){
          case 9:
              enemy = new MonsterActor(t.owner, t.posX, t.posY, t.zOrder);
              Engine.groundEffects.addElement(enemy);
            break;
        }
        t.deactivate();
        items.removeElementAt(i);
      }
    }

    

    public void clear(){
      items.removeAllElements();
    }
}
