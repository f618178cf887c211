import static org.junit.Assert.*;

import org.junit.Test;

/** Mode 0: the level list, a level's start page, aim, launch, flight, results and the next level. */
public class TrainingTest {
	@Test
	public void aimLaunchResultsAndNextLevel() throws Exception {
		Phone.toMainMenu( 0 );
		Phone.toTrainingPlay();
		final int[] angle = Phone.ints( "angle" ), power = Phone.ints( "carSpeed" );
		final int a = angle[ 0 ], p = power[ 0 ];
		Phone.key( Phone.UP );
		assertEquals( ( a - 80 + 92160 ) % 92160, angle[ 0 ] );
		Phone.key( Phone.RIGHT );
		assertEquals( p + 80, power[ 0 ] );

		// the aim stays within its window: up stops at 69120, down at 23040, power at 10240..17920
		angle[ 0 ] = 69150;
		Phone.key( Phone.UP );
		assertEquals( 69120, angle[ 0 ] );
		angle[ 0 ] = 23000;
		Phone.key( Phone.DOWN );
		assertEquals( 23040, angle[ 0 ] );
		Phone.key( Phone.UP );
		assertEquals( 22960, angle[ 0 ] );
		power[ 0 ] = 10300;
		Phone.key( Phone.LEFT );
		assertEquals( 10240, power[ 0 ] );

		angle[ 0 ] = 88000;
		Phone.launch();
		Phone.waitForMenu( 48 );
		final int distance = ( ( Integer ) Phone.get( GameCanvas.class, "flightDistance" ) ).intValue() >> 19;
		assertTrue( distance > 0 );
		assertEquals( " " + distance, Phone.entries()[ 0 ] );
		// continue: the next level of the list
		Phone.key( Phone.SOFT_RIGHT );
		Phone.waitForMenu( 50 );
		assertEquals( 1, Phone.menu().getFocusIndex() );
	}
}
