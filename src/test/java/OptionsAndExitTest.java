import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** Options: sound on and off, another language at once, the career reset; then exit. */
public class OptionsAndExitTest {
	@Test
	public void soundLanguageAndReset() throws Exception {
		final byte[] progress = new byte[ 27 ];
		progress[ 0 ] = 3;
		Phone.startWithProgress( progress );
		for ( int i = 0; i < 3; i++ )
			Phone.key( Phone.DOWN );
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 19 );
		assertEquals( Arrays.asList( new String[] { "Reset career", "Sound: Off", "Language" } ), Arrays.asList( Phone.entries() ) );

		// sound: the entry's label follows the setting
		Phone.key( Phone.DOWN );
		Phone.key( Phone.FIRE );
		Thread.sleep( 300 );
		assertTrue( Screen.isSoundOn() );
		assertEquals( "Sound: On", Phone.entries()[ 1 ] );
		Phone.key( Phone.FIRE );
		Thread.sleep( 300 );
		assertFalse( Screen.isSoundOn() );
		assertEquals( "Sound: Off", Phone.entries()[ 1 ] );

		// reset: confirmed, the saved difficulty is cleared and "ppgame" written again
		Phone.key( Phone.UP );
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 20 );
		Phone.key( Phone.SOFT_LEFT );
		Phone.waitForMenu( 19 );
		assertEquals( -1, Screen.loadRecord( "ppgame" )[ 0 ] );
		assertEquals( 2, Phone.entries().length );

		// language: German at once, and stored
		Phone.key( Phone.DOWN );
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 15 );
		Phone.key( Phone.DOWN );
		Phone.key( Phone.FIRE );
		Phone.waitFor( "the options in German", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.menuId() == 19 && "Sprache".equals( Phone.entries()[ 1 ] );
			}
		} );
		assertArrayEquals( new byte[] { 1 }, Screen.loadRecord( "pplang" ) );

		// exit, confirmed: the MIDlet ends
		Phone.key( Phone.SOFT_RIGHT );
		Phone.waitForMenu( 17 );
		Phone.key( Phone.UP );
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 23 );
		Phone.pressToExit( Phone.SOFT_LEFT );
	}
}
