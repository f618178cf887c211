import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Test helper: starts the game's MIDlet in MicroEmulator's Headless phone inside the test JVM,
 * presses the phone's keys through the emulator's display and reads what the game shows.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static void start() {
		start( "game.jad" );
	}

	static void start( final String jad ) {
		org.microemu.app.Headless.main( new String[] { "--appclassloader", "system", "--device",
				"org/microemu/device/large/device.xml", "RMIDlet", "--propertiesjad", jad } );
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static org.microemu.MIDletAccess midlet() {
		return MIDletBridge.getMIDletAccess();
	}

	static void key( final int code ) throws InterruptedException {
		display().keyPressed( code );
		Thread.sleep( 60 );
		display().keyReleased( code );
		Thread.sleep( 250 );
	}

	/** Presses (down) or releases a key and gives the display's event thread time to deliver it. */
	static void hold( final int code, final boolean down ) throws InterruptedException {
		if ( down )
			display().keyPressed( code );
		else
			display().keyReleased( code );
		Thread.sleep( 100 );
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor( final String what, final Condition c ) throws Exception {
		final long end = System.currentTimeMillis() + 20000;
		while ( !c.holds() ) {
			if ( System.currentTimeMillis() > end )
				throw new AssertionError( "timed out waiting for " + what );
			Thread.sleep( 50 );
		}
	}

	static Object get( final Object o, final String name ) throws Exception {
		final Field f = ( o instanceof Class ? ( Class ) o : o.getClass() ).getDeclaredField( name );
		f.setAccessible( true );
		return f.get( o instanceof Class ? null : o );
	}

	static void set( final Object o, final String name, final Object value ) throws Exception {
		final Field f = ( o instanceof Class ? ( Class ) o : o.getClass() ).getDeclaredField( name );
		f.setAccessible( true );
		f.set( o instanceof Class ? null : o, value );
	}

	/** The open menu, or null. */
	static Menu menu() throws Exception {
		return Screen.listener == null ? null : ( Menu ) get( Screen.listener, "activeMenu" );
	}

	static int menuId() throws Exception {
		final Menu m = menu();
		return m == null ? -1 : m.id;
	}

	static void waitForMenu( final int id ) throws Exception {
		waitFor( "menu " + id, new Condition() {
			public boolean holds() throws Exception {
				return menuId() == id;
			}
		} );
		Thread.sleep( 300 );
	}

	static String[] entries() throws Exception {
		final Menu m = menu();
		final String[] s = new String[ m.getItemCount() ];
		for ( int i = 0; i < s.length; i++ )
			s[ i ] = m.getItem( i ).getText();
		return s;
	}

	static int[] ints( final String field ) throws Exception {
		return ( int[] ) get( GameCanvas.class, field );
	}

	static int screenState() throws Exception {
		return Screen.listener == null ? -1 : ( ( Integer ) get( Screen.listener, "screenState" ) ).intValue();
	}

	/** From a briefing menu, the left soft key starts play. */
	static void play() throws Exception {
		key( SOFT_LEFT );
		waitForPlay();
	}

	/** Waits for play with no menu open. */
	static void waitForPlay() throws Exception {
		waitFor( "play", new Condition() {
			public boolean holds() throws Exception {
				return screenState() == 4 && menu() == null;
			}
		} );
		Thread.sleep( 300 );
	}

	/** From the main menu to play on the first training level. */
	static void toTrainingPlay() throws Exception {
		key( FIRE );
		waitForMenu( 29 );
		key( FIRE );
		waitForMenu( 50 );
		key( FIRE );
		waitForMenu( 25 );
		play();
	}

	/** From play, the pause menu's last entry quits, confirmed, to the main menu. */
	static void quitToMainMenu() throws Exception {
		if ( menuId() != 24 ) {
			key( SOFT_LEFT );
			waitForMenu( 24 );
		}
		key( UP );
		key( FIRE );
		waitForMenu( 23 );
		key( SOFT_LEFT );
		waitForMenu( 17 );
	}

	/** Presses the key that ends the MIDlet and waits until the phone has destroyed it. */
	static void pressToExit( final int code ) throws Exception {
		final javax.microedition.midlet.MIDlet midlet = Screen.midlet;
		display().keyPressed( code );
		waitFor( "the MIDlet destroyed", new Condition() {
			public boolean holds() {
				return MIDletBridge.getMIDletContext( midlet ) == null;
			}
		} );
	}

	/**
	 * A start with "pplang" (English) and the given "ppgame" stored while the splash still runs,
	 * before the game reads them; then the sound question to the main menu.
	 */
	static void startWithProgress( final byte[] progress ) throws Exception {
		start();
		if ( Screen.listener != null )
			throw new AssertionError( "the splash is over before the records are stored" );
		Screen.saveRecord( "pplang", new byte[] { 0 } );
		Screen.saveRecord( "ppgame", progress );
		waitForMenu( 16 );
		key( SOFT_RIGHT );
		waitForMenu( 17 );
	}

	/** In play: leaves the setup page if it is open, launches and waits for the landing. */
	static void launch() throws Exception {
		if ( ( ( Integer ) get( GameCanvas.class, "activePage" ) ).intValue() == 0 )
			key( FIRE );
		key( FIRE );
		waitFor( "the landing", new Condition() {
			public boolean holds() throws Exception {
				return ints( "carStatus" )[ 0 ] == 2;
			}
		} );
	}

	/** First start: the language menu, a choice, sound off, the main menu. */
	static void toMainMenu( final int language ) throws Exception {
		toMainMenu( "game.jad", language );
	}

	static void toMainMenu( final String jad, final int language ) throws Exception {
		start( jad );
		waitForMenu( 14 );
		for ( int i = 0; i < language; i++ )
			key( DOWN );
		key( FIRE );
		waitForMenu( 16 );
		key( SOFT_RIGHT );
		waitForMenu( 17 );
	}
}
