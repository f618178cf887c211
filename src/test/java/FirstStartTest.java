/*
 * Starts the game once for both tests and walks through the first start. With no "pplang" record,
 * the language menu (14) lists English and Deutsch. Deutsch is chosen, and the sound question (16)
 * is answered with the right soft key. The tests then check, on that one running game, the stored
 * choice, the German main menu and how keys map to actions.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** First start: language menu, a choice, main menu in that language; and the rules Screen adds. */
public class FirstStartTest {
	@BeforeClass
	public static void startGame() throws Exception {
		Phone.start();
		// Nothing is stored yet, so the language menu must come first.
		assertNull( Screen.loadRecord( "pplang" ) );
		Phone.waitForMenu( 14 );
		assertEquals( Arrays.asList( new String[] { "English", "Deutsch" } ), Arrays.asList( Phone.entries() ) );
		Phone.key( Phone.DOWN );
		assertEquals( 1, Phone.menu().getFocusIndex() );
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 16 );
		Phone.key( Phone.SOFT_RIGHT );
		Phone.waitForMenu( 17 );
	}

	@Test
	public void chosenLanguageIsStoredAndShown() throws Exception {
		// The stored byte is Deutsch's index in the language menu, 1.
		assertArrayEquals( new byte[] { 1 }, Screen.loadRecord( "pplang" ) );
		final String[] entries = Phone.entries();
		assertEquals( "Spielen", entries[ 0 ] );
		assertTrue( Arrays.asList( entries ).contains( "Hilfe" ) );
		Phone.key( Phone.DOWN );
		assertEquals( 1, Phone.menu().getFocusIndex() );
	}

	@Test
	public void keysBecomeTheGamesActions() throws Exception {
		Phone.hold( Phone.LEFT, true );
		// The emulator's LEFT code -3 is reported as action 3.
		assertTrue( Screen.isKeyDown( 3 ) );
		Phone.hold( Phone.LEFT, false );
		assertFalse( Screen.isKeyDown( 3 ) );
		// number key 2 is action 12, which the game pairs with up
		Phone.hold( '2', true );
		assertTrue( Screen.isKeyDown( 12 ) );
		Phone.hold( '2', false );
		Phone.hold( Phone.SOFT_LEFT, true );
		assertTrue( Screen.isKeyDown( 5 ) );
		Phone.hold( Phone.SOFT_LEFT, false );
	}
}
