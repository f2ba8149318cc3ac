/*
 * Draws a dependency parse as a row of token columns with curved arcs above them. Guessed arcs
 * missing from the gold parse are red, and gold arcs missing from the guess are blue. Each setter
 * marks the cached image stale and repaints. paintComponent then runs a measuring pass
 * (estimateDimension) and a painting pass (drawSentenceImage), which share drawToken and
 * drawEdges, and their draw flag decides whether anything is painted. The cached image is sized
 * from the measured extent and drawn against the panel's bottom edge.
 */
package i2.dependencyparser.viewer;

import i2.dependencyparser.Edge;
import i2.dependencyparser.Parse;
import i2.dependencyparser.Token;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class ParsePanel extends JPanel {

	private Parse sentence;
	private Parse gold;
	private double zoom = 1.0;
	/**
	 * Holds the cached rendering of the whole parse. It stays null until the first paint, so
	 * getBufferHeight and getBufferWidth need a prior paint.
	 */
	private BufferedImage buffer;

	public boolean isDrawLabels() {
		return drawLabels;
	}

	public boolean isDrawGuess() {
		return drawGuess;
	}

	public void setDrawGuess(boolean drawGuess) {
		this.drawGuess = drawGuess;
		this.updateBuffer = true;
		repaint();
	}

	public boolean isDrawGold() {
		return drawGold;
	}

	public int getBufferHeight() {
		return buffer.getHeight();
	}

	public int getBufferWidth() {
		return buffer.getWidth();
	}
	
	public void setDrawGold(boolean drawGold) {
		this.drawGold = drawGold;
		this.updateBuffer = true;
		repaint();
	}

	public void setDrawLabels(boolean drawLabels) {
		this.drawLabels = drawLabels;
		this.updateBuffer = true;
		repaint();
	}

	public void setDrawPOS(boolean drawPOS) {
		this.drawPos = drawPOS;
		this.updateBuffer = true;
		repaint();
	}

	private boolean drawLabels = false;
	private float marginConstant = 20;
	/**
	 * Sets the horizontal gap between token columns. setZoom recomputes it as zoom times
	 * marginConstant plus 5.
	 */
	private float margin = 20;
	private float distanceFactorConstant = 15;
	/**
	 * Sets how far an arc rises per token of distance between its ends. setZoom scales it from
	 * distanceFactorConstant.
	 */
	private float distanceFactor = 15;
	private int initialFontSize = 14;
	/**
	 * Set by each setter and cleared in paintComponent once the buffer is rebuilt.
	 */
	private boolean updateBuffer = true;
	private boolean drawPos = false;

	private boolean drawGuess = true;
	private boolean drawGold = true;

	private Font tokenFont = new Font("Helvetica", Font.BOLD, initialFontSize);
	private Font labelFont = new Font("Helvetica", Font.BOLD, initialFontSize-5);
	private boolean drawCPos=false;
	private boolean drawLemma =false;
	private boolean drawFeats =false;

	public boolean isDrawCPos() {
		return drawCPos;
	}

	public void setDrawCPos(boolean drawCPos) {
		this.drawCPos = drawCPos;
		this.updateBuffer = true;
		repaint();
	}

	public boolean isDrawLemma() {
		return drawLemma;
	}

	public void setDrawLemma(boolean drawLemma) {
		this.drawLemma = drawLemma;
		this.updateBuffer = true;
		repaint();
	}

	public boolean isDrawFeats() {
		return drawFeats;
	}

	public void setDrawFeats(boolean drawFeats) {
		this.drawFeats = drawFeats;
		this.updateBuffer = true;
		repaint();
	}

	/**
	 * Loads a parse from a CoNLL file (the first argument, or a default path) and shows it as both
	 * guess and gold. The process exits when the window closes.
	 */
	static public void main(String[] args) throws FileNotFoundException {
		JFrame frame = new JFrame("blah");

		String file = args.length > 0 ? args[0] : "/group/project/conllx/data/japanese/verbmobil/train/split_train.conll";
		BufferedReader sentences = new BufferedReader(new FileReader(file));
		Parse sentence = new Parse();
		Parse.loadFromCoNLL(sentences,sentence);

		frame.setSize(500,500);
		ParsePanel dependenciesViewer = new ParsePanel();
		dependenciesViewer.setGuess(sentence);
		dependenciesViewer.setGold(sentence);
		frame.setContentPane(dependenciesViewer);
		frame.setVisible(true);

		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				System.exit(0);
			}
		});

	}

	public double getZoom() {
		return zoom;
	}

	public void setZoom(double zoom) {
		this.zoom = zoom;
		margin =(float) (zoom * marginConstant) + 5;
		// moderateZoom moves only 30% of the way from 1 toward zoom, so fonts and arc heights
		// change less than the margin. For example, zoom 2 gives moderateZoom 1.3, an 18-point
		// token font, 11-point labels, distanceFactor 19.5 and margin 45.
		double moderateZoom = zoom + (1 - zoom)*0.7;
		this.tokenFont = new Font("Helvetica", Font.BOLD, (int)((double)initialFontSize * moderateZoom));
		this.labelFont = new Font("Helvetica", Font.BOLD, (int)((double)(initialFontSize-5) * moderateZoom));
		this.distanceFactor = (float)(moderateZoom * distanceFactorConstant);
		updateBuffer = true;
		invalidate();
		validate();
		repaint();
	}

	public ParsePanel() {
		setDoubleBuffered(true);
	}

	public void setGuess(Parse sentence) {
		this.sentence = sentence;
		updateBuffer = true;
		repaint();
	}


	public Parse getGold() {
		return gold;
	}

	public void setGold(Parse gold) {
		updateBuffer  = true;
		this.gold = gold;
		repaint();
	}

	/**
	 * Lays out the parse exactly as drawSentenceImage does, but paints nothing. It starts at
	 * baseline 0, so text and arcs extend into negative y. The width is the x after the last
	 * column and its trailing margin, and the height is minus the highest arc or label top.
	 */
	protected Dimension estimateDimension(Graphics2D g2d) {
		g2d.setColor(Color.BLACK);

		Vector<Rectangle2D> tokens = new Vector<Rectangle2D>(gold.size());

		FontRenderContext frc = g2d.getFontRenderContext();

		// Ends as the top of the tallest token column (the most negative y), which is where every
		// arc starts.
		double minY = 100000;

		float x = 0;
		float y = 0;
		for (int i = 0; i < gold.size(); ++i) {
			Token token = gold.getToken(i);

			Rectangle2D bounds = drawToken(token, tokenFont, g2d, x, y,false);
			tokens.add(bounds);

			minY = Math.min(minY, y - bounds.getHeight());

			// Each column advances by its widest text line plus the margin.
			x = (float) (x + (bounds.getWidth() + margin));
		}

		int minUpperY = drawEdges(tokens, g2d, minY, frc,false);


		return new Dimension((int)(x * 1), -minUpperY);
	}

	/**
	 * Paints the token columns with their baseline at y, then the arcs. The arcs must come after
	 * all token boxes exist, because each arc needs the centres of both of its ends.
	 */
	protected void drawSentenceImage(Graphics2D g2d, int y) {

		g2d.setColor(Color.BLACK);
		Vector<Rectangle2D> tokens = new Vector<Rectangle2D>(gold.size());


		Font f = tokenFont;
		FontRenderContext frc = g2d.getFontRenderContext();

		double minY = 100000;

		float x = 0;
		for (int i = 0; i < gold.size(); ++i) {
			Token token = gold.getToken(i);

			Rectangle2D bounds = drawToken(token, f, g2d, x, y,true);
			tokens.add(bounds);

			minY = Math.min(minY, y - bounds.getHeight());

			x = (float) (x + (bounds.getWidth() + margin));
		}

		drawEdges(tokens, g2d, minY, frc,true);
	}

	/**
	 * Finds how guess and gold differ through Parse.matches, then sends each arc through the
	 * single-edge drawEdges and returns the smallest arc top. Guessed arcs are drawn when
	 * drawGuess is on. Gold arcs are drawn only when the guess lacks them, or when there is no
	 * guess or it is hidden, so an arc both parses share is drawn once. Hidden arcs still count
	 * toward the returned height, because the flags only suppress painting.
	 */
	private int drawEdges(Vector<Rectangle2D> tokens, Graphics2D g2d, double minY, FontRenderContext frc, boolean draw) {
		HashSet<Edge> notInGold = new HashSet<Edge>();
		HashSet<Edge> notInGuess = new HashSet<Edge>();
		HashSet<Edge> wrongLabelGuess = new HashSet<Edge>();

		if (sentence != null)
			sentence.matches(gold, notInGold, notInGuess, wrongLabelGuess);

		// Starts large so that the first arc's top replaces it.
		int minUpperY = 10000;

		if (null != sentence)
			for (int i = 0; i < sentence.size(); ++i) {
				// The token boxes come from the gold parse, so the guess is indexed by the same
				// positions.
				Rectangle2D head = tokens.get(i);
				for (Edge edge : sentence.getOutgoingEdges(sentence.getToken(i)))
				{

					if (gold != null & notInGold.contains(edge))
						g2d.setColor(Color.RED);

					minUpperY = drawEdges(tokens, edge, i, head, minY, minUpperY, g2d, labelFont,frc, draw && drawGuess);


					// Restores black so that later matching arcs are not painted red.
					if (gold != null & notInGold.contains(edge))
						g2d.setColor(Color.BLACK);
				}
			}
		if (null != gold)
			for (int i = 0; i < gold.size(); ++i) {
				Rectangle2D head = tokens.get(i);
				for (Edge edge : gold.getOutgoingEdges(gold.getToken(i)))
				{
					if (notInGuess.contains(edge)) {
						g2d.setColor(Color.BLUE);

						minUpperY = drawEdges(tokens, edge, i, head, minY, minUpperY, g2d, labelFont, frc, draw && drawGold);

						g2d.setColor(Color.BLACK);
					} else	if (null == sentence || !drawGuess) {
						minUpperY = drawEdges(tokens, edge, i, head, minY, minUpperY, g2d, labelFont, frc, draw && drawGold);
					}
				}
			}
		return minUpperY;
	}

	/**
	 * Makes arc height grow with token distance. For example, with minY -20 and distanceFactor 15,
	 * an arc spanning 3 tokens peaks at -65. middleX is the midpoint between the two centres. The
	 * arc runs from the head centre up to that peak and down to the child centre. A label is
	 * centred just above the peak and raises minUpperY by its own height.
	 */
	private int drawEdges(Vector<Rectangle2D> tokens, Edge edge, int i, Rectangle2D head, double minY, int minUpperY, Graphics2D g2d, Font labelFont, FontRenderContext frc, boolean drawEdges) {
		Rectangle2D child = tokens.get(edge.getTo().getPosition());

		int distance = Math.abs(i - edge.getTo().getPosition());
		double fromX = Math.min(head.getCenterX(), child.getCenterX());
		double toX = Math.max(head.getCenterX(), child.getCenterX());
		double distX = toX - fromX;
		double upperY = minY  - distance * distanceFactor;

		minUpperY = (int) Math.min(upperY, minUpperY);
		double middleX = (child.getCenterX() - head.getCenterX())/2 + head.getCenterX();

		if (drawEdges) {
			paintArrow(g2d, (float)head.getCenterX(), (float)minY, (float)middleX, (float) upperY, (float)child.getCenterX(), (float)minY);

			if (drawLabels) {
				TextLayout tl = new TextLayout(edge.getLabel(), labelFont, frc);
	
				tl.draw(g2d, (float)(middleX - tl.getBounds().getWidth()/2), (float)(upperY - tl.getBounds().getHeight() + 3));
	
				minUpperY = (int) Math.min(upperY-tl.getBounds().getHeight(), minUpperY);
			}
		} else if (drawLabels) {
			// Measuring only: the label height still counts, as when drawing.
			minUpperY = (int) Math.min(upperY-new TextLayout(edge.getLabel(), labelFont, frc).getBounds().getHeight(), minUpperY);
		}

		return minUpperY;
	}

	/**
	 * Stacks the enabled lines for the p, cp, lemma and feats features upward from baseline y, in
	 * gray and 3 pixels apart, with the token name in black on top. It returns a box at (x, y)
	 * whose width is the widest line and whose height is the total rise, so its y is the baseline
	 * and not the top. Measuring (draw false) gives the same box.
	 */
	private Rectangle2D drawToken(Token token, Font f, Graphics2D g2d, float x, float y, boolean draw) {


		FontRenderContext frc = g2d.getFontRenderContext();
		// All five layouts are built even when their lines are off. Each token therefore needs
		// non-empty p, lemma, cp and feats values, because TextLayout rejects an empty string.
		TextLayout tl = new TextLayout(token.getName(), f, frc);
		TextLayout tlPos = new TextLayout(token.getFeature("p"), f, frc);
		TextLayout tlLemma = new TextLayout(token.getFeature("lemma"), f, frc);
		TextLayout tlCPos = new TextLayout(token.getFeature("cp"), f, frc);
		TextLayout tlFeats = new TextLayout(token.getFeature("feats"), f, frc);

		float maxWidth = 0;
		float currentY = y;
		g2d.setColor(Color.GRAY);
		if (drawPos) {
			if (draw)
				tlPos.draw(g2d, x,currentY);
			maxWidth = (float) Math.max(maxWidth, tlPos.getBounds().getWidth());
			currentY = (float) (currentY - (tlPos.getBounds().getHeight()+3));
		}
		if (drawCPos) {
			if (draw)
				tlCPos.draw(g2d, x,currentY);
			maxWidth = (float) Math.max(maxWidth, tlCPos.getBounds().getWidth());
			currentY = (float) (currentY - (tlCPos.getBounds().getHeight()+3));
		}
		if (drawLemma) {
			if (draw)
				tlLemma.draw(g2d, x,currentY);
			maxWidth = (float) Math.max(maxWidth, tlLemma.getBounds().getWidth());
			currentY = (float) (currentY - (tlLemma.getBounds().getHeight()+3));
		}
		if (drawFeats) {
			if (draw)
				tlFeats.draw(g2d, x,currentY);
			maxWidth = (float) Math.max(maxWidth, tlFeats.getBounds().getWidth());
			currentY = (float) (currentY - (tlFeats.getBounds().getHeight()+3));
		}

		g2d.setColor(Color.BLACK);
		if (draw)
			tl.draw(g2d, x,currentY);

		maxWidth = (float) Math.max(maxWidth, tl.getBounds().getWidth());
		currentY = (float) (currentY - (tl.getBounds().getHeight()));

		Rectangle2D bounds = new Rectangle2D.Double(x, y, maxWidth, y - currentY);
		return bounds;
	}


/**
 * Draws the arc as two quadratic curves through the peak (mx, my). The first rises vertically from
 * (x1, y1) and bends over to the peak. The second, whose control point sits above x2, comes down
 * vertically onto (x2, y2), where a filled arrow head is placed.
 */
protected void paintArrow(Graphics2D g2d, float x1, float y1, float mx, float my, float x2, float y2) {
	GeneralPath path = new GeneralPath();
	path.moveTo(x1, y1);
	path.quadTo(x1,my , mx, my);
	g2d.draw(path);


	float p1x = mx;
	float p1y = my;

	float cx = x2;
	float cy = my;
	float p2x = x2;
	float p2y = y2;

	float arrSize = 5f;
	float adjSize = (float) (arrSize / Math.sqrt(2));

	// arrow head direction depends on whether the edge points left or right
	float ex = p2x-cx + x1 > x2 ? -3 : 3;
	float ey = p2y-cy;
	float norm = (float) Math.sqrt(ex*ex+ey*ey);
	ex /= norm;
	ey /= norm;

	path.quadTo(cx, cy, p2x, p2y);

	g2d.draw(path);

	path = new GeneralPath();

	path.moveTo(p2x, p2y);
	// Each base corner lies 5 pixels from the tip, along the unit direction (ex, ey) rotated by
	// -135 and +135 degrees, so the head points back along the arc.
	path.lineTo(p2x + (ey-ex)*adjSize,  p2y-(ex+ey)*adjSize);
	path.lineTo(p2x - (ey+ex)*adjSize,  p2y+(ex-ey)*adjSize);

	path.closePath();

	g2d.fill(path);
}

	/**
	 * Rebuilds the buffer only when it is flagged. It measures with the panel's Graphics and
	 * allocates an image 20 pixels taller than the measured height. It then paints with the
	 * baseline 3 pixels above the bottom and sets the preferred size so the parent layout can make
	 * room. The image is drawn flush with the panel's bottom edge.
	 */
	public void paintComponent(Graphics g) {

		super.paintComponent(g);

		if (updateBuffer) {
			Dimension dim = estimateDimension((Graphics2D) g);
			buffer = new BufferedImage((int) dim.getWidth(), (int) dim.getHeight() + 20, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = buffer.createGraphics();

			drawSentenceImage(g2d, buffer.getHeight()-3);

			updateBuffer = false;
			final int width = (int) dim.getWidth();
			final int height = (int) dim.getHeight();

			setPreferredSize(new Dimension(buffer.getWidth(), buffer.getHeight()));
			// Revalidating the parent lets its layout pick up the new preferred size.
			getParent().invalidate();
			getParent().validate();
		}

		g.drawImage(buffer, 0, getHeight() - buffer.getHeight(), this);


	}

}
