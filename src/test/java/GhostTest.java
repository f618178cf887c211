import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** Modes 2 and 3: a challenge run saved as a ghost is loaded and flown beside the player. */
public class GhostTest {
	@Test
	public void challengeRunIsReplayedInTheGhostRace() throws Exception {
		Phone.toMainMenu( 0 );
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 29 );
		Phone.key( Phone.DOWN );
		Phone.key( Phone.DOWN );
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 27 );
		Phone.play();
		Phone.ints( "angle" )[ 0 ] = 88000;
		Phone.launch();
		// a first flight is the best distance: its run is the ghost of slot 0
		final byte[] ghost = Screen.loadRecord( "ghost0" );
		assertEquals( 124, ghost.length );
		final DataInputStream in = new DataInputStream( new ByteArrayInputStream( ghost, 29 * 4, 8 ) );
		final int angle = in.readInt(), power = in.readInt();
		assertEquals( 88000, angle );

		Phone.quitToMainMenu();
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 29 );
		Phone.key( Phone.UP );
		Phone.key( Phone.FIRE );
		Phone.waitForPlay();
		assertEquals( 3, ( ( Integer ) Phone.get( GameCanvas.class, "gameMode" ) ).intValue() );
		// leaving the setup page loads the ghost of the chosen slot into the second car
		Phone.key( Phone.FIRE );
		assertEquals( angle, Phone.ints( "angle" )[ 1 ] );
		assertEquals( power, Phone.ints( "carSpeed" )[ 1 ] );
		assertTrue( ( ( Boolean ) Phone.get( GameCanvas.class, "ghostLoaded" ) ).booleanValue() );
		final int start = Phone.ints( "carX" )[ 1 ];
		Phone.key( Phone.FIRE );
		Phone.waitFor( "the ghost's flight", new Phone.Condition() {
			public boolean holds() throws Exception {
				return Phone.ints( "carX" )[ 1 ] != start;
			}
		} );
	}
}
