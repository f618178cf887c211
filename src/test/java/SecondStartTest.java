import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A second start, with "pplang" stored, skips the language menu: the sound question (asked at every
 * start) leads to the main menu in the stored language.
 */
public class SecondStartTest {
	@Test
	public void storedLanguageSkipsTheLanguageMenu() throws Exception {
		Phone.start();
		// stored while the splash still runs, before the game reads it
		assertNull( Screen.listener );
		Screen.saveRecord( "pplang", new byte[] { 0 } );
		final long end = System.currentTimeMillis() + 20000;
		while ( Phone.menuId() != 16 ) {
			assertTrue( "reached the sound question", System.currentTimeMillis() < end );
			assertTrue( "no language menu", Phone.menuId() != 14 );
			Thread.sleep( 20 );
		}
		Thread.sleep( 300 );
		Phone.key( Phone.SOFT_RIGHT );
		Phone.waitForMenu( 17 );
		assertEquals( "Play", Phone.entries()[ 0 ] );
	}
}
