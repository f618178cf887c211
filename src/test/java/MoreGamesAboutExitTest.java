import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** About with the descriptor's version, the more games list, a link, and exit. */
public class MoreGamesAboutExitTest {
	@Test
	public void aboutMoreGamesAndExit() throws Exception {
		Phone.toMainMenu( "src/test/resources/more-games.jad", 0 );

		// about: the version comes from the descriptor
		Phone.key( Phone.UP );
		Phone.key( Phone.UP );
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 21 );
		assertEquals( Screen.formatText( 38, new String[] { "2.5.1" } ), Phone.entries()[ 0 ] );
		Phone.key( Phone.SOFT_RIGHT );
		Phone.waitForMenu( 17 );

		// more games: the entry with only a link is dropped, the missing image left out
		Phone.key( Phone.DOWN );
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 41 );
		final Image[] images = ( Image[] ) Phone.get( GameCanvas.class, "images" );
		assertEquals( 2, images.length );
		assertNotNull( images[ 0 ] );
		assertNull( images[ 1 ] );
		assertEquals( Screen.getText( 104 ), Phone.entries()[ 0 ] );
		Phone.key( Phone.RIGHT );
		assertEquals( "An entry whose image is missing.", Phone.entries()[ 0 ] );
		Phone.key( Phone.RIGHT );
		assertEquals( Screen.getText( 104 ), Phone.entries()[ 0 ] );

		// the link: its page, then the phone opens it and the game ends
		Phone.key( Phone.SOFT_LEFT );
		Phone.waitForMenu( 42 );
		Phone.pressToExit( Phone.SOFT_LEFT );
	}
}
