import static org.junit.Assert.*;

import org.junit.Test;

/** Pause during play: resume, the phone pausing the MIDlet, help from play, quit to the menu. */
public class PauseTest {
	@Test
	public void pauseResumeHelpAndQuit() throws Exception {
		Phone.toMainMenu( 0 );
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 29 );
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 50 );
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 25 );
		Phone.play();
		Phone.key( Phone.SOFT_LEFT );
		Phone.waitForMenu( 24 );
		Phone.key( Phone.FIRE );
		Phone.waitFor( "play again", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.menu() == null;
			}
		} );
		assertEquals( 4, Phone.screenState() );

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

		// quit, confirmed, to the main menu
		Phone.key( Phone.UP );
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 23 );
		Phone.key( Phone.SOFT_LEFT );
		Phone.waitForMenu( 17 );
		assertEquals( 3, Phone.screenState() );
	}
}
