/*
 * A scrollable grid or single-column list of text items or images, drawn on a Canvas with one cell
 * selected. The constructors size cells and rows through layout. paint draws the visible rows from
 * scrollRow on, and picks a layout from Game.state, from whether this is the game's main menu and
 * from whether per-row xs positions exist. handleKey moves selected and scrollRow and either
 * consumes the key or returns a direction code to the caller. The static focused field is shared
 * by every instance: selection outlines and getCursor depend on it, and fire forwards the choice
 * to Game.onGridSelect.
 */
package unnamed;

import com.mellerio.midlet.Tradition;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GridMenu
{
	/**
	 * Optional captions, indexed like items by cell (row * columns + column); only the selected
	 * one is drawn.
	 */
	String[] captions;
	String[] items;
	/**
	 * Title split by Game.wrapText into lines; null when there is no title, which also makes the
	 * title height 0.
	 */
	String[] wrappedLines;
	int columns;
	int drawX;
	int drawY;
	/**
	 * The one menu that currently owns input highlighting, shared across all instances and set by
	 * show.
	 */
	static GridMenu focused;
	int scrollOffset;
	/**
	 * First row drawn; paint covers rows scrollRow to scrollRow + visibleRows - 1.
	 */
	int scrollRow;
	int visibleRows;
	int originX;
	int originY;
	/**
	 * Animation counter advanced by paint and used for the pulsing colours.
	 */
	int tick;
	int textColor;
	int itemCount;
	int rowCount;
	byte textAlign;
	/**
	 * Per-row geometry (widths, heights, xs, ys) used instead of the computed grid when xs is
	 * non-null.
	 */
	byte[] widths;
	byte[] heights;
	int[] xs;
	int[] ys;
	boolean pulse;
	boolean showFrame;
	boolean enabled;
	boolean active;
	boolean wrap;
	boolean returnAtEdge;
	boolean autoScroll;
	boolean autoCenterX;
	boolean showPanel;
	boolean labelInCell;
	boolean showCaptions;
	boolean showShadow;
	boolean selectionVisible;
	boolean dirty;
	boolean showGrid;
	int gap;
	int cellWidth;
	int cellHeight;
	private Point cursor;
	Image[] images;
	/**
	 * Per-cell numbers drawn over icons; how a value shows depends on showCounts.
	 */
	byte[] counts;
	int frameTick;
	int iconMode;
	int selectMode;
	Image[] overlays;
	/**
	 * Index of the selected cell; -1 until reset sets it to 0.
	 */
	int selected;
	byte[] cellFlags;
	private int totalItems;
	public boolean hasBadges;
	/**
	 * Per-cell indexes into Game.badgeImages, with -1 meaning no badge; only read when hasBadges
	 * is true.
	 */
	public byte[] badges;
	
	public int spacingX;
	public int spacingY;
	public boolean showCounts = false;
	private ListCell listener = null;
	
	/**
	 * Text menu: cellWidth becomes the widest item plus 10, is widened to the title width plus 10
	 * if the title is wider, and is capped at screenWidth - 20. For example, items 50 and 70
	 * pixels wide give cellWidth 80, and on a 128-pixel screen the cap is 108.
	 */
	public GridMenu(String title, String[] items, int originX, int originY, int visibleRows, int columns, int selectedIndex, int spacingX, int spacingY)
	{
		this.wrappedLines = null;
		this.enabled = true;
		this.showFrame = true;
		this.returnAtEdge = true;
		this.autoCenterX = true;
		this.showPanel = true;
		this.labelInCell = true;
		this.showCaptions = true;
		this.showShadow = true;
		this.selectionVisible = true;
		this.showGrid = true;
		this.gap = 2;
		this.selected = -1;
		this.spacingX = spacingX;
		this.spacingY = spacingY;
		this.items = items;
		this.cursor = new Point();
		int count = 0;
		// A null items array counts as zero items, so rowCount becomes 0 and no text is drawn.
		if( items == null )
		{
			count = 0;
		}
		else
		{
			count = items.length;
		}
		this.totalItems = count;
		// layout sets cellWidth to 35, but the measured width below replaces it.
		this.layout(this.totalItems, originX, originY, visibleRows, columns);
		int cellWidth = 0;
		if( items != null )
		{
			for( int k = 0; k<items.length; ++k )
			{
				if( GameUtils.stringWidth(items[k]) > cellWidth )
				{
					cellWidth = (GameUtils.stringWidth(items[k]));
				}
			}
		}
		this.cellWidth = (cellWidth + 10);
		if( title != null )
		{
			int width = GameCanvas.font.stringWidth(title);
			this.wrappedLines = Game.wrapText(title, GameCanvas.screenWidth - 20);
			if( this.cellWidth < width )
			{
				this.cellWidth = (width + 10);
			}
		}
		if( this.cellWidth > GameCanvas.screenWidth - 20 )
		{
			this.cellWidth = (GameCanvas.screenWidth - 20);
		}
		this.reset();
		// Only the sign of selectedIndex is used: a non-negative value focuses and activates the
		// menu, while the selection stays at 0 from reset.
		if( selectedIndex >= 0 )
		{
			this.show(false);
		}
	}
	
	/**
	 * Image grid whose item count is visibleRows * columns, whatever the image array length; no
	 * reset is called, so selected stays -1.
	 */
	public GridMenu(Image[] images, int originX, int originY, int visibleRows, int columns, int spacingX, int spacingY)
	{
		this.wrappedLines = null;
		this.enabled = true;
		this.showFrame = true;
		this.returnAtEdge = true;
		this.autoCenterX = true;
		this.showPanel = true;
		this.labelInCell = true;
		this.showCaptions = true;
		this.showShadow = true;
		this.selectionVisible = true;
		this.showGrid = true;
		this.gap = 2;
		this.selected = -1;
		this.images = images;
		this.spacingX = spacingX;
		this.spacingY = spacingY;
		this.totalItems = visibleRows * columns;
		
		this.layout(this.totalItems, originX, originY, visibleRows, columns);
	}
	
	/**
	 * images must be non-null, because its length sets the item count.
	 */
	public GridMenu(Image[] images, int originX, int originY, int visibleRows, int columns, boolean showCounts, int spacingX, int spacingY)
	{
		this.wrappedLines = null;
		this.enabled = true;
		this.showFrame = true;
		this.returnAtEdge = true;
		this.autoCenterX = true;
		this.showPanel = true;
		this.labelInCell = true;
		this.showCaptions = true;
		this.showShadow = true;
		this.selectionVisible = true;
		this.showGrid = true;
		this.gap = 2;
		this.selected = -1;
		this.images = images;
		this.showCounts = showCounts;
		this.totalItems = this.images.length;
		this.spacingX = spacingX;
		this.spacingY = spacingY;
		
		this.layout(this.images.length, originX, originY, visibleRows, columns);
	}
	
	/**
	 * The defaults are set first and then three of them are replaced by the arguments, so the
	 * other flags keep the same defaults as the other constructors.
	 */
	public GridMenu(Image[] images, int originX, int originY, int visibleRows, int columns, boolean showPanel, boolean labelInCell, boolean showCaptions, int spacingX, int spacingY)
	{
		this.wrappedLines = null;
		this.enabled = true;
		this.showFrame = true;
		this.returnAtEdge = true;
		this.autoCenterX = true;
		this.showPanel = true;
		this.labelInCell = true;
		this.showCaptions = true;
		this.showShadow = true;
		this.selectionVisible = true;
		this.showGrid = true;
		this.gap = 2;
		this.selected = -1;
		this.images = images;
		this.totalItems = this.images.length;
		this.showPanel = showPanel;
		this.labelInCell = labelInCell;
		this.showCaptions = showCaptions;
		this.spacingX = spacingX;
		this.spacingY = spacingY;
		
		this.layout(this.images.length, originX, originY, visibleRows, columns);
	}
	
	public void centerX()
	{
		// Depends on getPixelWidth, so cellWidth and columns must be set first.
		this.originX = (Game.screenWidth - this.getPixelWidth()) / 2;
	}
	
	public void centerY()
	{
		this.originY = (Game.screenHeight - this.getPixelHeight()) / 2;
	}
	
	public int getPixelWidth()
	{
		// Eight pixels are added for the frame border; for example, 2 columns of 40 give 88.
		return this.cellWidth * this.columns + 8;
	}
	
	/**
	 * Title lines count 26 pixels each in state 101 and 16 otherwise, plus 16 for the frame; for
	 * example, 3 rows of 21 with a two-line title give 63 + 32 + 16 = 111 outside state 101.
	 */
	public int getPixelHeight()
	{
		int wrappedHeight = 0;
		if( this.wrappedLines != null )
		{
			if( Game.state == 101 )
			{
				wrappedHeight = 26 * this.wrappedLines.length;
			}
			else
			{
				wrappedHeight = 16 * this.wrappedLines.length;
			}
		}
		return this.cellHeight * this.visibleRows + wrappedHeight + 16;
	}
	
	/**
	 * Shared sizing for every constructor; cellHeight is fixed at 23 or 21 in state 101, depending
	 * on a screen wider than 128, and is the font height plus 2 otherwise.
	 */
	private void layout(int totalItems, int originX, int originY, int visibleRows, int columns)
	{
		this.originX = originX;
		this.originY = originY;
		this.visibleRows = visibleRows;
		this.columns = columns;
		this.cursor = new Point();
		this.cellWidth = 35;
		if( Game.state == 101 )
		{
			if( GameCanvas.screenWidth > 128 )
			{
				this.cellHeight = 20+3;
			}
			else
			{
				this.cellHeight = 18+3;
			}
		}
		else
		{
			this.cellHeight = GameCanvas.fontHeight + 2;
		}
		this.itemCount = totalItems;
		// number of rows, rounded up for a partly filled last row
		this.rowCount = totalItems / this.columns;
		if( this.rowCount * this.columns < totalItems )
		{
			++this.rowCount;
		}
	}
	
	public void reset()
	{
		this.textColor = 0;
		this.scrollRow = 0;
		this.selected = 0;
	}
	
	public void setSelected(int index)
	{
		this.selected = index;
	}
	
	/**
	 * handleKey passes 0 as index and the selected item as actionId.
	 */
	protected final void notifySelect(int index, int actionId)
	{
		Tradition.INSTANCE.game.onGridSelect(this, index, actionId);
	}
	
	/**
	 * The flag is inverted: show(false) activates the menu, show(true) leaves it inactive but
	 * focused.
	 */
	public void show(boolean b)
	{
		this.selectionVisible = true;
		GridMenu.focused = this;
		this.setActive(!b);
	}
	
	public void setActive(boolean b)
	{
		if( this.autoCenterX )
		{
			this.centerX();
		}
		this.active = b;
	}
	
	public boolean isFocused()
	{
		return GridMenu.focused == this;
	}
	
	public void paint(Graphics g)
	{
		// An inactive menu draws nothing, and its listener and tick are not advanced.
		if( !this.active )
		{
			return;
		}
		if( this.listener != null )
			this.listener.updateIndex();
		// Grows by 70 per frame and wraps to 0 once it passes 10000.
		this.tick += 70;
		if( this.tick > 10000 )
		{
			this.tick = 0;
		}
		int titleHeight = 0;
		if( this.wrappedLines == null)
		{
			titleHeight = 0;
		}
		else
		{
			// Each title line takes 16 pixels, plus 2; this offset pushes the cells below the
			// title.
			titleHeight = this.wrappedLines.length*16 + 2; 
		}
		if( this.showFrame )
		{
			int m = 8;
			if( this.visibleRows == 0 || this.columns == 0 || this.items == null )
			{
				m = 6;
			}
			// In states 104 and 101 each visible row gets a 106-wide bar starting 20 pixels left
			// of originX, and rows are 23 + spacingY apart; with spacingY 3 the third row starts
			// at originY + 3 + 52. The row where selected - scrollRow equals i is filled yellow,
			// the others blue.
			if( Game.state == 104 || Game.state == 101) {
				int selected = this.selected;
				int frameSelectIdx = Game.frameIcons.length;
				if( SmsGate.fullscreenEnabled ) {
					frameSelectIdx = Game.frameIcons.length+1;
				}
				int c = this.visibleRows;
				for( int i = 0; i<c; ++i )
				{
					int spaceX = 20;
					int width = 106;
					int offsetH = 2;
					int spaceY = 21 + spacingY + offsetH;
					if( GameCanvas.screenWidth > 128 )
						spaceY = 21 + spacingY + offsetH;
					else
						spaceY = 21 + spacingY + offsetH;
					if( c > 0 )
					{
						if( selected - this.scrollRow == i)
						{
							g.setColor(0xf1dd1f );
							g.fillRect( originX-spaceX , originY+3 + i*spaceY, width, 21 );
							g.setColor(0xd5a218 );
							g.fillRect( originX-spaceX , originY+3+10 +i*spaceY, width, 11 );
						}
						else
						{
							g.setColor(0x3a66c );
							g.fillRect( originX-spaceX , originY+3 + i*spaceY, width, 21 );
							g.setColor(0x5f38 );
							g.fillRect( originX-spaceX , originY+3+10 +i*spaceY, width, 11 );
						}			
						Game.drawPanel(g, Game.cursorImage, originX-spaceX , originY+3 + i*spaceY, width, 21 , true, 0, 1, 1, 1);
					}
				}
			}
			else if( this.showPanel ) {
				// The panel is sized to all columns plus 14 and to the visible rows plus the
				// border and title heights.
				Game.drawPanel(g, Game.panelImage, this.originX - 1, this.originY - 1, this.cellWidth * this.columns + 7 + 7, this.cellHeight * this.visibleRows + m + 8 + titleHeight, false, 0, 1, 1, 0);
			}
		}		
		if( this.wrappedLines != null )
		{
			for( int j = 0; j < this.wrappedLines.length; ++j )
			{
				// Each title line is drawn in black one pixel down and right, then in yellow on
				// top, to give a shadow.
				g.setColor(0);
				g.drawString(this.wrappedLines[j], this.originX + 9, this.originY + j * (GameCanvas.fontHeight + spacingY) + 3, Graphics.TOP | Graphics.LEFT);
				g.setColor(0xffff00);
				g.drawString(this.wrappedLines[j], this.originX + 8, this.originY + j * (GameCanvas.fontHeight + spacingY) + 2, Graphics.TOP | Graphics.LEFT);
			}
		}
		int iconHeight = 0;
		this.drawY = 0;
		this.drawX = 0;
		// Walks the visible rows and every column, computing the top-left of each cell from
		// origin, cell size and spacing.
		for( int index = this.scrollRow; index < this.scrollRow + this.visibleRows; ++index )
		{
			for( int k = 0; k < this.columns; ++k )
			{
				this.drawX = this.originX + (this.cellWidth + this.spacingX) * k + iconHeight;
				this.drawY = this.originY + (this.cellHeight + this.spacingY) * (index - this.scrollRow) + iconHeight;
				// cell is the item index: row * columns + column.
				int cell = index * this.columns + k;
				int rectColor = -1;
				// Cells past the image array are skipped, so a partly filled last row draws no
				// image.
				if( this.images != null && cell < this.images.length )
				{
					if( this == Tradition.INSTANCE.game.mainMenu )
					{
						// The main menu indexes images, cells and positions by row, not by cell. Its
						// positions come from Game.cellPos pairs (x at 2*index, y at 2*index+1),
						// ignoring originX and originY.
						g.drawImage(Game.cellImages[index], Game.cellPos[index * 2], Game.cellPos[index * 2 + 1], 0);
						if( this.images[index] != null )
						{
							if( hasBadges && badges[index]!=-1 ) {
								g.drawImage(Game.badgeImages[badges[index]], Game.cellPos[index * 2] + 2, Game.cellPos[index * 2 + 1] + 2, 0);
							}
							g.drawImage(this.images[index], Game.cellPos[index * 2] + 2, Game.cellPos[index * 2 + 1] + 2, 0);
						}
						if( this.selected == index && GridMenu.focused == this )
						{
							this.cursor.setPosX(Game.cellPos[index * 2]);
							this.cursor.setPosY(Game.cellPos[index * 2 + 1]);
							if( this.pulse )
							{
								g.setColor(this.tick % 255, this.tick % 255, 0);
							}
							else
							{
								g.setColor(16776960);
							}
							g.drawRoundRect(Game.cellPos[index * 2], Game.cellPos[index * 2 + 1], Game.cellImages[index].getWidth(), Game.cellImages[index].getHeight(), 2, 2);
						}
					}
					else if( this.xs == null )
					{//icons
						int gridColor = 0;
						if( this.showGrid )
						{
							gridColor = 8998913;
							g.setColor(gridColor);
							g.drawRect(this.drawX + iconHeight + 5 + 2, this.drawY + titleHeight - this.scrollOffset + 5 + 3, this.cellWidth - this.gap, this.cellHeight - this.gap);
						}
						if( this.images[cell] != null )
						{
							// Mode 1 draws the check icon 3 pixels left of and 3 pixels above the
							// icon position.
							if( this.iconMode > 0 )
							{
								switch( this.iconMode )
								{
								case 1:
									Game.drawImageAt(g, Game.checkIcon, this.drawX + iconHeight + 2 + (this.cellWidth - this.images[cell].getWidth() - 1) / 2 + 2, this.drawY + titleHeight - this.scrollOffset + 2 + (this.cellHeight - this.images[cell].getHeight() - 1) / 2 + 3);
									break;
								}
							}

							// The badge is drawn before the icon, so the icon is painted over it.
							if( hasBadges && badges[cell]!=-1 ) {
								Game.drawImageAt(g, Game.badgeImages[badges[cell]], this.drawX + iconHeight + 5 + (this.cellWidth - this.images[cell].getWidth() - 1) / 2 + 2, this.drawY + titleHeight - this.scrollOffset + 5 + (this.cellHeight - this.images[cell].getHeight() - 1) / 2 + 3);
							}
							Game.drawImageAt(g, this.images[cell], this.drawX + iconHeight + 5 + (this.cellWidth - this.images[cell].getWidth() - 1) / 2 + 2, this.drawY + titleHeight - this.scrollOffset + 5 + (this.cellHeight - this.images[cell].getHeight() - 1) / 2 + 3);
							if( this.counts != null )
							{	//counts
								// With showCounts, only counts above 1 are shown, 12 pixels lower;
								// otherwise any positive count is shown at the top, and zero or
								// negative draws a progress bar when the game's infoPanel exists.
								if( this.showCounts )
								{
									if( this.counts[cell] > 1 )
									{
										// Appending to an empty StringBuffer turns the byte count
										// into its decimal text.
										Game.drawCount(g, Game.countFont, new StringBuffer().append(this.counts[cell]).append("").toString(), this.drawX + iconHeight + 5 + (this.cellWidth - this.images[cell].getWidth() - 1) / 2 + 2, this.drawY + titleHeight - this.scrollOffset + 5 + 12 + (this.cellHeight - this.images[cell].getHeight() - 1) / 2, 6, 0);
									}
								}
								else if( this.counts[cell] > 0 )
								{
									Game.drawCount(g, Game.countFont, new StringBuffer().append(this.counts[cell]).append("").toString(), this.drawX + iconHeight + 5 + (this.cellWidth - this.images[cell].getWidth() - 1) / 2 + 2, this.drawY + titleHeight - this.scrollOffset + 5 + (this.cellHeight - this.images[cell].getHeight() - 1) / 2, 6, 0);
								}
								else if( this.counts[cell] <= 0 )
								{	//bar
									if( Tradition.INSTANCE.game.infoPanel != null )
									{
										Game.drawProgressBar(g, this.drawX + iconHeight + 6 + (this.cellWidth - this.images[cell].getWidth() - 1) / 2 + 2, this.drawY + titleHeight - this.scrollOffset + 9 + (this.cellHeight - this.images[cell].getHeight() - 1) / 2, 19, 14, 0xa0a0a0, 2);
									}
								}									
							}
						}
						
						// The outline is drawn when this menu is focused or is the game's
						// hoverMenu.
						if( this.selected == cell && (GridMenu.focused == this || (this == Tradition.INSTANCE.game.hoverMenu )) )
						{
							switch( this.selectMode )
							{
							case 0:
								// Java uses only the low five bits of the shift distance, so
								// yellow 0xFFFF00 is shifted right by tick mod 32, which cycles
								// the outline colour as tick grows.
								g.setColor(16776960>>this.tick );
								g.drawRoundRect(this.drawX + iconHeight + 4 + 2, this.drawY + titleHeight - this.scrollOffset + 4 + 3, this.cellWidth, this.cellHeight, 2, 2 );
								g.setColor( 0xff0000 );
								this.cursor.setPosX( this.drawX + iconHeight + 4 + 2 );
								this.cursor.setPosY( this.drawY + titleHeight - this.scrollOffset + 4 + 3 );
								break;
							case 2:									
								// Mode 2 draws the cell's overlay image centred on the cell, only
								// when the overlays array covers that index.
								if( this.overlays != null && cell>=0 && cell<this.overlays.length ) {
									Game.drawImageAt(g, this.overlays[cell], this.drawX + iconHeight + 5 + (this.cellWidth - this.overlays[cell].getWidth() - 1) / 2 + 2, this.drawY + titleHeight - this.scrollOffset + 5 + (this.cellHeight - this.overlays[cell].getHeight() - 1) / 2 + 3);
								}
								break;
							}
						}
					}
					else {
						// Explicit-layout branch: the image comes from the cell, but its box comes
						// from xs, ys, widths and heights indexed by row.
						if( this.images[cell] != null )
						{
							Game.drawImageAt(g, this.images[cell], this.xs[index] + (this.widths[index] - this.images[cell].getWidth() - 1) / 2 + 1, this.ys[index] + (this.heights[index] - this.images[cell].getHeight()) / 2 + 1);
							g.setColor(rectColor);
							if( rectColor > 0 && rectColor != 0xffffff )
							{
								g.fillRect(this.xs[index] + (this.widths[index] - this.images[cell].getWidth() - 1) / 2 + 1 + 3, this.ys[index] + (this.heights[index] - this.images[cell].getHeight()) / 2 + 1 + 5, 3, 3);
							}
						}
						if( this.selected == cell && GridMenu.focused == this)
						{
							// In pulse mode an extra outline one pixel larger is drawn in a colour
							// taken from tick.
							if( this.pulse )
							{
								g.setColor(this.tick % 255, this.tick % 255, 0);
								g.drawRoundRect(this.xs[index] - 1, this.ys[index], this.widths[index] + 2, this.heights[index] + 2, 2, 2);
							}
							else
							{
								g.setColor(16776960);
							}
							g.drawRoundRect(this.xs[index], this.ys[index] + 1, this.widths[index], this.heights[index], 2, 2);
						}
					}
				}
				// Text pass: every visible item is drawn in white, or in textColor when it is
				// non-zero, then the selected one is drawn again over it.
				if( this.items != null )
				{
					int addX = 0;
					
					g.setColor(16777215);
					if( this.textColor != 0 )
					{
						g.setColor(this.textColor);
					}
					if( this.textAlign == 1 && cell < this.items.length )
					{
						// Centred alignment across the whole grid width: cellWidth 60, 2 columns
						// and text 40 wide give (120 - 40) / 2 - 5 = 35.
						addX = (this.cellWidth * this.columns - GameCanvas.font.stringWidth(this.items[cell])) / 2 - 5;
					}
					if( cell < this.items.length )
					{
						if( Game.state == 104) {
							// State 104 uses the bitmap font centred around 36 pixels into the
							// cell, by subtracting half the measured width.
							BitmapFont.drawText(g, items[cell], drawX+iconHeight + 12 + addX + 1 + 25 - 2 - (BitmapFont.measureWidth(items[cell])>>1), drawY+ titleHeight-this.scrollOffset + 8, 0, 0xffdc00);
						}
						else {
							g.drawString(items[cell], this.drawX+iconHeight + 12 + addX + 1 - 2, this.drawY+ titleHeight-this.scrollOffset + 6+ 4, 0);
						}
					}
					if( this.selected == cell )
					{
						if( this.textAlign == 1 && cell < this.items.length )
						{
							addX = (this.cellWidth * this.columns - GameCanvas.font.stringWidth(this.items[cell])) / 2 - 5;
						}
						if( cell < this.items.length )
						{
							int itemColor = 0xffff00;
							// The colour is 0xffff00 on one tick in three and 0xffdc00 otherwise,
							// which makes the selection flicker.
							if( Game.animTick % 3 == 0 ) itemColor = 0xffff00;
							else itemColor = 0xffdc00;
							if( Game.state == 104 ) {
								BitmapFont.drawText(g, items[cell], drawX+iconHeight + 12 + addX + 1 + 25 - 2 - (BitmapFont.measureWidth(items[cell])>>1), drawY+ titleHeight-this.scrollOffset + 8, 0, 0xddff);
							}
							else {
								if (showShadow) {
								}
								if( this.selectionVisible ) {
									Game.drawText(g, this.items[cell], this.drawX+iconHeight + 12 + addX + 1 - 2, this.drawY+ titleHeight-this.scrollOffset + 5+ 4, 0, itemColor);
									// The arrows on both sides move outward by animTick % 4 pixels
									// and use frames 4 and 5 of the arrow strip.
									Game.drawFrame(g, Game.arrowImage, this.drawX+iconHeight + 12 + 1 + addX - Game.animTick % 4 - Game.arrowImage.getWidth(), this.drawY+ titleHeight-this.scrollOffset + 5+ 4 + (Game.fontHeight-10)/2, 4 );
									Game.drawFrame(g, Game.arrowImage, this.drawX+iconHeight + 12 + addX - 2 + Game.animTick % 4 + GameUtils.stringWidth(this.items[cell]), this.drawY+ titleHeight-this.scrollOffset + 5+ 4 + (Game.fontHeight-10)/2, 5 );
								}
							}
						}
					}
				}
				// Only the selected cell's caption is drawn, 16 pixels above the cell; when
				// labelInCell is false it is pinned to originX + 5.
				if( this.selected == index * this.columns + k && this.captions != null && this.showCaptions )
				{
					if( !this.labelInCell )
					{
						this.drawX = this.originX + 5;
					}
					Game.drawText(g, this.captions[index * this.columns + k], this.drawX, this.drawY + titleHeight - 16, 0, 16777215);
				}
			}
		}
		// Restores a full-screen clip for whatever is drawn next.
		g.setClip(0, 0, Game.screenWidth, Game.screenHeight);	
	}
	
	public int getSelectedIndex()
	{
		// Returns -1 for an empty menu or a selection past the item count.
		if( this.itemCount > 0 && this.selected < this.itemCount )
		{
			return this.selected;
		}
		return -1;
	}
	
	/**
	 * Returns 0 when the key is used or the menu is disabled, and 1 to 4 (up, down, left, right)
	 * when the move leaves the grid for the caller to handle. Fire notifies the game and the key
	 * is still run through the switch below.
	 */
	public int handleKey(int key)
	{
		if( this.enabled )
		{
			if( Game.isFireKey(key) && this.getSelectedIndex() >= 0 )
			{
				this.notifySelect(0, this.getSelectedIndex());
			}
			if( Game.state == 104 )
			{
				// In state 104 the menu is a vertical list, so left and right are turned into up
				// and down.
				if( key==Canvas.KEY_NUM4 || key==3 ) key = Canvas.KEY_NUM2;
				if( key==Canvas.KEY_NUM6 || key==4 ) key = Canvas.KEY_NUM8;
			}
			switch( key )
			{
			case 1:
			case Canvas.KEY_NUM2:
				if( this.rowCount > 1 )
				{
					// Scrolls up once the selection is in the top half of the window; with
					// visibleRows 4, scrollRow 2, 3 columns and selected 9, row 3 - 2 = 1 <= 2, so
					// scrollRow becomes 1 and selected 6.
					if( this.scrollRow > 0 && this.selected / this.columns - this.scrollRow <= this.visibleRows / 2 )
					{
						--this.scrollRow;
					}
					if( this.selected >= this.columns )
					{
						this.selected -= this.columns;
						break;
					}
					// From the top row, without wrap the selection jumps to the last item and the
					// window scrolls to the bottom, or to row 0 when every row fits.
					if( !this.wrap )
					{
						this.selected = this.itemCount - 1;
						if( this.visibleRows > this.rowCount )
						{
							this.scrollRow = 0;
							break;
						}
						this.scrollRow = this.rowCount - this.visibleRows;
						break;
					}
					return 1;
				}
				else
				{
					return 1;
				}
			case 2:
			case Canvas.KEY_NUM8:
				if( this.rowCount > 1 )
				{
					// Scrolls down only while rows remain below the window and the selection is in
					// its lower half.
					if( this.rowCount - this.scrollRow > this.visibleRows && this.selected / this.columns - this.scrollRow >= this.visibleRows / 2 )
					{
						++this.scrollRow;
					}
					// Rows before the last can move down by a whole row; (rowCount - 1) * columns
					// is the first index of the last row.
					if( this.selected < (this.rowCount - 1) * this.columns )
					{
						this.selected += this.columns;
						break;
					}
					if( !this.wrap )
					{
						this.selected = 0;
						this.scrollRow = 0;
						break;
					}
					return 2;
				}
				else
				{
					return 2;
				}
			case 3:
			case Canvas.KEY_NUM4:
				if( this.columns > 1 )
				{
					if( this.selected >= 1 )
					{
						--this.selected;
						// With wrap, stepping back into the previous row's last column is undone,
						// so the selection stays in its row and the edge is reported when
						// returnAtEdge is set.
						if( this.wrap && this.selected % this.columns == this.columns - 1 )
						{
							++this.selected;
							if( this.returnAtEdge )
							{
								return 3;
							}
						}
						break;
					}
					if( !this.wrap )
					{
						this.selected = this.itemCount - 1;
						// Clamped at 0 so a grid with fewer rows than the window does not scroll
						// to a negative row.
						this.scrollRow = Math.max(this.rowCount - this.visibleRows, 0);
						break;
					}
					return 3;
				}
				else
				{
					return 3;
				}
			case 4:
			case Canvas.KEY_NUM6:
				if( this.columns > 1 )
				{
					// The limit counts every slot of the last row: 7 items in 3 columns give
					// rowCount 3 and a limit of 8.
					if( this.selected < this.rowCount * this.columns - 1 )
					{
						++this.selected;
						// With wrap, a step into column 0 of the next row is undone, as for the
						// left key.
						if( this.wrap && this.selected % this.columns == 0 )
						{
							--this.selected;
							if( this.returnAtEdge )
							{
								return 4;
							}
						}
						break;
					}
					if( !this.wrap )
					{
						this.selected = 0;
						this.scrollRow = 0;
						break;
					}
					return 4;
				}
				else
				{
					return 4;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Called per frame: while rows remain below the window, the content slides up 3 pixels a frame
	 * and scrollRow advances once a full cellHeight has passed, so a 21-pixel row takes 7 frames.
	 */
	public void tick()
	{
		if( this.autoScroll && this.scrollRow < this.rowCount - this.visibleRows )
		{
			this.scrollOffset += 3;
			if( this.scrollOffset >= this.cellHeight )
			{
				this.scrollOffset = 0;
				++this.scrollRow;
				this.frameTick = 0;
			}
		}
	}
	
	/**
	 * tags are indexed like images: by cell in icon grids and by row on the main menu.
	 */
	public void setBadges( byte[] tags , boolean show) {
		this.hasBadges = show;
		this.badges = tags;
	}
	
	public Point getCursor()
	{
		// The cursor is only updated in paint for the selected cell, so before the first paint it
		// is the point set up in the constructor.
		if( GridMenu.focused == this )
		{
			return this.cursor;
		}
		return null;
	}

	/**
	 * The listener's updateIndex runs at the start of each paint while the menu is active.
	 */
	public void setListener(ListCell listener) {
		this.listener = listener;
	}
	
}
