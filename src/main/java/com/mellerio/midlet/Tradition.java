/*
 * The MIDlet entry point: the constructor publishes itself as the static INSTANCE, builds the Game
 * and shows it on start, and exit shuts down through INSTANCE.
 */
package com.mellerio.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;

public class Tradition extends MIDlet {
   
	
	public Game game;
	public Display display;
	public static Tradition INSTANCE;
	public static String EXCEPTION = null;
	public int smmstaasd;
	
	public Tradition() {
		
		INSTANCE = this;
		game = new Game();
		display = Display.getDisplay(this);
			
	}
		
	protected void startApp() {        
		display.setCurrent(game);
	}

	public void pauseApp() {
		// Saves the running state in lastState and switches to state 39 before pausing, unless the
		// state is already 39 or 38.
		if (game != null && Game.state != 39 && Game.state != 38)
		{
			Game.lastState = Game.state;
			Game.state = 39;
			game.pause();
		}
	}

	protected void destroyApp(boolean unconditional) {
		
	}
	
	public void gotoURL(String url) {
		try {
			platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void exit() {
		INSTANCE.destroyApp(true);
		INSTANCE.notifyDestroyed();
		INSTANCE = null;
	}
}
