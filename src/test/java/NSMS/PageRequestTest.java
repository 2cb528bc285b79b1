/*
 * Checks the page requests: FetchPage, FetchPageRange and GetPageChkRange on a three-page TIFF,
 * FetchPdfPage on a two-page PDF, and the error statuses for a page past the end or a document of
 * the wrong format. Both documents are built once in memory and stored in VOL before the tests
 * run. Results are checked by decoding them: the TIFF by each page's colour, the PDF by its page
 * count and text.
 */
package NSMS;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import Jdts.DataObject.JPDBString;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PageRequestTest extends StubServerTest
{
	/**
	 * Page n of the TIFF is filled with COLOURS[n - 1], so a fetched page is known by its colour.
	 */
	static final Color[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE};

	/**
	 * Whole-document sizes: each fileStruct here asks for offset 0 and this size, a range that
	 * must lie inside the stored file.
	 */
	static int tiffSize;

	static int pdfSize;

	@BeforeAll
	static void storeDocuments() throws Exception
	{
		ByteArrayOutputStream tiff = new ByteArrayOutputStream();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(tiff))
		{
			writer.setOutput(out);
			// One writer sequence gives a single multi-page TIFF, with one page per colour.
			writer.prepareWriteSequence(null);
			for (Color colour : COLOURS)
			{
				BufferedImage page = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
				Graphics graphics = page.getGraphics();
				graphics.setColor(colour);
				graphics.fillRect(0, 0, 8, 8);
				writer.writeToSequence(new IIOImage(page, null, null), null);
			}
			writer.endWriteSequence();
		}
		stored("doc.tif", tiff.toByteArray());
		tiffSize = tiff.size();

		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		try (PDDocument document = new PDDocument())
		{
			for (String text : new String[] {"Page one", "Page two"})
			{
				PDPage page = new PDPage();
				document.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(document, page))
				{
					content.beginText();
					content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
					content.newLineAtOffset(50, 700);
					content.showText(text);
					content.endText();
				}
			}
			document.save(pdf);
		}
		stored("doc.pdf", pdf.toByteArray());
		pdfSize = pdf.size();
	}

	//The colour of each page of a TIFF
	static Color[] pageColours(byte[] tiff) throws Exception
	{
		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(tiff)))
		{
			reader.setInput(in);
			Color[] colours = new Color[reader.getNumImages(true)];
			// The centre pixel (4, 4) of each 8 by 8 page gives that page's colour.
			for (int i = 0; i < colours.length; i++)
				colours[i] = new Color(reader.read(i).getRGB(4, 4));
			return colours;
		}
	}

	@Test
	void fetchPageGivesOneTiffPage() throws Exception
	{
		ByteArrayOutputStream page = new ByteArrayOutputStream();

		// Page 2 of 3 is the green one; the server reads the NumPages argument, 3, but doesn't use
		// it.
		assertEquals(0, rqstr.FetchPage(fileStruct("doc.tif", SMS_FILE_OPEN_EXISTING, 0, tiffSize), (short) 2, (short) 3, page), rqstr.m_errStr);
		assertArrayEquals(new Color[] {Color.GREEN}, pageColours(page.toByteArray()));
	}

	@Test
	void fetchPageRangeAndGetPageChkRange() throws Exception
	{
		ByteArrayOutputStream pages = new ByteArrayOutputStream();
		// Start 2 and end 3 give 3 - 2 + 1 = 2 pages, green then blue.
		assertEquals(0, rqstr.FetchPageRange(fileStruct("doc.tif", SMS_FILE_OPEN_EXISTING, 0, tiffSize), (short) 2, (short) 3, pages), rqstr.m_errStr);
		assertArrayEquals(new Color[] {Color.GREEN, Color.BLUE}, pageColours(pages.toByteArray()));

		// PageNo 1, NumPages 3, NumPagesToRetreive 2
		JPDBString chunk = new JPDBString();
		// The chunk comes back as a string; ISO-8859-1 maps each char back to one byte, which
		// restores the TIFF's bytes.
		assertEquals(0, rqstr.GetPageChkRange(fileStruct("doc.tif", SMS_FILE_OPEN_EXISTING, 0, tiffSize), (short) 1, (short) 3, (short) 2, chunk), rqstr.m_errStr);
		assertArrayEquals(new Color[] {Color.RED, Color.GREEN}, pageColours(chunk.value.getBytes(StandardCharsets.ISO_8859_1)));
	}

	@Test
	void fetchPdfPageGivesOnePdfPage() throws Exception
	{
		ByteArrayOutputStream page = new ByteArrayOutputStream();

		assertEquals(0, rqstr.FetchPdfPage(fileStruct("doc.pdf", SMS_FILE_OPEN_EXISTING, 0, pdfSize), (short) 2, (short) 2, page), rqstr.m_errStr);
		try (PDDocument document = Loader.loadPDF(page.toByteArray()))
		{
			assertEquals(1, document.getNumberOfPages());
			assertEquals("Page two", new PDFTextStripper().getText(document).trim());
		}
	}

	@Test
	void pageOutsideTheDocumentOrWrongFormatGivesErrorText()
	{
		ByteArrayOutputStream page = new ByteArrayOutputStream();

		// Page 4 lies past the last of the 3 pages, so the server answers 111.
		assertEquals(111, rqstr.FetchPage(fileStruct("doc.tif", SMS_FILE_OPEN_EXISTING, 0, tiffSize), (short) 4, (short) 3, page));
		assertEquals("SMS[FetchPage] Err Msg: Page not in the document", rqstr.m_errStr);

		// A TIFF doesn't load as a PDF, so the server answers 112.
		assertEquals(112, rqstr.FetchPdfPage(fileStruct("doc.tif", SMS_FILE_OPEN_EXISTING, 0, tiffSize), (short) 1, (short) 1, page));
		assertEquals("SMS[FetchPdfPage] Err Msg: Document not of the format asked for", rqstr.m_errStr);
		// Neither failure writes anything to the output stream.
		assertEquals(0, page.size());
	}
}
