/*
 * Keeps an ordered list of MenuItem objects, tracks which one has focus and how far the content is
 * scrolled, turns key actions into focus moves, scrolling or slot dispatches, and paints a box
 * with an optional title, scroll arrows and the visible items. Item positions are not stored but
 * recomputed by summing the heights of earlier items, so getItemY, fitsInView and the viewport
 * sizes are derived on every call. Screen.listener is consulted throughout: onFocusChanged reports
 * focus changes, dispatchSlot receives activated slots, and each paintPart call returns whether
 * the default drawing for that part should run. Menu and item attributes live in sparse int arrays
 * that readAttr resolves against static defaults.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Menu {
    /**
     * Display order is vector order, and index positions here are what focusIndex and getItemY
     * refer to.
     */
    private Vector items = new Vector();
    /**
     * -1 means nothing is focused; setFocus only ever stores -1 or the index of an item with a
     * slot, while clear resets it without calling the listener.
     */
    private int focusIndex = -1;
    /**
     * Pixel distance from the top of the content to the top of the viewport; downward scrolling in
     * handleKey clamps it to 0 .. contentHeight - viewportHeight.
     */
    private int scrollOffset = 0;

    public int id = 0;

    /**
     * Item attributes shared by the items of this menu; MenuItem.getAttr reads here for any index
     * the item has not set itself, and null means the static item defaults apply.
     */
    public int[] itemAttrs = null;

    /**
     * Null means every getMenuAttr call reads menuDefaultAttrs.
     */
    public int[] menuAttrs = null;

    private TextItem title = null;
    private int iconId = -1;

    /**
     * animTick accumulates Screen.animStep, animOffset is the title's current leftward shift in
     * pixels, and the sign of animDir selects the scroll direction.
     */
    private int animTick = 0;
    private int animOffset = 0;
    private int animDir = 1;

    /**
     * Per soft key: the low 16 bits hold the event id, bit 0x10000 enables dispatch, 0x100000
     * enables painting and 0x20000 lets actions 7/24 trigger it.
     */
    private int[] softKeyAttrs = new int[2];
    private String[] softKeyLabels = new String[2];
    private int[] softKeyKinds = new int[2];

    /**
     * Shared by every Menu; paint hands it to Screen.computeBounds for each visible item.
     */
    private static final int[] scratchBuffer = new int[4];

    /**
     * Item attribute indices 0..8 are bit fields inside word 1, read as word1 & mask; index 9 and
     * up map to word index + 2 - 9, so index 9 reads word 2.
     */
    private static final int[] itemAttrMasks = { 3, 12, 48, 64, 128, 256, 1536, 2048, 4096 };

	/**
	 * Word 0 is -1 so hasAttr reports every index as present; with 7304, item attr 6 reads 7304 &
	 * 1536 = 1024 (centred in getItemX) and attr 7 reads 7304 & 2048 = 2048.
	 */
	private static int[] itemDefaultAttrs = {
        // presence flags
        -1,
        // packed masked attributes
        7304,
        // remaining attributes
        -1, -1, 1, 1, 1, 1, 0, 16777215, 16777215, 0, 8421504, 12632256, 16777215, 0
    };

    /**
     * Menu indices 0..5 are packed into word 1; index 6 and up map to word index + 2 - 6, so the
     * 23-word array covers indices up to 26.
     */
    private static final int[] menuAttrMasks = { 3, 12, 16, 32, 64, 128 };

    /**
     * With 26 packed, menu attr 2 reads 26 & 16 = 16 (bar fill on) and attr 5 reads 26 & 128 = 0
     * (no wrap); attr 14, the scroll step, reads word 10 = 20.
     */
    private static int[] menuDefaultAttrs = {
        // presence flags
        -1,
        // packed masked attributes
        26,
        // remaining attributes
        2, 2, 2, 0, 0, -1, -1, -1, 20, 8, 8, 2, 6, 1, 4456448, 0, 68, 10526880, 16777215, 0, 0
    };

    /**
     * Also links the item back to this menu so its getAttr falls back on this menu's itemAttrs.
     */
    public final void addItem( final MenuItem mitem ) {
		final int idx = items.size();

        items.insertElementAt( mitem, idx );
		mitem.menu = this;

		// Only the first fully visible item is auto-focused, and setFocus still declines it when
		// it has no slot.
		if ( focusIndex == -1 && fitsInView( idx ) )
			setFocus( idx );
	}

	public final void clear() {
		items.removeAllElements();
		scrollOffset = 0;
		focusIndex = -1;
	}

	public final int getItemCount() {
		return items.size();
	}

	public final MenuItem getItem( final int index ) {
		// An index at or past the end yields null rather than an exception.
		return ( ( items != null ) && ( items.size() > index ) ) ? (MenuItem) items.elementAt( index ) : null;
	}

	private boolean fitsInView( final int index ) {
		final MenuItem mitem = (MenuItem) items.elementAt( index );

		final int y = getItemY( index );

		// Requires the whole item inside the view: with scrollOffset 40 and viewport 100, an item
		// at y 120 of height 30 ends at 150 > 140 and does not fit.
		return ( ( y >= scrollOffset ) && ( y + mitem.getHeight() <= scrollOffset + getViewportHeight() ) );
	}

	public final int getFocusIndex() {
		return focusIndex;
	}

	/**
	 * Sets focus to the specified index.
	 *
	 * @param index
	 *            index to set focus to or -1 to reset
	 */
	public final void setFocus( int index ) {
		int i;

		// An index past the end is clamped to the last item, e.g. 9 with 5 items becomes 4.
		if ( index >= items.size() ) {
			index = items.size() - 1;
		}
		// Returning early keeps the listener from receiving a lose/gain pair for an unchanged
		// focus.
		if ( index == focusIndex ) { // already has focus
			return;
		}
		// When the target has no slot the old focus is kept unchanged, so callers cannot assume
		// focus moved.
		if ( ( index != -1 ) && ( !( (MenuItem) items.elementAt( index ) ).hasSlot() ) ) {
			// can't focus this item
			return;
		}
		// The old index is saved so the listener hears the loss before the gain, both after
		// focusIndex already holds the new value.
		i = focusIndex;
		focusIndex = index;
		if ( i != -1 ) {
			Screen.listener.onFocusChanged( this, (MenuItem) items.elementAt( i ), false );
		}
		if ( index != -1 ) {
			Screen.listener.onFocusChanged( this, (MenuItem) items.elementAt( index ), true );
		}

		// make sure the focused item is visible
		if ( focusIndex == -1 ) {
			return;
		}

		// determine the position & size of the item
		final int fY = getItemY( focusIndex );
		final int fH = ( (MenuItem) items.elementAt( focusIndex ) ).getHeight();

		final int y2 = fY + fH;

		final int viewHeight = getViewportHeight();

		// Scrolls by the minimum amount: fY 100, fH 30, offset 50, view 60 gives y2 130 > 110, so
		// the offset becomes 70.
		if ( fY < scrollOffset ) {
			// scroll up
			scrollOffset = fY;
		} else if ( y2 > scrollOffset + viewHeight ) {
			// scroll down
			scrollOffset = y2 - viewHeight;
		}
	}

	/** @return the focused item if it is focusable, otherwise null. */
	public final MenuItem getFocusedItem() {
		MenuItem mi = null;

		if ( focusIndex != -1 )
			mi = (MenuItem) items.elementAt( focusIndex );

		// An item can hold focus through its slot yet report focusable false, in which case
		// soft-key following and dispatch treat the menu as unfocused.
		if ( mi != null && mi.focusable )
			return mi;

		return null;
	}

	public final void setTitle( final String str, final int w, final int h ) {
		final int flags = getMenuAttr( 0 ) | 0x100;
		// An empty or null string removes the title, which shrinks the title band in
		// getLayoutSize(2) to the icon height plus padding.
		title = ( str != null && str.length() > 0 ) ? new TextItem( str, Integer.MAX_VALUE, getMenuAttr( 13 ), flags, -1 ) : null;
		this.iconId = -1;
		// Resetting the offset makes a new title start unscrolled; animTick and animDir keep their
		// values.
		animOffset = 0;
	}

	public final void setSoftKey( final int idx, final String lbl, final int icon, final int eventID, final boolean closesAlert ) {
		// The (short) cast and 0xFFFF keep the low 16 bits, so eventID -2 is stored as 0xFFFE and
		// read back as -2 by the (short) casts in paintSoftKeys and handleKey; 0x110000 sets both
		// enable bits.
		softKeyAttrs[ idx ] = 0x110000 | ( ( short ) eventID ) & 0xFFFF;

		if ( closesAlert )
			softKeyAttrs[ idx ] |= 0x20000;

		softKeyLabels[ idx ] = lbl;
        softKeyKinds[idx] = 0;
	}

	public final void clearSoftKey( final int idx ) {
		// A zero word fails the enable tests, so the key paints blank and handleKey dispatches
		// nothing.
		softKeyAttrs[ idx ] = 0;
		softKeyLabels[ idx ] = null;
        softKeyKinds[idx] = 0;
	}

	public final void paintSoftKeys() {
		for ( int i = 0; i < 2; ++i ) {
			// -2 makes the soft key follow the focused item
			final boolean follow = ( short ) softKeyAttrs[ i ] == -2;
			final MenuItem sel = getFocusedItem();

			// A following key (-2) is only shown while getFocusedItem returns an item; otherwise
			// it is cleared like a disabled key.
			if ( ( softKeyAttrs[ i ] & 0x10000 ) != 0 && ( softKeyAttrs[ i ] & 0x100000 ) != 0 && ( !follow || sel != null ) ) {
				// The focused item's altText overrides the key's own label for following keys.
				if ( follow && sel.altText != null ) {
					Screen.setSoftKey( i, sel.altText, 0 );
				} else {
					Screen.setSoftKey( i, softKeyLabels[ i ], softKeyKinds[ i ] );
				}
			} else {
				Screen.setSoftKey( i, null, 0 );
			}
		}
	}

	/**
	 * Sums height plus menu attr 19 spacing for each earlier item: heights 20 and 30 with spacing
	 * 1 place item 2 at 52; the cost is linear in index, so per-item loops that call it are
	 * quadratic.
	 */
	private int getItemY( final int index ) {
		int y = 0;
		for ( int i = 0; i < index; ++i ) {
			final MenuItem mi = (MenuItem) items.elementAt( i );
			y += mi.getHeight() + getMenuAttr( 19 );
		}

		return y;
	}

	private static int getItemX( final MenuItem mitem, final int contentWidth ) {
		// Item attr 6 selects alignment: 512 right, 1024 centred, anything else left; a 40-px item
		// centred in 100 px sits at x 30.
		final int align = mitem.getAttr( 6 );

		if ( align == 512 )
			return contentWidth - mitem.getWidth();
		if ( align == 1024 )
			return ( contentWidth - mitem.getWidth() ) >> 1;

		return 0;
	}

    private int getViewWidth() {
        // A non-positive menu attr 11 (default -1) falls back to the full screen width.
        final int vw = getMenuAttr(11);
        if (vw > 0) {
            return vw;
        }
        return Screen.width;
    }

    public final int getContentWidth() {
        // Subtracts left and right padding attrs 15 and 16, 8 each by default.
        return getViewWidth() - getMenuAttr(15) - getMenuAttr(16);
    }

    public final int getContentHeight() {
        if (items.size() > 0) {
            // The spacing after the last item is not counted.
            return getItemY(items.size() - 1) + ((MenuItem) items.lastElement()).getHeight();
        }
        return 0;
    }

	// determines height of the main content region (items)
	private int getViewportHeight() {
		final int h = getLayoutSize( 5 );

		// When the content overflows, room for the up and down arrow rows is taken out of the item
		// area.
		return ( getContentHeight() > h ) ? h - getLayoutSize( 6 ) - getLayoutSize( 7 ) : h;
	}

	/**
	 * Layout 1 is the whole box height, 2 the title band, 4 the area below the title, 5 the item
	 * area inside padding attrs 17 and 18, 6 and 7 the arrow rows; other codes return 0.
	 */
	private int getLayoutSize( final int layout ) {
		switch ( layout ) {
		case 1:
			final int vh = Screen.height - Screen.getBarHeight();
			// Menu attr 3 == 32 sizes the box to its title, content and padding, capped at the
			// screen height minus the bar.
			if ( getMenuAttr( 3 ) == 32 ) {
				return Math.min( getLayoutSize( 2 ) + getContentHeight() + getMenuAttr( 17 ) + getMenuAttr( 18 ), vh );
			}
			final int vo = getMenuAttr( 12 );
			if ( vo > 0 )
				return vo;
			return vh;

		case 2:
			// The band is as tall as the taller of title and icon, plus top and bottom padding
			// attrs 6 and 7.
			final int h = Math.max( title != null ? title.height : 0, iconId != -1 ? Screen.getIconMetric( iconId, 1 ) : 0 );
			return h + getMenuAttr( 6 ) + getMenuAttr( 7 );

		case 4:
			return getLayoutSize( 1 ) - getLayoutSize( 2 );

		case 5:
			return getLayoutSize( 4 ) - getMenuAttr( 17 ) - getMenuAttr( 18 );

		case 6:
			return 1 + Screen.getIconMetric( 170, 1 );

		case 7:
			return 1 + Screen.getIconMetric( 167, 1 );
		}

		return 0;
	}

	/**
	 * Action 1 moves up, 2 moves down, 5 and 6 fire soft keys 0 and 1, and 7 or 24 fire them only
	 * when that key was set with closesAlert; every other action is ignored.
	 */
	public final void handleKey( final int action ) {
		int i, newIdx = -1;
		int key;

		// Captured before any focus change so a following soft key dispatches the item focused
		// when the key arrived.
		final MenuItem sel = getFocusedItem();

		switch ( action ) {

		case 1:
			if ( items.size() == 0 )
				return;
			if ( focusIndex != -1 ) {
				// has focus -> find previous item with focus
				for ( i = focusIndex - 1; i >= 0; --i ) {
					final MenuItem mi = (MenuItem) items.elementAt( i );
					if ( mi.hasSlot() ) {
						// this item has focus, select it
						newIdx = i;
						break;
					}
				}
				// test whether the found focusable item is fully above the top border
				if ( ( newIdx != -1 ) && ( getItemY( newIdx ) + ( (MenuItem) items.elementAt( newIdx ) ).getHeight() < scrollOffset - getMenuAttr( 14 ) ) ) {
					newIdx = -1;
				}
			} else {
				// no item with focus yet -> find a focusable item above the view
				for ( i = 0; i < items.size(); ++i ) {
					final MenuItem mi = (MenuItem) items.elementAt( i );
					final int y1 = getItemY( i );
					final int y2 = y1 + mi.getHeight();
					if ( y1 >= scrollOffset ) {
						break;
					}

					if ( mi.hasSlot() && y2 > scrollOffset - getMenuAttr( 14 ) ) {
						newIdx = i;
					}
				}
			}

			if ( newIdx == -1 ) { // out of bounds, scroll view
				// Wrapping to the bottom needs menu attr 5 == 128 and the view already at the top.
				if ( getMenuAttr( 5 ) == 128 && scrollOffset <= 0 ) {
					// cycle to last focusable item:

					scrollOffset = getContentHeight() - getViewportHeight();
					final int vh = getLayoutSize(5);
					if (getContentHeight() < vh) {
						// prevent scroll offset when content is smaller than the view
						scrollOffset = 0;
					}
					// search for the last focusable item, starting from the end:
					for ( i = items.size() - 1; i >= 0; --i ) {
						if ( !fitsInView( i ) ) {
							// not visible, drop the focus
							setFocus( -1 );
							return;
						}

						if ( ( (MenuItem) items.elementAt( i ) ).hasSlot() ) {
							setFocus( i );
							break;
						}
					}
					return;
				}
				// Otherwise scroll up one step, clamp at 0, and drop focus if the focused item no
				// longer fits fully.
				scrollOffset -= getMenuAttr( 14 );
				if ( scrollOffset < 0 ) {
					scrollOffset = 0;
				}

				if ( focusIndex != -1 && !fitsInView( focusIndex ) ) {
					setFocus( -1 );
				}
			} else {
				// item found, set focus
				setFocus( newIdx );
			}
			return;

		case 2:
			if ( items.size() == 0 )
				return;

			final int viewportHeight = getViewportHeight();
			final int contentHeight = getContentHeight();
			// determine next focusable item
			newIdx = -1;
			if ( focusIndex != -1 ) {
				// has focus -> find next item with focus
				for ( i = focusIndex + 1; i < items.size(); ++i ) {
					if ( ( (MenuItem) items.elementAt( i ) ).hasSlot() ) {
						// this item has focus, select it
						newIdx = i;
						break;
					}
				}
				// test whether the found focusable item is fully beyond the screen.
				if ( newIdx != -1 ) {
					final int y = getItemY( newIdx );
					// Only the candidate's top edge is tested, so an item starting within one step
					// below the view still gets focus and setFocus scrolls it in.
					if ( y > this.scrollOffset + viewportHeight + getMenuAttr( 14 ) ) {
						newIdx = -1;
					}
				}
			} else {
				// no item yet with focus -> find first visible focusable item
				for ( i = items.size() - 1; i >= 0; --i ) {
					final MenuItem mi = (MenuItem) items.elementAt( i );
					final int y1 = getItemY( i );
					final int y2 = y1 + mi.getHeight();
					if ( y2 < scrollOffset + viewportHeight ) {
						break;
					}
					if ( mi.hasSlot() && y2 <= scrollOffset + viewportHeight + getMenuAttr( 14 ) ) {
						// this item is most likely visible, we focus it:
						newIdx = i;
					}
				}
			}
			if ( newIdx == -1 ) { // out of bounds, scroll view
				// Wrapping to the top requires menu attr 5 == 128 and the view scrolled to its
				// bottom.
				if ( getMenuAttr( 5 ) == 128 && scrollOffset >= ( contentHeight - viewportHeight ) ) {
					// cycle to first focusable item:
					scrollOffset = 0;
					// search for the first focusable item, starting from the beginning:
					for ( i = 0; i < items.size(); ++i ) {
						final MenuItem mi = (MenuItem) items.elementAt( i );
						if ( !fitsInView( i ) ) {
							// not visible, drop the focus
							setFocus( -1 );
							return;
						}

						if ( mi.hasSlot() ) {
							setFocus( i );
							break;
						}
					}
					return;
				}
				scrollOffset += getMenuAttr( 14 );
				// Content that fits entirely keeps the offset at 0 whatever the step.
				if ( contentHeight <= viewportHeight ) {
					// no scrolling at all necessary, all items are visible fully
					scrollOffset = 0;
				} else if ( scrollOffset > contentHeight - viewportHeight ) {
					// clamp to the bottom of the content
					scrollOffset = contentHeight - viewportHeight;
				}
				if ( focusIndex != -1 && !fitsInView( focusIndex ) ) {
					setFocus( -1 );
				}
			} else {
				// item found, set focus
				setFocus( newIdx );
			}
			return;

		case 7:
			if ( ( softKeyAttrs[ 0 ] & 0x20000 ) != 0x20000 )
				return;
			// fall through
		case 5:
			key = 0;
			break;

		case 24:
			if ( ( softKeyAttrs[ 1 ] & 0x20000 ) != 0x20000 )
				return;
			// fall through
		case 6:
			key = 1;
			break;

		default:
			return;
		}

		// Key -2 dispatches the focused item's slot and does nothing without one; any other value
		// is dispatched sign-extended from its low 16 bits.
		if ( ( softKeyAttrs[ key ] & 0x10000 ) != 0 ) {
            final short slot = (short) softKeyAttrs[key];
            if (slot == -2) {
                if (sel != null) {
					Screen.listener.dispatchSlot( sel.slot, this );
				}
            } else {
				Screen.listener.dispatchSlot( slot, this );
			}
		}
	}

    /**
     * Runs a back-and-forth marquee for a title wider than its space: a pause while animTick
     * climbs to 3000, then 20 px per 1000 tick units, reversing at either end with animTick reset
     * so each end pauses again.
     */
    public final void tickAnimation() {
		if ( title == null ) {
			return;
		}

		final int iconWidth, fullWidth, viewWidth;

		iconWidth = ( iconId != -1 ) ? Screen.getIconMetric( iconId, 0 ) + getMenuAttr( 8 ) : 0;
		fullWidth = getViewWidth() - ( getMenuAttr( 8 ) << 1 );
		viewWidth = fullWidth - iconWidth;

		// Example: title 200 wide in 150 of space slides by up to 50 px, reached 2500 tick units
		// after the pause.
		if ( viewWidth < title.width ) {

			final int ANIM_PERIOD = 3000;

			if ( animTick >= ANIM_PERIOD ) {
				if ( animDir > 0 ) {

					// translate by 20px/s:
					animOffset = ( ( animTick - ANIM_PERIOD ) * 20 ) / 1000;
					// force change of direction:
					if ( animOffset > title.width - viewWidth ) {
						animOffset = title.width - viewWidth;
						animTick = 0;
						animDir *= -1;
					}
				} else {
					animOffset = Math.max( 0, title.width - viewWidth - ( ( animTick - ANIM_PERIOD ) * 20 ) / 1000 );
					if ( animOffset <= 0 ) {
						animOffset = 0;
						animTick = 0;
						animDir *= -1;
					}
				}
			}
			animTick += Screen.animStep;
		}
	}

    /**
     * Paints in layers: box, title band, bar fill, item background parts, arrows, the marked
     * focused item's backdrop, items, then its overlay; each paintPart id (1–10) lets the listener
     * replace or skip that layer.
     */
    public final void paint() {
        final Graphics g = Screen.getGraphics();

        final int hTitle = getLayoutSize(2);
        // Menu attr 4 == 64 centres the box on screen; otherwise attrs 9 and 10 position it, with
        // y pushed below a top bar.
        final int x = getMenuAttr(4) == 64
                ? (Screen.width - getViewWidth()) >> 1 : getMenuAttr(9);

		final int y = getMenuAttr(4) == 64 ? ((Screen.height - Screen.getBarHeight()) - getLayoutSize(1)) >> 1
			: (getMenuAttr(10) + (Screen.getBarPosition() == 1
                ? Screen.getBarHeight() : 0));

        final int w = getViewWidth(), h = getLayoutSize(1);

        if (Screen.listener.paintPart(this, null, 1, x, y, w, h)) {
			// paint whole box:
			g.setColor(getMenuAttr(22));
			g.fillRect(x, y, w, h);
			g.setColor(getMenuAttr(23));
			g.drawRect(x, y, w - 1, h - 1);
		}

		if ( hTitle > 0 ) {
			// paint box area: 
			g.setClip(x, y, w, hTitle);
			if ( Screen.listener.paintPart( this, null, 2, x, y, w, hTitle ) ) {
				g.setColor( getMenuAttr( 20 ) );
				g.fillRect( x, y, w, hTitle );
			}

			// draw icon + title:
			g.setClip( x, y, w, hTitle );
			if ( Screen.listener.paintPart( this, null, 3, x, y, w, hTitle ) ) {
				g.setClip( x, y, w, hTitle );
				final int pad = getMenuAttr( 8 );

				// draw icon:           
				final int iconWidth = ( iconId != -1 ) ? Screen.getIconMetric( iconId, 0 ) + pad : 0;
				final int titleWidth = ( title != null ) ? title.width : 0;

				final int fullWidth = w - ( pad << 1 );
				final int viewWidth = fullWidth - iconWidth;

				if ( iconId != -1 ) {
					int ix = pad;
					// Menu attr 1 aligns icon and title: 4 right, 8 centred, 0 puts the title
					// after the icon.
					switch ( getMenuAttr( 1 ) ) {
					case 4:
						ix += fullWidth - iconWidth;
						break;
					case 8:
						ix += ( ( fullWidth - iconWidth ) >> 1 );
						break;
					}
					Screen.drawIcon( x + ix, y + getMenuAttr( 6 ), 0x14, iconId );
				}
				if ( title != null ) {
					int tx = pad;

					// adjust the title alignment:
					switch ( getMenuAttr( 1 ) ) {
					case 0:
						tx += iconWidth;
						break;
					case 4:
						tx += Math.max( viewWidth - titleWidth, 0 );
						break;
					case 8:
						tx += Math.max( fullWidth - titleWidth, 0 ) >> 1;
						break;
					}

					int sx = 0;

					// if the title bar is not full-width, offset the clip by the centering margin:
					if ( w < Screen.width ) {
						sx = ( Screen.width - w ) >> 1;
					}
					// translate title into position:
					g.setClip( tx - 1 + sx, y - 1, viewWidth + 2, hTitle + 2 );
					// Drawing left by animOffset inside the clip is what produces the marquee
					// scroll.
					title.draw( x + tx - animOffset, y + getMenuAttr( 6 ), getMenuAttr( 24 ), getMenuAttr( 25 ) );
				}
			}
		}

        // fill the screen's bar area:
        if (this.getMenuAttr(2) == 16) {
			final int barHeight = Screen.getBarHeight();
			final int sideBarWidth = Screen.getSideBarWidth();

			g.setClip( 0, 0, Screen.width, Screen.height );
			g.setColor( getMenuAttr( 21 ) );
			// Bar positions 1–4 fill the top, bottom, left or right strip respectively.
			switch ( Screen.getBarPosition() ) {
			case 1:
				g.fillRect( 0, 0, Screen.width, barHeight );
				break;
			case 2:
				g.fillRect( 0, Screen.height - barHeight, Screen.width, barHeight );
				break;
			case 3:
				g.fillRect( 0, 0, sideBarWidth, Screen.height );
				break;
			case 4:
				g.fillRect( Screen.width - sideBarWidth, 0, Screen.width, Screen.height );
                    break;

            }
        }

		g.setClip( x, y + hTitle, w, h - hTitle );
		// The return value is ignored, so this region only gets what the listener draws.
		Screen.listener.paintPart( this, null, 4, x, y + hTitle, w, h - hTitle );

		// draw items:
		final int contentX = x + getMenuAttr( 15 );
		// Items start below the title band and the top padding attr 17.
		int contentY = y + hTitle + getMenuAttr( 17 );
		final int contentWidth = getContentWidth();
		final int viewportHeight = getViewportHeight();

		final int contentHeight = getContentHeight();

		final int areaHeight = this.getLayoutSize(5);

		g.setClip(contentX, contentY, contentWidth, areaHeight);
		Screen.listener.paintPart(this, null, 5, contentX, contentY, contentWidth, areaHeight);

		g.setClip(contentX, contentY, contentWidth, areaHeight);
		MenuItem mitem;

		// paint scroll arrows:
		// scroll up icon:
		if (this.scrollOffset > 0) {
			g.setClip(contentX, contentY, contentWidth, getLayoutSize(6));
			if (Screen.listener.paintPart(this, null, 6, contentX, contentY, contentWidth, getLayoutSize(6))) {
				Screen.drawIcon(contentX + Screen.getIconMetric(170, 2) + ((contentWidth - Screen.getIconMetric(170, 0)) >> 1),
						contentY + Screen.getIconMetric(170, 3), 170);
			}
		}
		// Items move down by the up-arrow row only when the content overflows, matching the space
		// getViewportHeight reserved.
		if (viewportHeight < contentHeight) {
			contentY += getLayoutSize(6);
		}

		// scroll down icon:
		if (scrollOffset < contentHeight - viewportHeight) {
			g.setClip(contentX, contentY + viewportHeight, contentWidth, getLayoutSize(7));
			if (Screen.listener.paintPart(this, null, 7, contentX, contentY + viewportHeight, contentWidth, getLayoutSize(7))) {
				Screen.drawIcon(contentX + Screen.getIconMetric(167, 2) + ((contentWidth - Screen.getIconMetric(167, 0)) >> 1),
						contentY + viewportHeight + 1 + Screen.getIconMetric(167, 3), 167);
			}
		}

        // paint all items of the menu:
        // first paint marked items as they might paint over non-marked items
        final int focused = focusIndex;
        // Item attr 7 == 2048 marks the focused item for a separate backdrop, painted before the
        // items and overlaid (part 10) after them.
        if (focused != -1 && ((MenuItem) items.elementAt(focused)).getAttr(7) == 2048) {
			// since this item is different in size from the regular focus
			// we need to paint the background for it beforehand:
			final MenuItem item = (MenuItem) items.elementAt(focused);
			final int ix = contentX + getItemX(item, contentWidth);
			final int iy = contentY + getItemY(focused) - scrollOffset;
			final int iwidth = item.getWidth(), iheight = item.getHeight();
			g.setClip(ix, iy, iwidth, iheight);

			if ( Screen.listener.paintPart( this, item, 9, ix, iy, iwidth, iheight ) ) {
				g.setColor( item.getAttr( 21 ) );
				g.fillRect( ix, iy, iwidth, iheight );
				g.setColor( item.getAttr( 22 ) );
				g.drawRect( ix, iy, iwidth - 1, iheight - 1 );
			}
		}

        for (int i = 0; i < items.size(); i++) {
			mitem = (MenuItem) items.elementAt(i);

			final int iy0 = getItemY(i);
			// Items are in y order, so the first one starting below the viewport ends the loop;
			// items wholly above it are skipped.
			if (iy0 > scrollOffset + viewportHeight) {
				break;
			}

			final int iheight = mitem.getHeight();
			if (iy0 + iheight < scrollOffset) {
				continue;
			}
			final int ix = contentX + getItemX(mitem, contentWidth);
			final int iy = contentY + iy0 - scrollOffset;
			final int iwidth = mitem.getWidth();
			// Clipping to the viewport cuts off partly visible items at the edges.
			g.setClip(contentX, contentY, contentWidth, viewportHeight);

			Screen.computeBounds(ix, iy, iwidth, iheight, scratchBuffer);

			if ( Screen.listener.paintPart( this, mitem, 8, ix, iy, iwidth, iheight ) ) {
				final boolean isFocused = ( i == focusIndex );
				final int fgs;

				// Text colour comes from item attr 18 or 15 for focusable items and 20 or 19
				// otherwise, focused versus unfocused.
				if ( mitem.focusable ) {
					fgs = isFocused ? 18 : 15;
				} else {
					fgs = isFocused ? 20 : 19;
				}
				if ( mitem.label != null ) {
					mitem.label.draw( ix + mitem.getAttr( 13 ), iy + mitem.getAttr( 11 ), mitem.getAttr( fgs ), mitem.getAttr( 16 ) );
				}
			}
		}

        if (focused != -1 && ((MenuItem) items.elementAt(focused)).getAttr(7) == 2048) {
			final MenuItem item = (MenuItem) items.elementAt(focused);
			final int ix = contentX + getItemX(item, contentWidth);
			final int iy = contentY + getItemY(focused) - scrollOffset;
			final int iwidth = item.getWidth(), iheight = item.getHeight();
			g.setClip(ix, iy, iwidth, iheight);

			Screen.listener.paintPart( this, item, 10, ix, iy, iwidth, iheight );
		}
	}

	public final int getItemAttr( final int index ) {
		return readAttr( index, itemAttrs, 1 );
	}

	public final int getMenuAttr( final int index ) {
		return readAttr( index, menuAttrs, 2 );
	}

	public final void setItemAttr( final int index, final int value ) {
		itemAttrs = writeAttr( index, value, itemAttrs, 1 );
	}

	public final void setMenuAttr( final int index, final int value ) {
		menuAttrs = writeAttr( index, value, menuAttrs, 2 );
	}

	public static int readAttr( final int index, final int[] attrs, final int type ) {
		final int[] defaults;
		final int[] masks;

		if ( type == 1 ) {
			defaults = Menu.itemDefaultAttrs;
			masks = Menu.itemAttrMasks;
		} else {
			defaults = Menu.menuDefaultAttrs;
			masks = Menu.menuAttrMasks;
		}

		final int masksLength = masks.length;
		// The whole array is chosen by one flag, so an unset index reads the defaults even if
		// attrs holds other values.
		final int[] src = hasAttr( index, attrs ) ? attrs : defaults;

		// low indices are bit fields packed into src[1]
		if ( index < masksLength ) {
			// E.g. menu index 1 with word1 26 returns 26 & 12 = 8, the masked bits unshifted.
			return src[ 1 ] & masks[ index ];
		}

		return src[ index + 2 - masksLength ];
	}

	public static boolean hasAttr( final int index, final int[] attrs ) {
		// Indices are bits of word 0, so only indices 0..31 can be flagged.
		return attrs != null && ( attrs[ 0 ] & ( 1 << index ) ) != 0;
	}

	/**
	 * Returns a new array when attrs is null or shorter than 16 (items) or 23 (menu) words, so
	 * callers must store the result as the setters do.
	 */
	public static int[] writeAttr( final int index, final int value, int[] attrs, final int type ) {
		final int[] masks;
		final int size;

		if ( type == 1 ) {
			masks = Menu.itemAttrMasks;
			size = 16;
		} else {
			masks = Menu.menuAttrMasks;
			size = 23;
		}

		if (attrs == null) {
			attrs = new int[size];
		} else if (attrs.length < size) {
			final int[] grown = new int[size];
			System.arraycopy(attrs, 0, grown, 0, attrs.length);
			attrs = grown;
		}

		attrs[0] |= 1 << index;

		if (index < masks.length) {
			// Clearing the field first means the stored value is exactly value & mask; bits
			// outside the mask are dropped, e.g. menu index 1 with value 13 stores 12.
			attrs[1] &= ~masks[index];
			attrs[1] |= (value & masks[index]);
		} else {
			attrs[index + 2 - masks.length] = value;
		}

		return attrs;
	}
}
