import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game's framework: one full-screen canvas and static members. It runs the frame loop that
 * drives the GameCanvas in listener (phases, the setState/dispatchStep machine, update, paint,
 * keys), paints the soft-key bar, and serves frames (blank placeholders from a size table),
 * MIDP fonts, the texts and languages of packs 32/33, music and effect players, and records.
 */
public final class Screen extends Canvas implements Runnable {

	/** Real screen size; read here because GameCanvas's static initializer divides by it. */
	public static int width, height;

	/** Milliseconds of the last frame (1..250), set before update is called. */
	public static int animStep = 40;

	public static MIDlet midlet;

	/** The running game. */
	public static GameCanvas listener;

	/** Build switch for sound effects. */
	public static final boolean soundEnabled = true;

	// ---- loop state ------------------------------------------------------------------------

	/** Game callbacks and paint run under this lock, so they never overlap. */
	private static final Object lock = new Object();
	private static volatile boolean running, paused;
	private static boolean startPending;
	/** Bit 1 << n set = onPhase(n) pending (2 size change / resume, 3 pause). */
	private static int phases;
	/** Running state and its next step index, -1 = none; nextState is the queued one. */
	private static int state = -1, stepIndex, nextState = -1;
	/** paintFrame pass of the frame being painted: 1 game, 2 loading, 0 nothing yet. */
	private static int pass;
	/** Display mode set by the game (2 after a menu is built or closed). */
	private static int mode;
	private static Graphics gfx;

	// ---- input -----------------------------------------------------------------------------

	private static final boolean[] held = new boolean[ 25 ];
	private static final int[] presses = new int[ 16 ];
	private static int pressHead, pressCount;

	// ---- soft keys -------------------------------------------------------------------------

	private static final String[] keyLabels = new String[ 2 ];
	private static final int[] keyKinds = new int[ 2 ];

	// ---- packs, texts, sounds --------------------------------------------------------------

	private static final boolean[] resident = new boolean[ 64 ];
	/** Pack loads requested but not yet served; the loop serves them before the next step. */
	private static final Vector pendingLoads = new Vector();
	private static String[][] languages;
	private static int languageRows = -1;
	private static int language;
	private static Hashtable texts;
	private static final Player[] music = new Player[ 64 ];
	private static final Hashtable effects = new Hashtable();
	private static boolean soundOn;

	// ---- fonts -----------------------------------------------------------------------------

	private static final Font[] fonts = {
		Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM ),
		Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM ),
		Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE ) };
	private static int font = 46, fontStyle = 1;
	private static final int[] colorSlots = { 0xffffff, 0 };

	// ---- frames ----------------------------------------------------------------------------

	/**
	 * Placeholder frames, rows of { first id, last id, width, height, hotspot x, hotspot y };
	 * the first row holding an id wins, any other id is 16x16 with its hotspot in the middle.
	 */
	private static final int[] FRAMES = {
		0, 1, 8, 12, 0, 0,          // row arrows
		6, 11, 40, 48, 20, 48,      // scenery, standing on the ground line
		12, 22, 176, 48, 0, 48,     // layer strips laid side by side (20 every 176 px)
		26, 34, 40, 48, 20, 48,
		39, 40, 18, 9, 0, 0,        // menu border: top/bottom edges every 18 px
		41, 41, 9, 25, 0, 0,        // side edge every 25 px
		48, 48, 128, 96, 0, 0,      // splash picture
		49, 52, 16, 16, 0, 0,       // border corners
		53, 64, 24, 24, 12, 12,     // ring markers
		65, 67, 64, 40, 0, 0,       // option pictures
		81, 81, 18, 18, 0, 0,       // settings row icons (81, 102, 283, 397)
		87, 90, 24, 24, 12, 12,
		102, 102, 18, 18, 0, 0,
		103, 103, 6, 14, 3, 7,      // slider knob
		105, 106, 64, 62, 32, 31,   // gauge, filled from the bottom up to 62 px
		107, 140, 12, 12, 6, 6,     // rotated needles/arrows
		141, 141, 59, 16, 0, 0,     // stat row background
		147, 147, 8, 10, 0, 0,
		148, 148, 10, 10, 0, 0,
		149, 149, 35, 21, 0, 0,
		151, 151, 31, 31, 0, 0,     // compass
		153, 153, 12, 14, 0, 0,     // lock
		154, 154, 11, 11, 0, 0,     // soft-key glyphs: widths as GameCanvas.softKeyWidth
		155, 155, 14, 11, 0, 0,
		166, 166, 140, 56, 70, 0,   // main-menu logo
		167, 167, 7, 6, 0, 0,
		168, 169, 8, 16, 4, 8,      // carousel arrows
		170, 170, 7, 6, 0, 0,
		171, 171, 32, 32, 0, 0,     // background tile
		172, 172, 128, 64, 0, 0,    // splash picture
		207, 218, 24, 24, 12, 12,   // hazard markers
		219, 282, 32, 32, 16, 16,   // rival car, 64 rotations
		283, 283, 18, 18, 0, 0,
		284, 347, 32, 32, 16, 16,   // player car, 64 rotations
		348, 367, 9, 9, 0, 0,       // panel tiles
		368, 370, 5, 10, 0, 0,      // slider, track tiled every 5 px
		371, 371, 160, 80, 80, 40,  // title, drawn at the screen centre
		372, 375, 120, 24, 60, -44, // variant logos, under the title
		376, 377, 31, 6, 0, 0,      // play-menu border strips every 31 px
		378, 387, 32, 32, 16, 16,   // achievement icons
		388, 389, 44, 44, 22, 22,   // carousel slots, 46 px apart
		396, 396, 40, 48, 20, 48,
		397, 397, 18, 18, 0, 0,
		398, 400, 20, 20, 10, 10,   // option choices
		401, 401, 24, 24, 12, 12,   // choice marker
		403, 423, 40, 48, 20, 48,   // scenery
		425, 425, 176, 32, 88, 16,  // sky bands (425, 430, 442, 466, 468, 579)
		430, 430, 176, 32, 88, 16,
		442, 442, 176, 32, 88, 16,
		444, 444, 18, 18, 0, 0,     // fade tile, every 18 px
		466, 466, 176, 32, 88, 16,
		468, 468, 176, 32, 88, 64,  // its band ends below the one of 466 (scene 3 stacks them)
		538, 578, 48, 48, 24, 40,   // launch poses
		579, 579, 176, 32, 88, 16 };

	/** Anims as { anim id, frame count }: anim N with k frames is frames N+1..N+k. */
	private static final int[] ANIMS = { 427, 2, 432, 4, 437, 4, 470, 3, 474, 7, 482, 4, 487, 10,
		498, 8, 507, 8, 516, 8, 525, 4, 530, 5, 538, 4, 543, 5, 549, 7, 557, 7, 565, 4, 570, 3,
		574, 4 };

	/** Blank images by size and fade level, shared by all frames of that size. */
	private static final Hashtable images = new Hashtable();

	private static final Screen canvas;

	static {
		canvas = new Screen();
		canvas.setFullScreenMode( true );
		width = canvas.getWidth();
		height = canvas.getHeight();
	}

	private Screen() {
	}

	// ---- start, pause, resume, exit --------------------------------------------------------

	/**
	 * Shows the canvas and starts the frame loop, which first calls game.onPhase(1). Called once
	 * by RMIDlet.continueStartup.
	 */
	public static void start( final MIDlet m, final GameCanvas game ) {
		if ( running )
			return;
		midlet = m;
		listener = game;
		startPending = true;
		running = true;
		Display.getDisplay( m ).setCurrent( canvas );
		new Thread( canvas ).start();
	}

	/** Pause (pauseApp, hideNotify): the loop calls onPhase(3) and then stands still. */
	public static void pause() {
		if ( running && !paused ) {
			paused = true;
			post( 3 );
		}
	}

	/** Resume after a pause (startApp again, showNotify): onPhase(2), then the loop goes on. */
	public static void resume() {
		if ( running && paused ) {
			paused = false;
			post( 2 );
		}
	}

	/** Stops the frame loop and all sound (RMIDlet.destroyApp). */
	public static void stop() {
		running = false;
		stopSounds();
	}

	/** Ends the MIDlet: destroyApp(true), which stops the loop and the sounds, then notifyDestroyed. */
	public static void exitApp() {
		if ( !running )
			return;
		( (RMIDlet) midlet ).destroyApp( true );
		midlet.notifyDestroyed();
	}

	private static synchronized void post( final int phase ) {
		phases |= 1 << phase;
	}

	private static synchronized int takePhases() {
		final int p = phases;
		phases = 0;
		return p;
	}

	protected void hideNotify() {
		pause();
	}

	protected void showNotify() {
		resume();
	}

	protected void sizeChanged( final int w, final int h ) {
		width = w;
		height = h;
		if ( listener != null )
			post( 2 );
	}

	// ---- frame loop ------------------------------------------------------------------------

	public void run() {
		long last = System.currentTimeMillis();
		while ( running ) {
			final long now = System.currentTimeMillis();
			final int dt = (int) ( now - last );
			last = now;
			animStep = dt < 1 ? 1 : dt > 250 ? 250 : dt;
			try {
				if ( step() ) {
					repaint();
					serviceRepaints();
				}
			} catch ( Throwable t ) {
				t.printStackTrace();
			}
			final long spent = System.currentTimeMillis() - now;
			try {
				Thread.sleep( spent < 39 ? 40 - spent : 1 );
			} catch ( InterruptedException e ) {
			}
		}
	}

	/**
	 * One frame of game work: pending phases, pack loads, then one step of a running (or the
	 * queued) state, else the queued key presses and update. Returns whether to paint.
	 */
	private static boolean step() {
		synchronized ( lock ) {
			final int p = takePhases();
			if ( startPending ) {
				startPending = false;
				listener.onPhase( 1 );
			}
			if ( ( p & 8 ) != 0 )
				listener.onPhase( 3 );
			if ( ( p & 4 ) != 0 )
				listener.onPhase( 2 );
			if ( paused || !running )
				return false;
			while ( pendingLoads.size() > 0 ) {
				final int pack = ( (Integer) pendingLoads.elementAt( 0 ) ).intValue();
				pendingLoads.removeElementAt( 0 );
				load( pack );
			}
			if ( state < 0 && nextState >= 0 ) {
				state = nextState;
				nextState = -1;
				stepIndex = 0;
			}
			if ( state >= 0 ) {
				final int r = listener.dispatchStep( state, stepIndex );
				if ( r == 0 )
					state = -1;
				else
					stepIndex = r;
				pass = 2;
			} else {
				int a;
				while ( nextState < 0 && ( a = takePress() ) != 0 )
					listener.handleAction( a );
				listener.update( animStep );
				pass = 1;
			}
			return true;
		}
	}

	/** Queues state s; it starts at step 0 once the running state (if any) has finished. */
	public static void setState( final int s ) {
		nextState = s;
	}

	/**
	 * Drops the closed menu's commands: the soft-key labels and the key presses not yet
	 * delivered. A queued state stays (state 3/4 calls this right after setState(1)).
	 */
	public static void resetCommands() {
		clearSoftkeys();
		synchronized ( Screen.class ) {
			pressCount = 0;
		}
	}

	public static void setMode( final int m ) {
		mode = m;
	}

	/** Asks for a full repaint of the canvas. */
	public static void repaintAll() {
		canvas.repaint();
	}

	// ---- painting --------------------------------------------------------------------------

	protected void paint( final Graphics g ) {
		synchronized ( lock ) {
			gfx = g;
			g.setClip( 0, 0, width, height );
			// The art is blank placeholders, so every frame starts from the plain background
			// colour of the game's loading screen.
			g.setColor( 0xF6E8BF );
			g.fillRect( 0, 0, width, height );
			if ( listener == null || pass == 0 )
				return;
			if ( width > height ) {
				// Landscape is not supported.
				GameCanvas.drawFlipMessage( g );
				return;
			}
			listener.paintFrame( animStep, pass );
			g.translate( -g.getTranslateX(), -g.getTranslateY() );
			g.setClip( 0, 0, width, height );
			// Soft keys in the bottom bar: left key at its left end, right key at its right end.
			final int y = height - ( getBarHeight() >> 1 );
			for ( int i = 0; i < 2; i++ ) {
				if ( keyLabels[ i ] != null || keyKinds[ i ] > 0 )
					GameCanvas.drawSoftKeyLabel( keyLabels[ i ], keyKinds[ i ], i == 0 ? 2 : width - 2, y, i == 0 ? 6 : 10 );
			}
		}
	}

	/** The Graphics of the frame being painted; every draw member draws on it. */
	public static Graphics getGraphics() {
		return gfx;
	}

	/**
	 * Soft-key bar position: 1 top, 2 bottom, 3 left, 4 right. The phone's soft keys are below
	 * the screen, so the bar is at the bottom.
	 */
	public static int getBarPosition() {
		return 2;
	}

	/** Height of the soft-key bar. */
	public static int getBarHeight() {
		return GameCanvas.softKeyHeight();
	}

	/** Width the soft-key bar would take at a side of the screen. */
	public static int getSideBarWidth() {
		return GameCanvas.softKeyWidth();
	}

	/** Writes x, y, w, h cut to the current clip into out. */
	public static void computeBounds( int x, int y, int w, int h, final int[] out ) {
		if ( gfx != null ) {
			final int cx = gfx.getClipX(), cy = gfx.getClipY();
			final int x2 = Math.min( x + w, cx + gfx.getClipWidth() ), y2 = Math.min( y + h, cy + gfx.getClipHeight() );
			x = Math.max( x, cx );
			y = Math.max( y, cy );
			w = Math.max( 0, x2 - x );
			h = Math.max( 0, y2 - y );
		}
		out[ 0 ] = x;
		out[ 1 ] = y;
		out[ 2 ] = w;
		out[ 3 ] = h;
	}

	// ---- frames ----------------------------------------------------------------------------

	/** k: 0 width, 1 height, 2 hotspot x, 3 hotspot y. */
	public static int getIconMetric( final int id, final int k ) {
		if ( k < 0 || k > 3 )
			return 0;
		for ( int r = 0; r < FRAMES.length; r += 6 ) {
			if ( id >= FRAMES[ r ] && id <= FRAMES[ r + 1 ] )
				return FRAMES[ r + 2 + k ];
		}
		return k < 2 ? 16 : 8;
	}

	/** Draws frame id with its hotspot at x, y. */
	public static void drawIcon( final int x, final int y, final int id ) {
		drawFrameFaded( x, y, id, 0 );
	}

	/** Draws frame id with its box placed by a Graphics anchor at x, y. */
	public static void drawIcon( int x, int y, final int anchor, final int id ) {
		final int w = getIconMetric( id, 0 ), h = getIconMetric( id, 1 );
		if ( ( anchor & Graphics.HCENTER ) != 0 )
			x -= w >> 1;
		else if ( ( anchor & Graphics.RIGHT ) != 0 )
			x -= w;
		if ( ( anchor & Graphics.VCENTER ) != 0 )
			y -= h >> 1;
		else if ( ( anchor & Graphics.BOTTOM ) != 0 )
			y -= h;
		if ( gfx != null )
			gfx.drawImage( image( w, h, 0 ), x, y, Graphics.TOP | Graphics.LEFT );
	}

	/** Draws frame i of anim with its hotspot at x, y. */
	public static void drawAnim( final int x, final int y, final int anim, final int i ) {
		drawIcon( x, y, getFrame( anim, i ) );
	}

	/** Draws frame id at its hotspot, level tenths faded (0 clear .. 10 nearly black). */
	public static void drawFrameFaded( final int x, final int y, final int id, int level ) {
		level = level < 0 ? 0 : level > 10 ? 10 : level;
		if ( gfx != null )
			gfx.drawImage( image( getIconMetric( id, 0 ), getIconMetric( id, 1 ), level ), x - getIconMetric( id, 2 ),
					y - getIconMetric( id, 3 ), Graphics.TOP | Graphics.LEFT );
	}

	/** Index of anim in ANIMS, -1 if it is a plain frame. */
	private static int animRow( final int anim ) {
		for ( int r = 0; r < ANIMS.length; r += 2 ) {
			if ( ANIMS[ r ] == anim )
				return r;
		}
		return -1;
	}

	/** Number of frames of anim; a plain frame is an anim of one frame, itself. */
	public static int getFrameCount( final int anim ) {
		final int r = animRow( anim );
		return r < 0 ? 1 : ANIMS[ r + 1 ];
	}

	/** Frame id of frame i (clamped to the anim) of anim. */
	public static int getFrame( final int anim, int i ) {
		final int r = animRow( anim );
		if ( r < 0 )
			return anim;
		i = i < 0 ? 0 : i >= ANIMS[ r + 1 ] ? ANIMS[ r + 1 ] - 1 : i;
		return anim + 1 + i;
	}

	/** Hotspot of part k of frame, packed (ox << 16) | (oy & 0xffff); frames have one part, 0. */
	public static int getFrameOffset( final int frame, final int k ) {
		return k != 0 ? 0 : getIconMetric( frame, 2 ) << 16 | getIconMetric( frame, 3 ) & 0xffff;
	}

	/** A blank w x h image, black at alpha level * 25 (0 = fully transparent). */
	private static Image image( final int w, final int h, final int level ) {
		final Integer key = new Integer( ( level << 24 ) | ( h << 12 ) | w );
		Image img = (Image) images.get( key );
		if ( img == null ) {
			final int[] argb = new int[ w * h ];
			for ( int i = 0; i < argb.length; i++ )
				argb[ i ] = ( level * 25 ) << 24;
			img = Image.createRGBImage( argb, w, h, true );
			images.put( key, img );
		}
		return img;
	}

	// ---- fonts and text drawing ------------------------------------------------------------

	private static Font fontOf( final int id ) {
		return fonts[ id == 47 ? 1 : id == 48 ? 2 : 0 ];
	}

	/**
	 * Selects font id (46 plain, 47 bold, 48 bold large) and style: bit 1 fill in colour slot 0,
	 * bit 2 outline in slot 1. The slots go back to white fill, black outline.
	 */
	public static void selectFont( final int id, final int style ) {
		font = id;
		fontStyle = style;
		colorSlots[ 0 ] = 0xffffff;
		colorSlots[ 1 ] = 0;
	}

	public static void setColorSlot( final int slot, final int rgb ) {
		if ( slot == 0 || slot == 1 )
			colorSlots[ slot ] = rgb;
	}

	public static int getFont() {
		return font;
	}

	public static int getDefaultFont() {
		return 46;
	}

	public static int getFontHeight( final int id ) {
		return fontOf( id ).getHeight();
	}

	public static int stringWidth( final int id, final String s, final int off, final int len ) {
		return fontOf( id ).substringWidth( s, off, len );
	}

	/** Draws s[off, off + len) in the selected font and style; anchors may hold VCENTER. */
	public static void drawString( final String s, final int off, int len, int x, int y, final int anchor ) {
		if ( gfx == null || s == null )
			return;
		len = Math.min( len, s.length() - off );
		if ( len <= 0 )
			return;
		final Font f = fontOf( font );
		if ( ( anchor & Graphics.HCENTER ) != 0 )
			x -= f.substringWidth( s, off, len ) >> 1;
		else if ( ( anchor & Graphics.RIGHT ) != 0 )
			x -= f.substringWidth( s, off, len );
		if ( ( anchor & Graphics.VCENTER ) != 0 )
			y -= f.getHeight() >> 1;
		else if ( ( anchor & Graphics.BOTTOM ) != 0 )
			y -= f.getHeight();
		else if ( ( anchor & Graphics.BASELINE ) != 0 )
			y -= f.getBaselinePosition();
		final int color = gfx.getColor();
		gfx.setFont( f );
		if ( ( fontStyle & 2 ) != 0 ) {
			gfx.setColor( colorSlots[ 1 ] );
			gfx.drawSubstring( s, off, len, x, y - 1, Graphics.TOP | Graphics.LEFT );
			gfx.drawSubstring( s, off, len, x - 1, y, Graphics.TOP | Graphics.LEFT );
			gfx.drawSubstring( s, off, len, x + 1, y, Graphics.TOP | Graphics.LEFT );
			gfx.drawSubstring( s, off, len, x, y + 1, Graphics.TOP | Graphics.LEFT );
		}
		if ( ( fontStyle & 1 ) != 0 || ( fontStyle & 2 ) == 0 ) {
			gfx.setColor( colorSlots[ 0 ] );
			gfx.drawSubstring( s, off, len, x, y, Graphics.TOP | Graphics.LEFT );
		}
		gfx.setColor( color );
	}

	// ---- texts and languages ---------------------------------------------------------------

	/** Text id of the current language (pack 33), "" if missing or not loaded. */
	public static String getText( final int id ) {
		final Object s = texts == null ? null : texts.get( new Integer( id ) );
		return s == null ? "" : (String) s;
	}

	/** Text id with %0, %1 ... replaced by args. */
	public static String formatText( final int id, final String[] args ) {
		final String t = getText( id );
		final StringBuffer sb = new StringBuffer();
		for ( int i = 0; i < t.length(); i++ ) {
			final char c = t.charAt( i );
			final int n = i + 1 < t.length() ? t.charAt( i + 1 ) - '0' : -1;
			if ( c == '%' && n >= 0 && n <= 9 ) {
				if ( args != null && n < args.length && args[ n ] != null )
					sb.append( args[ n ] );
				i++;
			} else {
				sb.append( c );
			}
		}
		return sb.toString();
	}

	/** Whether pack is resident: loaded and not released. */
	public static boolean isAvailable( final int pack ) {
		return pack >= 0 && pack < resident.length && resident[ pack ];
	}

	/** Language rows { name, locale prefix, OK label, title }, null while pack 32 is not loaded. */
	public static String[][] getLanguages() {
		return languages;
	}

	public static int getLanguage() {
		return language;
	}

	/** Sets the language index; its texts come with the next load of pack 33. */
	public static void setLanguage( final int i ) {
		language = i;
	}

	/** Number of languages, also before pack 32 is loaded (state 0 checks the saved one). */
	public static int languageCount() {
		if ( languages != null )
			return languages.length;
		if ( languageRows < 0 )
			languageRows = readLanguages().length;
		return languageRows;
	}

	/** Index into the game's five logo variants (variantPackIds, variantIconIds): the language's row. */
	public static int getVariant() {
		return language % 5;
	}

	private static String[][] readLanguages() {
		final Vector lines = readLines( "/lang.txt" );
		final String[][] rows = new String[ lines.size() ][];
		for ( int r = 0; r < rows.length; r++ ) {
			final String line = (String) lines.elementAt( r );
			rows[ r ] = new String[ 4 ];
			int from = 0;
			for ( int c = 0; c < 4; c++ ) {
				int to = line.indexOf( '|', from );
				if ( to < 0 || c == 3 )
					to = line.length();
				rows[ r ][ c ] = from < to ? line.substring( from, to ) : "";
				from = Math.min( to + 1, line.length() );
			}
		}
		return rows;
	}

	/** Reads /text<lang>.txt: lines id=text, a backslash-n is a line break. */
	private static Hashtable readTexts( final int lang ) {
		Vector lines = readLines( "/text" + lang + ".txt" );
		if ( lines.size() == 0 )
			lines = readLines( "/text0.txt" );
		final Hashtable t = new Hashtable();
		for ( int i = 0; i < lines.size(); i++ ) {
			final String line = (String) lines.elementAt( i );
			final int eq = line.indexOf( '=' );
			try {
				final StringBuffer sb = new StringBuffer();
				for ( int k = eq + 1; k < line.length(); k++ ) {
					if ( line.charAt( k ) == '\\' && k + 1 < line.length() && line.charAt( k + 1 ) == 'n' ) {
						sb.append( '\n' );
						k++;
					} else {
						sb.append( line.charAt( k ) );
					}
				}
				t.put( new Integer( Integer.parseInt( line.substring( 0, eq ).trim() ) ), sb.toString() );
			} catch ( Exception e ) {
				// not an id=text line
			}
		}
		return t;
	}

	/** The non-empty lines of a UTF-8 resource, none if it is missing. */
	private static Vector readLines( final String name ) {
		final Vector lines = new Vector();
		String s = "";
		try {
			final InputStream in = Screen.class.getResourceAsStream( name );
			if ( in != null ) {
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				final byte[] buf = new byte[ 1024 ];
				for ( int n; ( n = in.read( buf ) ) > 0; )
					out.write( buf, 0, n );
				in.close();
				s = new String( out.toByteArray(), "UTF-8" );
			}
		} catch ( Exception e ) {
		}
		int from = s.length() > 0 && s.charAt( 0 ) == '\uFEFF' ? 1 : 0;
		while ( from < s.length() ) {
			int to = s.indexOf( '\n', from );
			if ( to < 0 )
				to = s.length();
			String line = s.substring( from, to );
			if ( line.endsWith( "\r" ) )
				line = line.substring( 0, line.length() - 1 );
			if ( line.length() > 0 )
				lines.addElement( line );
			from = to + 1;
		}
		return lines;
	}

	// ---- packs and sounds ------------------------------------------------------------------

	/** Asks for pack to be made resident; the loop loads it before the next state step. */
	public static void loadResource( final int pack ) {
		final Integer key = new Integer( pack );
		if ( !pendingLoads.contains( key ) )
			pendingLoads.addElement( key );
	}

	/** Drops pack (harmless if it is not loaded). */
	public static void releaseResource( final int pack ) {
		pendingLoads.removeElement( new Integer( pack ) );
		if ( pack < 0 || pack >= resident.length )
			return;
		resident[ pack ] = false;
		if ( pack == 32 )
			languages = null;
		if ( pack == 33 )
			texts = null;
		close( music[ pack ] );
		music[ pack ] = null;
	}

	/** Drops the pack loads not served yet; resident packs (texts too) stay. */
	public static void clearPendingLoads() {
		pendingLoads.removeAllElements();
	}

	/** Loads pack: 32 the language table, 33 the current language's texts, 34..42 music. */
	private static void load( final int pack ) {
		if ( pack < 0 || pack >= resident.length )
			return;
		if ( pack == 32 )
			languages = readLanguages();
		if ( pack == 33 )
			texts = readTexts( language );
		if ( pack >= 34 && pack <= 42 && music[ pack ] == null )
			music[ pack ] = newPlayer();
		resident[ pack ] = true;
	}

	/** Plays music pack (loaded) loops times, -1 forever, stopping the other music. */
	public static void playSound( final int pack, final int loops ) {
		if ( pack < 0 || pack >= music.length || music[ pack ] == null || !soundOn )
			return;
		for ( int i = 0; i < music.length; i++ )
			stop( music[ i ] );
		play( music[ pack ], loops );
	}

	/** Plays sound effect id once (see loadSound). */
	public static void playSound( final int id ) {
		if ( soundOn )
			play( (Player) effects.get( new Integer( id ) ), 1 );
	}

	public static void loadSound( final int id ) {
		final Integer key = new Integer( id );
		final Player p;
		if ( effects.get( key ) == null && ( p = newPlayer() ) != null )
			effects.put( key, p );
	}

	public static void releaseSound( final int id ) {
		close( (Player) effects.remove( new Integer( id ) ) );
	}

	/** Stops all music and effects. */
	public static void stopSounds() {
		for ( int i = 0; i < music.length; i++ )
			stop( music[ i ] );
		for ( Enumeration e = effects.elements(); e.hasMoreElements(); )
			stop( (Player) e.nextElement() );
	}

	public static boolean isSoundOn() {
		return soundOn;
	}

	/** Turns sound on or off; off stops what plays. */
	public static void setSoundOn( final boolean on ) {
		soundOn = on;
		if ( !on )
			stopSounds();
	}

	/** A player of the silent placeholder sound, null if the phone has no audio. */
	private static Player newPlayer() {
		try {
			final InputStream in = Screen.class.getResourceAsStream( "/silence.wav" );
			if ( in == null )
				return null;
			final Player p = Manager.createPlayer( in, "audio/x-wav" );
			p.realize();
			p.prefetch();
			return p;
		} catch ( Throwable t ) {
			return null;
		}
	}

	private static void play( final Player p, final int loops ) {
		if ( p == null )
			return;
		try {
			p.stop();
			p.setLoopCount( loops );
			p.start();
		} catch ( Throwable t ) {
		}
	}

	private static void stop( final Player p ) {
		try {
			if ( p != null && p.getState() == Player.STARTED )
				p.stop();
		} catch ( Throwable t ) {
		}
	}

	private static void close( final Player p ) {
		try {
			if ( p != null )
				p.close();
		} catch ( Throwable t ) {
		}
	}

	// ---- soft keys -------------------------------------------------------------------------

	/** Sets soft key i (0 left, 1 right): label (null = blank) and kind (0 text, 1..3 glyphs). */
	public static void setSoftKey( final int i, final String label, final int kind ) {
		if ( i == 0 || i == 1 ) {
			keyLabels[ i ] = label;
			keyKinds[ i ] = kind;
		}
	}

	public static void clearSoftkeys() {
		setSoftKey( 0, null, 0 );
		setSoftKey( 1, null, 0 );
	}

	public static String labelOf( final int i ) {
		return i == 0 || i == 1 ? keyLabels[ i ] : null;
	}

	public static int styleOf( final int i ) {
		return i == 0 || i == 1 ? keyKinds[ i ] : 0;
	}

	// ---- input -----------------------------------------------------------------------------

	/**
	 * The game's action code of a key: 1..4 up/down/left/right, 5/6 left/right soft key, 7 fire,
	 * 10..19 keys 0..9, 20 '*', 24 '#' and clear; 0 for other keys.
	 */
	private int actionOf( final int code ) {
		if ( code >= KEY_NUM0 && code <= KEY_NUM9 )
			return 10 + code - KEY_NUM0;
		switch ( code ) {
		case KEY_STAR:
			return 20;
		case KEY_POUND:
		case -8:
			return 24;
		case -6:
			return 5;
		case -7:
			return 6;
		case -5:
			return 7;
		}
		return gameActionOf( code );
	}

	/** Action 1..4 or 7 of the key's game action, 0 if none. */
	private int gameActionOf( final int code ) {
		int ga = 0;
		try {
			ga = getGameAction( code );
		} catch ( Exception e ) {
		}
		switch ( ga ) {
		case UP:
			return 1;
		case DOWN:
			return 2;
		case LEFT:
			return 3;
		case RIGHT:
			return 4;
		case FIRE:
			return 7;
		}
		return 0;
	}

	/** Marks the key's action, and its game action (digit 4 is also left), held or not. */
	private void hold( final int code, final boolean down ) {
		final int a = actionOf( code ), g = gameActionOf( code );
		if ( a > 0 )
			held[ a ] = down;
		if ( g > 0 )
			held[ g ] = down;
	}

	/** Queues the key's action for the loop, which hands it to listener.handleAction. */
	protected void keyPressed( final int code ) {
		final int a = actionOf( code );
		if ( a != 0 ) {
			hold( code, true );
			synchronized ( Screen.class ) {
				if ( pressCount < presses.length )
					presses[ ( pressHead + pressCount++ ) % presses.length ] = a;
			}
		}
	}

	/** The game repeats held keys itself, so a repeat only keeps the key held. */
	protected void keyRepeated( final int code ) {
		hold( code, true );
	}

	protected void keyReleased( final int code ) {
		hold( code, false );
	}

	private static synchronized int takePress() {
		if ( pressCount == 0 )
			return 0;
		final int a = presses[ pressHead ];
		pressHead = ( pressHead + 1 ) % presses.length;
		pressCount--;
		return a;
	}

	/** Whether the key of action a is held down. */
	public static boolean isKeyDown( final int action ) {
		return action > 0 && action < held.length && held[ action ];
	}

	/** Forgets held keys and presses not yet delivered. */
	public static synchronized void resetInput() {
		for ( int i = 0; i < held.length; i++ )
			held[ i ] = false;
		pressCount = 0;
	}

	// ---- records ---------------------------------------------------------------------------

	/** Record 1 of record store name, null if there is none. */
	public static byte[] loadRecord( final String name ) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore( name, false );
			return rs.getNumRecords() > 0 ? rs.getRecord( 1 ) : null;
		} catch ( Exception e ) {
			return null;
		} finally {
			closeStore( rs );
		}
	}

	/** Creates or overwrites record 1 of record store name. */
	public static void saveRecord( final String name, final byte[] data ) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore( name, true );
			if ( rs.getNumRecords() == 0 )
				rs.addRecord( data, 0, data.length );
			else
				rs.setRecord( 1, data, 0, data.length );
		} catch ( Exception e ) {
		} finally {
			closeStore( rs );
		}
	}

	private static void closeStore( final RecordStore rs ) {
		try {
			if ( rs != null )
				rs.closeRecordStore();
		} catch ( Exception e ) {
		}
	}
}
