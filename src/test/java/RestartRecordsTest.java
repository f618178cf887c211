import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** A start with saved progress: the career goes on, and the records menu shows what was stored. */
public class RestartRecordsTest {
	@BeforeClass
	public static void startWithProgress() throws Exception {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream( bytes );
		out.writeByte( 26 ); // reached: second level of Normal
		out.writeByte( 1 ); // Normal is open
		out.writeInt( 150 );
		out.writeInt( 60 );
		out.writeInt( 30 );
		out.writeInt( 1234 );
		for ( int i = 0; i < 9; i++ )
			out.writeByte( i == 3 ? 127 : 0 );
		Phone.startWithProgress( bytes.toByteArray() );
	}

	@Test
	public void careerGoesOnFromTheSavedProgress() throws Exception {
		Phone.waitForMenu( 17 );
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 29 );
		assertTrue( Arrays.asList( Phone.entries() ).contains( Screen.getText( 41 ) ) );
		Phone.key( Phone.DOWN );
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 18 );
		// the Normal tier, its first group open up to the level reached
		assertEquals( Arrays.asList( new String[] { "Levels 1-5", "Level 1", "Level 2", "Levels 6-10" } ),
				Arrays.asList( Phone.entries() ).subList( 0, 4 ) );
		assertEquals( 2, Phone.menu().getFocusIndex() );
		Phone.key( Phone.SOFT_RIGHT );
		Phone.waitForMenu( 29 );
		// a new career on a saved one asks first
		Phone.key( Phone.DOWN );
		Phone.key( Phone.DOWN );
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 51 );
		assertEquals( -1, Phone.menu().getItem( 1 ).getIcon() );
		assertEquals( 153, Phone.menu().getItem( 2 ).getIcon() );
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 20 );
		Phone.key( Phone.SOFT_RIGHT );
		Phone.waitForMenu( 29 );
	}

	@Test
	public void recordsShowBestsAndTheAchievementCarousel() throws Exception {
		Phone.waitForMenu( 17 );
		Phone.key( Phone.DOWN );
		Phone.key( Phone.DOWN );
		Phone.key( Phone.FIRE );
		Phone.waitForMenu( 10 );
		final String[] e = Phone.entries();
		assertEquals( Arrays.asList( new String[] { " 150", " 60", " 30", Screen.formatText( 78, new String[] { "1234" } ) } ),
				Arrays.asList( e ).subList( 0, 4 ) );
		assertEquals( "1 " + Screen.getText( 90 ), e[ 5 ] );
		for ( int i = 0; i < 3; i++ )
			Phone.key( Phone.RIGHT );
		// the fourth achievement is unlocked: its own name
		assertEquals( "4 " + Screen.getText( 85 ), Phone.entries()[ 5 ] );
		Phone.key( Phone.LEFT );
		assertEquals( "3 " + Screen.getText( 90 ), Phone.entries()[ 5 ] );
		// left from the first achievement wraps to the last
		Phone.key( Phone.LEFT );
		Phone.key( Phone.LEFT );
		Phone.key( Phone.LEFT );
		assertEquals( 8, ( ( Byte ) Phone.get( GameCanvas.class, "achievementIndex" ) ).byteValue() );
		Phone.key( Phone.SOFT_RIGHT );
		Phone.waitForMenu( 17 );
	}
}
