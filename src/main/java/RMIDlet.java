/*
 * The MIDlet, the program's start. startApp shows the splash canvas (GameCanvas(MIDlet)) and
 * starts its thread; when the splash has run its frames, GameCanvas.finishSplash() calls endSplash and
 * continueStartup, which checks GameCanvas.isExpired and hands the phone's display to Screen with a
 * new GameCanvas as the game.
 * pauseApp and a later startApp become the game's pause and resume phases.
 */
import javax.microedition.midlet.MIDlet;

public final class RMIDlet extends MIDlet {
	private GameCanvas splash;
	private boolean started;

	protected void startApp() {
		if (started) {
			// Back from pauseApp.
			Screen.resume();
			return;
		}
		started = true;
		splash = new GameCanvas(this);
		splash.startSplash();
	}

	protected void pauseApp() {
		Screen.pause();
	}

	protected void destroyApp(boolean unconditional) {
		Screen.stop();
	}

	/** The splash has run its frames: it is no longer needed. */
	public void endSplash() {
		splash = null;
	}

	/** Goes on with the start: Screen shows and drives the game from here on. */
	public void continueStartup() {
		if (GameCanvas.isExpired()) {
			notifyDestroyed();
			return;
		}
		Screen.start(this, new GameCanvas());
	}
}
