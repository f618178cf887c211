/*
 * Builds menus with the attributes the game uses and checks the rules that Menu, MenuItem and
 * TextItem keep. Long labels wrap. Focus skips entries without a slot and scrolls into view. A
 * soft key sends the focused entry's slot. Everything runs on one game started at the main menu.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** The menu rules every screen rests on, through Menu, MenuItem and TextItem as the game builds them. */
public class MenuRulesTest {
	private static Object lock;

	@BeforeClass
	public static void startGame() throws Exception {
		Phone.toMainMenu( 0 );
		// Each test holds Screen's lock while it builds and drives a menu, so its calls into Menu
		// cannot interleave with other code synchronized on the same object.
		lock = Phone.get( Screen.class, "lock" );
	}

	private static Menu menu() {
		final Menu m = new Menu();
		// Attribute 46 is also the font whose height the wrap test measures.
		m.setItemAttr( 9, 46 );
		m.setMenuAttr( 13, 48 );
		return m;
	}

	private static int scrollOffset( final Menu m ) throws Exception {
		return ( ( Integer ) Phone.get( m, "scrollOffset" ) ).intValue();
	}

	private static boolean fitsInView( final Menu m, final int i ) throws Exception {
		// getDeclaredMethod with forced access reaches the method whatever its visibility.
		final Method f = Menu.class.getDeclaredMethod( "fitsInView", new Class[] { int.class } );
		f.setAccessible( true );
		return ( ( Boolean ) f.invoke( m, new Object[] { new Integer( i ) } ) ).booleanValue();
	}

	@Test
	public void longEntryWrapsWithinTheMenuAndGrows() throws Exception {
		synchronized ( lock ) {
			final Menu m = menu();
			// The last argument is the entry's slot. -1 makes an entry without a slot, which focus
			// skips.
			final MenuItem one = new MenuItem( "Play", -1, m, 1 );
			final MenuItem many = new MenuItem( Screen.getText( 37 ), -1, m, -1 );
			m.addItem( one );
			m.addItem( many );
			assertTrue( many.label.width <= m.getContentWidth() );
			assertTrue( many.label.height >= 3 * Screen.getFontHeight( 46 ) );
			assertTrue( many.getHeight() > one.getHeight() );
			assertEquals( Screen.getText( 37 ), many.getText() );
		}
	}

	@Test
	public void focusSkipsEntriesWithoutSlotAndScrollsIntoView() throws Exception {
		synchronized ( lock ) {
			final Menu m = menu();
			m.addItem( new MenuItem( "A", -1, m, 1 ) );
			m.addItem( new MenuItem( "header", -1, m, -1 ) );
			for ( int i = 0; i < 30; i++ )
				m.addItem( new MenuItem( "entry " + i, -1, m, 2 ) );
			assertEquals( 0, m.getFocusIndex() );
			// Key 2 moves focus down, from 0 past the header to 2. Key 1 moves it back to 0.
			m.handleKey( 2 );
			assertEquals( 2, m.getFocusIndex() );
			m.handleKey( 1 );
			assertEquals( 0, m.getFocusIndex() );
			assertEquals( 0, scrollOffset( m ) );
			// There are 32 entries, the last at index 31. One press reaches 2 and 29 more reach
			// 31, so the 31st press leaves focus at 31.
			for ( int i = 0; i < 31; i++ )
				m.handleKey( 2 );
			assertEquals( 31, m.getFocusIndex() );
			assertTrue( scrollOffset( m ) > 0 );
			assertTrue( fitsInView( m, 31 ) );
			assertFalse( fitsInView( m, 0 ) );
		}
	}

	@Test
	public void softKeyFollowingFocusSendsTheFocusedSlot() throws Exception {
		synchronized ( lock ) {
			final Menu m = menu();
			m.addItem( new MenuItem( "Records", -1, m, 10 ) );
			m.addItem( new MenuItem( "Help", -1, m, 22 ) );
			m.setSoftKey( 0, "OK", 0, -2, false );
			m.handleKey( 2 );
			// Key 5 is the left soft key's action, and it sends Help's slot 22.
			m.handleKey( 5 );
		}
		// slot 22 is the game's help screen
		Phone.waitForMenu( 22 );
	}
}
