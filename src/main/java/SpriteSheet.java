/*
 * Holds images for an animated object, either one file per frame or one sheet laid out as a grid,
 * and draws a chosen frame. For a grid, frame size is the sheet size divided by columns and rows,
 * and drawing clips to one cell and shifts the sheet so that cell lands at the target point.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet
{
	public Image[] frames;
	public int frameWidth, frameHeight, frameCount;
	private String baseName;
	private int columns, rows;

	public SpriteSheet(int nFrames, String baseName) {

		this.frameCount = nFrames;
		this.baseName = baseName;
		frames = new Image[frameCount];
		loadFrames();
		
		columns = 1;
		rows = 1;		
	}	
	
	public SpriteSheet(int nFrames, String baseName, int columns, int rows) {

		this(nFrames, baseName);
		this.columns = columns;
		this.rows = rows;
		frameWidth /= columns;
		frameHeight /= rows;
	}
	
	void loadFrames() {
		
		for (int q=0; q < frameCount; q++) {
			
			// A single frame uses baseName as is; more frames append the index, e.g. name0, name1.
			String fileNameStr
				= frameCount < 2 ? baseName : baseName + q; 
				
			try {
				frames[q] = Device.loadImage(fileNameStr);
				// Frame size comes from the last image that loaded; an image that fails leaves a
				// null slot, and the exception from getWidth is caught below.
				frameWidth = frames[q].getWidth();
				frameHeight = frames[q].getHeight();
			}
			
			catch (Exception e) {
				System.out.print("Gfx: Can't find " + fileNameStr + "\n");
			}
		}		
		
	}

	public Image getFrame(int index) {
	    return  frames[index];
	}
	
	public void drawFrame(Graphics g, int x, int y, int anchor) {
		g.drawImage(frames[0], x, y, anchor);		
	}
	public void drawFrame(Graphics g, int index, int x, int y, int anchor) {
		// With 4 columns, index 6 is column 2, row 1, so the sheet is drawn two frame widths left
		// and one height up; the old clip is restored afterwards.
		int sheetCol = index % columns;
		int sheetRow = index / columns;
		if ((columns > 1) || (rows > 1)) {
			/* Clip to one cell of the sheet */
			int oldClipX = g.getClipX(), oldClipY = g.getClipY();
            int oldClipW = g.getClipWidth(), oldClipH = g.getClipHeight();
            SubHuntCanvas.clipRect(g, x, y, frameWidth, frameHeight);
            g.drawImage(frames[0], x - sheetCol * frameWidth, y - sheetRow * frameHeight, anchor);
			SubHuntCanvas.setClip(g, oldClipX, oldClipY, oldClipW, oldClipH);
		}
		else {
			g.drawImage(frames[index],x,y,anchor);
		}
		   
	}	
}
