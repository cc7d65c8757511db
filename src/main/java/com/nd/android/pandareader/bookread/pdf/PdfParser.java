/*
 * Wraps a PDFBox document with the open, password, size, render, link and outline calls a page
 * view needs. createPdfParser opens the file; when a password blocks it, document stays null until
 * authenticatePassword loads it again with the password, and every query answers empty until then.
 * The public methods are synchronized on the parser, so a render on a worker thread never overlaps
 * another call on the same document. onDestroy closes the document and puts the parser back in
 * that empty state.
 */
package com.nd.android.pandareader.bookread.pdf;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.nd.android.pandareader.common.PageSize;
import com.nd.android.pandareaderlib.util.LogUtils;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens a PDF file and renders its pages, handing on to PDFBox (pure Java, drawing through
 * java.awt). Page sizes are in points; drawPage scales a page to the size asked for.
 */
public final class PdfParser
{
	/**
	 * Kept so authenticatePassword can load the same file again with a password.
	 */
	private final File file;
	/**
	 * Null means either a password is still needed or onDestroy has run; the public methods check
	 * it before any use.
	 */
	private PDDocument document;
	/**
	 * Created together with document in open, and cleared with it in onDestroy.
	 */
	private PDFRenderer renderer;

	private PdfParser(File file)
	{
		this.file = file;
	}

	/**
	 * Opens the file; a file locked by a password opens with needsPassword() true until
	 * authenticatePassword succeeds. Throws when the file cannot be read as a PDF.
	 */
	public static PdfParser createPdfParser(String path) throws IOException
	{
		PdfParser parser = new PdfParser(new File(path));
		try
		{
			// Only InvalidPasswordException is caught; any other IOException, such as an
			// unreadable or non-PDF file, reaches the caller and no parser is returned.
			parser.open(PDDocument.load(parser.file));
		}
		catch (InvalidPasswordException e)
		{
			// The parser is still returned, with document null, so the caller can ask for a
			// password.
			LogUtils.debug(e);
		}
		return parser;
	}

	private void open(PDDocument document)
	{
		this.document = document;
		this.renderer = new PDFRenderer(document);
	}

	public final boolean needsPassword()
	{
		return document == null;
	}

	public final synchronized boolean authenticatePassword(String password)
	{
		try
		{
			// On failure document keeps its previous value, so needsPassword stays true after a
			// wrong password.
			open(PDDocument.load(file, password));
			return true;
		}
		catch (IOException e)
		{
			LogUtils.debug(e);
			return false;
		}
	}

	/** Number of pages, -1 when the document is not open */
	public final synchronized int countPages()
	{
		// Also -1 after onDestroy, so callers must treat -1 as no document rather than an empty
		// one.
		return document == null ? -1 : document.getNumberOfPages();
	}

	private PDRectangle getBox(PDPage page)
	{
		// Only the crop box is used, so content outside it is never measured or drawn.
		PDRectangle box = page.getCropBox();
		// A page turned by 90 or 270 degrees shows its box sideways.
		if (page.getRotation() % 180 != 0)
		{
			// Only width and height are kept, so the turned box starts at origin (0,0); callers
			// use its size only. Checking rotation % 180 also catches negative values: -90 % 180
			// is -90, not 0.
			return new PDRectangle(box.getHeight(), box.getWidth());
		}
		return box;
	}

	/** Size of a page in points, null when there is no such page */
	public final synchronized PageSize getPageSize(int pageIndex)
	{
		// An index out of range gives null instead of letting getPage throw.
		if (document == null || pageIndex < 0 || pageIndex >= document.getNumberOfPages())
		{
			return null;
		}
		PDRectangle box = getBox(document.getPage(pageIndex));
		// Points are truncated, not rounded: a crop box 595.3 wide gives 595.
		return new PageSize((int) box.getWidth(), (int) box.getHeight());
	}

	/**
	 * Draws the part (patchX, patchY, patchWidth, patchHeight) of the page scaled to pageWidth x
	 * pageHeight into the top left of bitmap.
	 */
	public final synchronized void drawPage(Bitmap bitmap, int pageIndex, int pageWidth, int pageHeight,
			int patchX, int patchY, int patchWidth, int patchHeight)
	{
		// An empty patch or a missing document leaves the bitmap untouched.
		if (document == null || patchWidth <= 0 || patchHeight <= 0)
		{
			return;
		}
		try
		{
			PDRectangle box = getBox(document.getPage(pageIndex));
			// The image covers only the patch, not the whole scaled page, so the memory used
			// follows the patch size.
			BufferedImage image = new BufferedImage(patchWidth, patchHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics2D graphics = image.createGraphics();
			graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// White fill first, so areas the page leaves unpainted stay white.
			graphics.setColor(java.awt.Color.WHITE);
			graphics.fillRect(0, 0, patchWidth, patchHeight);
			// renderPageToGraphics clears the page with the background colour, black unless set
			graphics.setBackground(java.awt.Color.WHITE);
			// The translate comes before the scale, so patchX and patchY are in output pixels.
			// Example: a 612x792 page drawn at 1224x1584 scales by 2, and patchX 100 places page
			// point x=50 at the image's left edge.
			graphics.translate(-patchX, -patchY);
			// Scaling by the box from getBox, which is turned for rotated pages, makes the page
			// fill pageWidth x pageHeight exactly.
			graphics.scale(pageWidth / box.getWidth(), pageHeight / box.getHeight());
			renderer.renderPageToGraphics(pageIndex, graphics);
			graphics.dispose();

			// The copy is clipped to the smaller of patch and bitmap: a 600x300 patch into a
			// 500x400 bitmap copies 500x300.
			int width = Math.min(patchWidth, bitmap.getWidth());
			int height = Math.min(patchHeight, bitmap.getHeight());
			// BufferedImage.getRGB and Bitmap.setPixels both use packed ARGB ints, so the array
			// passes across unchanged.
			int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		}
		catch (IOException e)
		{
			LogUtils.error(e);
		}
	}

	/** Links of a page that lead to another page of the document */
	public final synchronized LinkInfo[] getPageLinks(int pageIndex)
	{
		// An empty list gives an empty array, never null, even when the page cannot be read.
		List links = new ArrayList();
		if (document == null)
		{
			return new LinkInfo[0];
		}
		try
		{
			PDPage page = document.getPage(pageIndex);
			// The unturned crop box is used here because link rectangles are in unturned page
			// space; rotate then turns them to match getPageSize.
			PDRectangle box = page.getCropBox();
			for (PDAnnotation annotation : page.getAnnotations())
			{
				if (!(annotation instanceof PDAnnotationLink))
				{
					continue;
				}
				PDAnnotationLink link = (PDAnnotationLink) annotation;
				// A link may name its target directly or through a GoTo action; the direct
				// destination is checked first.
				PDDestination destination = link.getDestination();
				PDAction action = link.getAction();
				if (destination == null && action instanceof PDActionGoTo)
				{
					destination = ((PDActionGoTo) action).getDestination();
				}
				// Targets that are not page destinations, such as web or named actions, give -1
				// and are skipped.
				int target = findPage(destination);
				if (target < 0)
				{
					continue;
				}
				// Example of the flip below: crop box (0,0)-(612,792) and a link from y=700 to
				// y=720 gives top 72 and bottom 92.
				PDRectangle r = link.getRectangle();
				// PDF measures up from the bottom of the page; views measure down from the top.
				links.add(new LinkInfo(rotate(new RectF(r.getLowerLeftX() - box.getLowerLeftX(),
						box.getUpperRightY() - r.getUpperRightY(), r.getUpperRightX() - box.getLowerLeftX(),
						box.getUpperRightY() - r.getLowerLeftY()), page.getRotation(), box.getWidth(),
						box.getHeight()), target));
			}
		}
		catch (IOException e)
		{
			LogUtils.error(e);
		}
		// An IOException part way through keeps the links found before it.
		return (LinkInfo[]) links.toArray(new LinkInfo[links.size()]);
	}

	/** Turns a rectangle measured on the unturned page (w x h) clockwise by the page rotation */
	private static RectF rotate(RectF rect, int rotation, float w, float h)
	{
		// The modulo pair turns any angle into 0 to 359, so -90 is handled as 270.
		switch ((rotation % 360 + 360) % 360)
		{
			case 90:
				// Clockwise turn (x, y) to (h - y, x): with w=600 and h=800, rect (10,20,110,70)
				// becomes (730,10,780,110) on the 800-wide turned page.
				return new RectF(h - rect.bottom, rect.left, h - rect.top, rect.right);
			case 180:
				// Half a turn mirrors both axes inside the same w x h page.
				return new RectF(w - rect.right, h - rect.bottom, w - rect.left, h - rect.top);
			case 270:
				// Turn (x, y) to (y, w - x): the turned page is h wide and w tall.
				return new RectF(rect.top, w - rect.right, rect.bottom, w - rect.left);
			default:
				return rect;
		}
	}

	private int findPage(PDDestination destination) throws IOException
	{
		if (destination instanceof PDPageDestination)
		{
			PDPageDestination pageDestination = (PDPageDestination) destination;
			PDPage page = pageDestination.getPage();
			// A destination that names its page object is looked up in the page tree, where
			// indexOf gives -1 for a page not in this document; otherwise the stored page number
			// is used as is.
			return page != null ? document.getPages().indexOf(page) : pageDestination.getPageNumber();
		}
		return -1;
	}

	/** The outline flattened in reading order, null when the document has none */
	public final synchronized OutlineItem[] getOutline()
	{
		if (document == null)
		{
			return null;
		}
		// A document without an outline gives null, the same as an outline with no entries.
		PDDocumentOutline outline = document.getDocumentCatalog().getDocumentOutline();
		if (outline == null)
		{
			return null;
		}
		List items = new ArrayList();
		try
		{
			addOutlineItems(outline, 0, items);
		}
		catch (IOException e)
		{
			LogUtils.error(e);
		}
		// Null rather than an empty array, so callers test a single case; an IOException part way
		// keeps the items gathered so far.
		return items.isEmpty() ? null : (OutlineItem[]) items.toArray(new OutlineItem[items.size()]);
	}

	/**
	 * Depth-first pre-order: each entry is added before its children, and a child's level is its
	 * parent's plus one, so the flat list reads like the outline.
	 */
	private void addOutlineItems(PDOutlineNode node, int level, List items) throws IOException
	{
		for (PDOutlineItem child : node.children())
		{
			// Entries with no reachable page get index -1 but are still listed, so the hierarchy
			// has no gaps.
			PDPage page = child.findDestinationPage(document);
			items.add(new OutlineItem(level, child.getTitle(), page == null ? -1 : document.getPages().indexOf(page)));
			addOutlineItems(child, level + 1, items);
		}
	}

	/** Closes the document */
	public final synchronized void onDestroy()
	{
		// A second call does nothing, because document is null by then.
		if (document != null)
		{
			try
			{
				document.close();
			}
			catch (IOException e)
			{
				LogUtils.error(e);
			}
			// The fields are cleared even when close throws, so later calls see a closed parser.
			document = null;
			renderer = null;
		}
	}
}
