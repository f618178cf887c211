/**
 * A block of text word-wrapped to a width in one font, with an optional icon at the left of the
 * first line; laid out once in the constructor, so a new one is made to change it. Menu uses it
 * for its title and MenuItem for its labels.
 */
public final class TextItem {
	public int width;
	public int height;

	/** The text as given, not wrapped. */
	public String text;

	/** Icon frame id drawn before the text, or -1 for none. */
	public int icon;

	public int font;

	private int flags;

	/** 3 ints per line: offset into text, length, pixel width. */
	private int[] lines = new int[ 12 ];
	private int lineCount = 0;

	public TextItem( final String text, final int width, final int font, final int flags ) {
		this( text, width, font, flags, -1 );
	}

	public TextItem( String text, final int width, final int font, final int flags, final int icon ) {
		if ( text == null )
			text = "";
		this.text = text;
		this.font = font;
		this.flags = flags;
		this.icon = icon;

		final int iconW = icon != -1 ? Screen.getIconMetric( icon, 0 ) : 0;
		final int iconH = icon != -1 ? Screen.getIconMetric( icon, 1 ) : 0;
		final int avail = width - iconW;
		final int n = text.length();
		int widest = 0;

		// Each pass takes one line starting at 'start': whole words while they fit, up to a '\n';
		// a word that alone is too wide is cut at the last character that fits.
		int start = 0;
		while ( start < n ) {
			int end = -1;
			int next;
			int j = start;
			for ( ;; ) {
				int k = j;
				while ( k < n && text.charAt( k ) != ' ' && text.charAt( k ) != '\n' )
					++k;
				if ( k == start || Screen.stringWidth( font, text, start, k - start ) <= avail ) {
					end = k;
					if ( k == n || text.charAt( k ) == '\n' ) {
						next = k + 1;
						break;
					}
					j = k + 1;
				} else if ( end != -1 ) {
					// wrapped at a space: the next line starts after the spaces
					next = end;
					while ( next < n && text.charAt( next ) == ' ' )
						++next;
					break;
				} else {
					// the first word is too wide alone: split it (at least one character)
					end = start + 1;
					while ( end < k && Screen.stringWidth( font, text, start, end + 1 - start ) <= avail )
						++end;
					next = end;
					break;
				}
			}
			final int w = Screen.stringWidth( font, text, start, end - start );
			addLine( start, end - start, w );
			if ( w > widest )
				widest = w;
			start = next;
		}

		this.width = ( flags & 0x100 ) != 0 ? widest + iconW : width;
		this.height = Math.max( iconH, lineCount * Screen.getFontHeight( font ) );
	}

	private void addLine( final int off, final int len, final int w ) {
		if ( lineCount * 3 + 3 > lines.length ) {
			final int[] grown = new int[ lines.length << 1 ];
			System.arraycopy( lines, 0, grown, 0, lines.length );
			lines = grown;
		}
		lines[ lineCount * 3 ] = off;
		lines[ lineCount * 3 + 1 ] = len;
		lines[ lineCount * 3 + 2 ] = w;
		++lineCount;
	}

	/**
	 * Draws the block with its top-left at x,y: text in color, outlined in
	 * outlineColor. No background; the caller sets the clip.
	 */
	public final void draw( final int x, final int y, final int color, final int outlineColor ) {
		final int lh = Screen.getFontHeight( font );
		final int iconW = icon != -1 ? Screen.getIconMetric( icon, 0 ) : 0;
		final int iconH = icon != -1 ? Screen.getIconMetric( icon, 1 ) : 0;
		// room for the text beside the icon column
		final int area = width - iconW;

		// Text shorter than the icon is centred on it; an icon shorter than a line is centred on
		// the first line.
		int ty = y + ( ( height - lineCount * lh ) >> 1 );

		if ( icon != -1 ) {
			// The icon sits just left of the first line, so the two align together; e.g. centred
			// in 100 px, a 16 px icon and a 40 px line start at x + 22.
			final int lw = lineCount > 0 ? lines[ 2 ] : 0;
			final int iy = ( lineCount > 0 && lh > iconH ) ? y + ( ( lh - iconH ) >> 1 ) : y;
			Screen.drawIcon( x + alignOffset( area, lw ), iy, 20, icon );
		}
		if ( lineCount == 0 )
			return;

		// The text in color, outlined in outlineColor, so it reads on light and dark backgrounds alike.
		Screen.selectFont( font, 3 );
		Screen.setColorSlot( 0, color );
		Screen.setColorSlot( 1, outlineColor );

		for ( int i = 0; i < lineCount * 3; i += 3, ty += lh ) {
			if ( lines[ i + 1 ] > 0 )
				Screen.drawString( text, lines[ i ], lines[ i + 1 ], x + iconW + alignOffset( area, lines[ i + 2 ] ), ty, 20 );
		}
	}

	/** @return the x offset of a line lw wide in area px, by the alignment bits flags&12. */
	private int alignOffset( final int area, final int lw ) {
		switch ( flags & 12 ) {
		case 4:
			return area - lw;
		case 8:
			return ( area - lw ) >> 1;
		}
		return 0;
	}
}
