import static org.junit.Assert.*;

import org.junit.Test;

/** Pause during play: resume, the phone pausing the MIDlet, help from play, quit to the menu. */
public class PauseTest {
	@Test
	public void pauseResumeHelpAndQuit() throws Exception {
		Phone.toMainMenu( 0 );
		Phone.toTrainingPlay();
		Phone.key( Phone.SOFT_LEFT );
		Phone.waitForMenu( 24 );
		Phone.key( Phone.FIRE );
		Phone.waitForPlay();

		// the phone pauses the MIDlet: the pause menu is open when it comes back
		Phone.midlet().pauseApp();
		Phone.midlet().startApp();
		Phone.waitForMenu( 24 );

		// help from play, and back to the pause menu
		Phone.key( Phone.DOWN );
		Phone.key( Phone.DOWN );
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 22 );
		Phone.key( Phone.SOFT_RIGHT );
		Phone.waitForMenu( 24 );

		Phone.quitToMainMenu();
		assertEquals( 3, Phone.screenState() );
		// the level's music is released with the level
		assertFalse( ( ( boolean[] ) Phone.get( Screen.class, "resident" ) )[ Phone.ints( "musicIds" )[ 0 ] ] );
	}
}
