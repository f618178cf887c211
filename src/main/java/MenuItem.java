/**
 * One entry of a Menu; any attribute it has not set itself is read from the owning menu's itemAttrs,
 * then from the static defaults.
 */
public final class MenuItem {
	public Menu menu;
	public boolean focusable;

	public TextItem label;

	public int slot;

	private int[] attrs;

	public String altText = null;

	public MenuItem() {
		this.menu = null;
		focusable = true;
		// Slot -1 means the item has no slot, so setFocus and key navigation skip it.
		slot = -1;
	}

	public MenuItem( final String str, final int icon, final Menu menu, final int slot ) {
		this.menu = menu;
		focusable = true;
        this.slot = slot;

		buildLabel( str, icon );
	}

	/** @return the total width of this item. */
	public final int getWidth() {
		// Attribute 5 equal to 256 sizes the item to its label plus the horizontal paddings 13 and
		// 14; without a label it spans the menu's content width.
		if ( getAttr( 5 ) == 256 ) {
			if ( label != null )
				return label.width + getAttr( 13 ) + getAttr( 14 );
			else if ( menu != null )
				return menu.getContentWidth();
		} else {
			// Any value of attribute 8 other than 4096 takes the width from attribute 10 as is.
			if ( getAttr( 8 ) != 4096 )
				// absolute size
				return getAttr( 10 );
			if ( menu != null )
				return menu.getContentWidth();
		}
		return 0;
	}

	/** @return the total height of this item. */
	public final int getHeight() {
		// Height is the label height plus vertical paddings 11 and 12, so an item with no label is
		// just its padding.
		return ( label != null ? label.height : 0 ) + getAttr( 11 ) + getAttr( 12 );
	}

	public final boolean hasSlot() {
		return slot != -1;
	}

	public final void setAttr( final int index, final int value ) {
		attrs = Menu.writeAttr( index, value, attrs, 1 );
	}

	public final int getAttr( final int index ) {
		// Own attributes win; otherwise the menu's item attributes are used, and with no menu the
		// type-1 defaults.
		return ( Menu.hasAttr( index, attrs ) || menu == null ) ? Menu.readAttr( index, attrs, 1 ) : Menu.readAttr( index, menu.itemAttrs, 1 );
	}

	public final void buildLabel( String str, final int icon ) {
		if ( str == null )
			str = "";

		// The label is cleared for a moment so getWidth cannot size the new label from the old
		// label's width, then restored in case getWidth is needed again before the reassignment.
		final TextItem old = label;

		label = null;
		final int width = getWidth() - ( getAttr( 13 ) + getAttr( 14 ) );
        label = old;

		// compose full attribute flags for this item
		int fullAttrs = 0;
		// Indices 0 to 8 are the packed bit fields, so OR-ing them rebuilds the whole flag word
		// for the text layout.
		for ( int i = 0; i < 9; ++i )
			fullAttrs |= getAttr( i );

		label = new TextItem( str, width, getAttr( 9 ), fullAttrs, icon );
	}

	public final String getText() {
		return label != null ? label.text : null;
	}

	public final int getIcon() {
		return label != null ? label.icon : -1;
	}
}
