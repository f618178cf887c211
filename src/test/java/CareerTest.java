import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** Mode 1: difficulty, the tier list with its locked entries, play, and the "ppgame" progress. */
public class CareerTest {
	@Test
	public void difficultyTiersPlayAndProgressStored() throws Exception {
		Phone.toMainMenu( 0 );
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 29 );
		Phone.key( Phone.DOWN );
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 51 );
		// with no career saved, Normal and Hard carry the lock icon
		assertEquals( -1, Phone.menu().getItem( 0 ).getIcon() );
		assertEquals( 153, Phone.menu().getItem( 1 ).getIcon() );
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 18 );
		assertEquals( 27, Screen.loadRecord( "ppgame" ).length );
		assertEquals( 0, Screen.loadRecord( "ppgame" )[ 0 ] );
		// the first tier lists level 1; the later tiers are locked headers
		final Menu tiers = Phone.menu();
		assertEquals( "Level 1", Phone.entries()[ 1 ] );
		assertEquals( 1, tiers.getFocusIndex() );
		for ( int i = 2; i < tiers.getItemCount(); i++ ) {
			assertEquals( 153, tiers.getItem( i ).getIcon() );
			assertFalse( tiers.getItem( i ).hasSlot() );
		}
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 26 );
		Phone.play();
		Phone.launch();
		Phone.waitForMenu( 48 );
		final int distance = ( ( Integer ) Phone.get( GameCanvas.class, "flightDistance" ) ).intValue() >> 19;
		// a first flight is a best distance: stored in "ppgame" with its replay in "ghost0"
		final DataInputStream in = new DataInputStream( new ByteArrayInputStream( Screen.loadRecord( "ppgame" ) ) );
		assertEquals( 0, in.readByte() );
		assertEquals( 0, in.readByte() );
		assertEquals( distance, in.readInt() );
		assertEquals( 124, Screen.loadRecord( "ghost0" ).length );
		assertEquals( Screen.formatText( 36, new String[] { "1" } ), ( ( TextItem ) Phone.get( tiers, "title" ) ).text );
		assertEquals( Screen.getText( 77 ), Phone.entries()[ 0 ] );

		// the goal missed, the level is flown again; a flight that meets every goal opens level 2
		Phone.key( Phone.SOFT_LEFT );
		Phone.waitForPlay();
		Phone.set( GameCanvas.class, "distanceGoal", new Integer( 1 ) );
		Phone.launch();
		Phone.waitForMenu( 48 );
		assertEquals( Screen.getText( 76 ), Phone.entries()[ 0 ] );
		assertEquals( 1, Screen.loadRecord( "ppgame" )[ 0 ] );
		Phone.key( Phone.SOFT_LEFT );
		Phone.waitForMenu( 18 );
		assertEquals( "Level 2", Phone.entries()[ 2 ] );
		assertEquals( 2, Phone.menu().getFocusIndex() );

		// level 4 has a target point: its record is a segment of the full length
		Phone.set( GameCanvas.class, "unlockedLevel", new Byte( ( byte ) 3 ) );
		Phone.key( Phone.SOFT_RIGHT );
		Phone.waitForMenu( 29 );
		Phone.key( Phone.DOWN );
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 18 );
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 26 );
		final int[] r = Phone.ints( "markerSegments" );
		final double length = Math.hypot( r[ 3 ] - r[ 1 ], r[ 4 ] - r[ 2 ] );
		assertEquals( Phone.ints( "markerLengths" )[ ( r[ 0 ] - 40 ) / 4 ], length, length / 50 );
	}
}
