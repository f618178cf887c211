import static org.junit.Assert.*;

import org.junit.Test;

/** The start: the splash canvas runs its frames and hands over to RMIDlet, which shows Screen. */
public class StartTest {
	@Test
	public void splashRunsThenScreenTakesOver() throws Exception {
		Phone.start();
		Phone.waitFor( "the splash", new Phone.Condition() {
			public boolean holds() {
				return Phone.display().getCurrent() instanceof GameCanvas;
			}
		} );
		assertNull( Screen.listener );
		Phone.waitFor( "the game's screen", new Phone.Condition() {
			public boolean holds() {
				return Phone.display().getCurrent() instanceof Screen;
			}
		} );
		// The splash ran all its frames (its run count is raised at the end) and continueStartup
		// made the game Screen's listener.
		assertEquals( 1, ( ( Integer ) Phone.get( GameCanvas.class, "bufferPosition" ) ).intValue() );
		assertTrue( ( ( Long ) Phone.get( GameCanvas.class, "keyOffset" ) ).longValue() >= 2048L );
		assertNotNull( Screen.listener );
		assertNotSame( Phone.display().getCurrent(), Screen.listener );
	}
}
