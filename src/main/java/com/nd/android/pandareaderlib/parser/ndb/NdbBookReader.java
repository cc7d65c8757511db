/*
 * Opens book files whose header holds a type code and reads one of three layouts: type 1 (text),
 * type 2 (blocks) and type 3 (pages). Every layout is a run of records, each a '#' byte, a short
 * type, a short flags/attrib value, an int length and usually a 4-byte key passed to
 * Encypt.decrypt. parseBook reads the records once into shared state, and later calls seek the
 * same reader to load sections on demand. For type 3 books, jumpToPage keeps a window of previous,
 * current and next layers around layerIndex. The static position helpers reopen the file so they
 * can convert saved positions without touching the shared instance.
 */
package com.nd.android.pandareaderlib.parser.ndb;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.nd.android.pandareaderlib.file.ByteUtil;
import com.nd.android.pandareaderlib.file.SimpleFileReader;
import com.nd.android.pandareaderlib.parser.ndb.element.Attributes;
import com.nd.android.pandareaderlib.parser.ndb.element.BookAttributes;
import com.nd.android.pandareaderlib.parser.ndb.element.CachedImageLayer;
import com.nd.android.pandareaderlib.parser.ndb.element.ContainerElement;
import com.nd.android.pandareaderlib.parser.ndb.element.DateValue;
import com.nd.android.pandareaderlib.parser.ndb.element.ElementHeader;
import com.nd.android.pandareaderlib.parser.ndb.element.HotspotElement;
import com.nd.android.pandareaderlib.parser.ndb.element.JumpElement;
import com.nd.android.pandareaderlib.parser.ndb.element.Layer;
import com.nd.android.pandareaderlib.parser.ndb.element.LayerLabel;
import com.nd.android.pandareaderlib.parser.ndb.element.LayerList;
import com.nd.android.pandareaderlib.util.LogUtils;
import com.nd.android.pandareaderlib.storage.StorageInfo;
import com.nd.android.pandareaderlib.storage.StoragePaths;
import com.nd.android.pandareaderlib.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Inflater;

public final class NdbBookReader {
	/**
	 * No page index equals this sentinel or lies one or two from it, so the first jumpToPage
	 * always takes the branch that loads every window slot.
	 */
	private static final int LAYER_INDEX_NONE = Integer.MIN_VALUE;
	
	/**
	 * Single shared reader; open reuses it for the same cached path and replaces it for any other
	 * path.
	 */
	private static NdbBookReader instance;
	/**
	 * The temp text name and cover name are cut from this path between the last '/' and the last
	 * '.', so it must contain a '.' after its last '/'.
	 */
	public static String lastPath = null;

	private SimpleFileReader reader;

	private int bookType;
	/**
	 * CachedImageLayer entries read from the BLOCK_INDEX section of a type 2 book.
	 */
	private List blocks;
	public int currentPage = 0;
	/**
	 * ElementHeader per page, built only by readMagazine and reordered by sortPagesByType, so it
	 * stays null for type 1 and 2 books.
	 */
	private List pages;
	/**
	 * Maps a section id (for example 10, 0x82 to 0x85) to a SectionMarker holding the offset just
	 * after the record key, the data length and the key.
	 */
	private Map sectionMap;
	/**
	 * Window used by jumpToPage: only curLayer keeps its children loaded, while the neighbours are
	 * reduced to headers.
	 */
	private ContainerElement curLayer, nextLayer, prevLayer;
	private int layerIndex = LAYER_INDEX_NONE;

	// These are only valid for "magazine" books
	private int[] pageCounts = new int[4];
	/**
	 * Positions in pages of the attrib 0 entries after sorting.
	 */
	private List leadingIndices;
	/**
	 * Record offsets that readEntry has already followed, so each redirect is read only once.
	 */
	private Set redirectOffsets = new HashSet();

	/**
	 * Links of the current layer, refreshed by setPageIndex and indexed by navIndex.
	 */
	private List navPoints;
	private int navIndex;
	/**
	 * Fields of a type 1 book, filled by readBodyField and by the text and title-list branch of
	 * parseBook.
	 */
	private Attributes bookContent;
	private String bookPath;
	private RandomAccessFile tempFile;
	/**
	 * Once true, further compressed text chunks are skipped instead of being inflated again.
	 */
	private boolean tempWritten = false;
	private DateValue bookMeta;
	/**
	 * Hex of the raw bytes of field 0x11, taken before decryption.
	 */
	private String hashId;
	/**
	 * Page saved when a page jump leaves an attrib 3 page; getStartPageIndex prefers it while it
	 * is non-negative.
	 */
	private int forcedPage = -1;
	/**
	 * Decrypted field 0x12; isBoundToDevice compares it with getDeviceId.
	 */
	private String boundSn;

	private String sourceTag;
	private Context context;
	/** Finds the chapter that contains the given page in the article section index */
	private static BookPosition findPositionByPage(String path, int page, int pos) {
		// Reads every section header, then loads the PAGE_INDEX ints as each section's first page.
		// It returns the section holding page as the offset and a 1-based page within it as the
		// index. With indices {0,10,25} and page 12, the loop leaves lower at 1 and returns index
		// 12-10+1=3 with offset 1. A page past the last start falls into the last section.
		try {
			SimpleFileReader reader = SimpleFileReader.open(path);
			if (reader != null && detectBookType(reader) == 2) {
				HashMap sections = new HashMap();
				// Stops at end of file or at the first byte that is not '#', which ends the record
				// run.
				while (reader.isAtEnd() == false && readSectionHeader(reader, sections) == true) {
					; // do nothing
				}
				
				int[] indices = readSectionOffsets(reader, sections);

				if (indices != null && indices.length > 0) {
					int n = indices.length;
					int lower = 0;
					for (int i = 0; i < n; i++) {
						if (page < indices[i]) {
							return new BookPosition(path, page - indices[lower] + 1, lower, pos);
						}
						lower = i;
					}
					return new BookPosition(path, page - indices[lower] + 1, lower, pos);
				}
			}
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/** Maps a byte offset in the text to a page position */
	private static BookPosition findPositionByOffset(String path, long offset) {
		// Turns a byte offset in a type 1 text into a page index, an offset within that page and a
		// percent of that page. Indices hold page start offsets. With {0,100,300} and offset 150,
		// only i=2 passes offset<=indices[i]; the offset is not equal, so the page is 1,
		// pageOffset is 50 and the percent is 50*100/200=25. An offset at or past the last start
		// uses the last page, with the percent measured against the file length.
		BookPosition bookPos = null;
		try {
			SimpleFileReader reader = SimpleFileReader.open(path);
			if (reader == null || detectBookType(reader) != 1) {
				return bookPos;
			}
			Attributes content = new Attributes();
			while (reader.isAtEnd() == false && readPageToContent(reader, content) == true) {
				; // do nothing
			}
			
			if (content.getIndices() != null && content.getIndices().length>0){
				
				int n = content.getIndices().length;

				for (int i = 0; i < n; i++) {
						if (i+1<n || offset < content.getIndices()[i]){
							if(offset <= content.getIndices()[i]){
								int pageIndex = i;
								if(offset!=content.getIndices()[i]){
									pageIndex = pageIndex-1;
								}
								
								long pageOffset = offset-content.getIndices()[pageIndex];
								float pos = ((float)pageOffset) / ((long) (content.getIndices()[pageIndex+1]-content.getIndices()[pageIndex]));
								bookPos = new BookPosition(path, pageIndex, pageOffset, (int)(pos * 100));
								break;
							}
						}
						else{
							long pageOffset = offset-content.getIndices()[i];
							float pos = ((float)pageOffset) / ((reader.length())-content.getIndices()[i]);
							bookPos = new BookPosition(path, i, pageOffset, (int)(pos * 100));
						}
				}
			}
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}

		return bookPos;
	}

	/**
	 * Dispatches on the header type. For type 2 the offset argument carries a page number; for
	 * type 3 it is passed through with index -1.
	 */
	public static BookPosition findPosition(String path, long offset,int pos) {
		SimpleFileReader reader = SimpleFileReader.open(path);
		if (reader == null) {
			return null;
		}
		switch (detectBookType(reader)) {
		case 1:
			return findPositionByOffset(path, offset);
		case 2:
			return findPositionByPage(path, (int) offset,pos);
		case 3:
			return new BookPosition(path, -1, offset, pos);
		default:
			return null;
		}
	}

	/**
	 * A null path returns the current instance unchanged. The same path is reused only while
	 * isCached holds. Otherwise the current layer is released, the executor is shut down and a
	 * fresh instance parses the new file.
	 */
	public static NdbBookReader open(String path) {
		if (path == null){
			return instance;
		}
		
		lastPath = path;
		if (instance == null) {
			instance = new NdbBookReader(path);
			return instance;
		}

		// isCached also requires the temp text of a type 1 book to exist, so a deleted text cache
		// forces a new parse.
		if (instance.isCached() && path.equals(instance.bookPath)) {
			return instance;
		}

		if (instance.curLayer != null) {
			instance.curLayer.release();
		}

		instance.pages = null;
		instance.leadingIndices = null;
		instance.reader = null;

		// The old executor is shut down before the new instance is built, because the constructor
		// starts a new one after parsing.
		ReaderExecutor.shutdown();
		instance = null;
		instance = new NdbBookReader(path);
		return instance;
	}

	public static NdbBookReader getInstance() {
		return instance;
	}

	/**
	 * ReaderExecutor.openReader runs only when parseBook reports success.
	 */
	private NdbBookReader(String path) {
		bookPath = path;
		if (parseBook()) {
			ReaderExecutor.openReader(path);
		};
	}

	/**
	 * True on the first page; otherwise prevLayer must show content, so it relies on jumpToPage
	 * having filled prevLayer.
	 */
	private boolean canGoBackLayer() {
		return hasPrevPage() == false || prevLayer.hasVisibleContent();
	}

	private boolean canGoNextLayer() {
		return hasNextPage() == false || nextLayer.hasVisibleContent();
	}

	/**
	 * Inflates one decrypted zlib chunk and appends it to the temp text file. The first call picks
	 * the file location, records it as the caption and writes the 0xFFFE char at the start. Every
	 * call appends at the current end.
	 */
	private void appendInflatedText(byte[] b) {
		if (tempWritten) {
			return;
		}

		Inflater mInflater = new Inflater();
		mInflater.setInput(b);
		// Starts at four times the input size and doubles when full; for example a 1000-byte chunk
		// starts at 4000 bytes and grows to 8000, then 16000.
		byte[] text = new byte[b.length * 4];
		try {
			int length = 0;
			while (!mInflater.finished()) {
				if (length == text.length) {
					text = Arrays.copyOf(text, text.length * 2);
				}
				int count = mInflater.inflate(text, length, text.length - length);
				// Without this break the loop would spin forever once inflate can make no progress
				// for lack of input or a dictionary.
				if (count == 0 && (mInflater.needsInput() || mInflater.needsDictionary())) {
					break;
				}
				length += count;
			}
			
			// Rewrites each adjacent byte pair ')',' ' into '\n' and a zero byte in place, so the
			// length does not change.
			for (int i =0;i<length-1;i++){
				if(text[i]==')' && text[i+1]==' '){
					text[i] = '\n';
					text[i+1] = 0;
				}
			}
			
			if (this.tempFile == null) {
				String pathfirst = "/temp/"+lastPath.substring(lastPath.lastIndexOf("/") + 1, lastPath.lastIndexOf(".")) + ".txt"; //取小说名字
				StorageInfo storage = StoragePaths.chooseStorage(pathfirst, length);
				String temp;
				if (storage.writable) {
					temp = storage.getPath();
				}
				else {
					temp = StoragePaths.resolveWritePath(pathfirst);
				}
				
				bookContent.setCaption(temp);
				
				File out = new File(temp);
				if(!out.getParentFile().exists()){
					 out.getParentFile().mkdirs();
				}
				this.tempFile = new RandomAccessFile(out, "rw");
				// RandomAccessFile.writeChar writes big-endian, so the file starts with the bytes
				// 0xFF 0xFE.
				this.tempFile.writeChar(0xfffe);
			}
			// Seeking to the length makes every chunk land after the ones already written.
			this.tempFile.seek(this.tempFile.length());
			this.tempFile.write(text, 0, length);
		}
		catch (Exception ex) {
			LogUtils.error(ex);
		}
		mInflater.end();
	}

	/**
	 * Moves the window to index. Steps of ±1 shift the three layers, steps of ±2 keep the one
	 * layer that becomes a neighbour, and any other jump releases all three. For example, going
	 * from 5 to 7 releases layers 4 and 5, keeps 6 as prev, and loads 7 and 8 fresh.
	 */
	private void jumpToPage(int index) {
		LogUtils.debug("[jumpTo]" + index);
		if (this.layerIndex != index) {
			if (index == this.layerIndex + 1) {
				// Step forward
				releaseLayers(new Layer[] {this.prevLayer });
				this.prevLayer = this.curLayer;
				this.curLayer = this.nextLayer;
				this.nextLayer = null;
			}
			else if (index == this.layerIndex - 1) {
				// Step backward
				releaseLayers(new Layer[] {this.nextLayer });
				this.nextLayer = this.curLayer;
				this.curLayer = this.prevLayer;
				this.prevLayer = null;
			}
			else if (index == this.layerIndex + 2) {
				// Jump ahead by 2
				releaseLayers(new Layer[] {this.prevLayer, this.curLayer });
				this.prevLayer = this.nextLayer;
				this.curLayer = null;
				this.nextLayer = null;
			}
			else if (index == this.layerIndex - 2) {
				// Jump back by 2
				releaseLayers(new Layer[] {this.curLayer, this.nextLayer });
				this.nextLayer = this.prevLayer;
				this.prevLayer = null;
				this.curLayer = null;
			}
			else {
				// Anything else
				releaseLayers(new Layer[] {this.prevLayer, this.curLayer, this.nextLayer });
				this.prevLayer = null;
				this.curLayer = null;
				this.nextLayer = null;
			}
			// Neighbours keep only their headers; their children are loaded when they become
			// current.
			releasePages(new ContainerElement[] {this.prevLayer, this.nextLayer });
			System.gc();
			if (this.curLayer == null) {
				this.curLayer = getLayer(index);
			}

			// Null children mean the content was never read. A failure is logged and leaves the
			// layer without children.
			if (this.curLayer != null && this.curLayer.getChildren() == null) {
				try {
					this.curLayer.readContent(this.reader, 0, true);
				}
				catch (Throwable ex) {
					LogUtils.error("[initPageLayer]" + ex);
				}
			}

			// layerIndex must be updated before the neighbours are fetched, so that getLayer
			// matches index±1 against the new centre.
			this.layerIndex = index;
			this.currentPage = index;

			if (this.prevLayer == null) {
				this.prevLayer = getLayer(index - 1);
			}

			if (this.nextLayer == null) {
				this.nextLayer = getLayer(index + 1);
			}
		}

		// navIndex resets even when index equals layerIndex, so reloading a page starts at its
		// first link.
		this.currentPage = index;
		this.navIndex = 0;
	}

	public final String getLayerLabel() {
		return this.curLayer != null ? formatPageLabel(this.curLayer.getHeader(), this.currentPage) : "";
	}

	/**
	 * Valid only for type 3 books, because only readMagazine creates pages.
	 */
	public final int getPageCount() {
		return this.pages.size();
	}

	public final ContainerElement getCurLayer() {
		return this.curLayer;
	}

	/**
	 * True when the current layer matches attrib 0, 1 or 2; false with no current layer.
	 */
	public final boolean hasImageContent() {
		return ((this.curLayer != null && (this.curLayer.matchesAttrib((short) 1) || this.curLayer.matchesAttrib((short) 2))) || (this.curLayer != null && this.curLayer.matchesAttrib((short) 0)));
	}

	public final int getStartPageIndex() {
		// After sorting, attrib 1 pages come first, so pageCounts[1] is the index of the first
		// attrib 3 page. For example, 2 attrib 1 pages and 3 attrib 3 pages give a start of 2;
		// with no attrib 3 pages the result is -1.
		return this.forcedPage >= 0 ? this.forcedPage : this.pageCounts[3] > 0 ? this.pageCounts[1] : -1;
	}

	public final int getNavIndex() {
		return this.navIndex;
	}

	public final String getHashId() {
		return this.hashId;
	}

	public final Drawable getCoverDrawable(int width, int height) {
		LogUtils.debug("[getCoverDrawable]" + this.bookPath);

		// The position is saved because the cover reads seek the shared reader. finally restores
		// it only when it is positive.
		long save = this.reader.getPositionOrNegative();
		Drawable coverDrawable = null;
		try {
			// Section 130 is the 0x82 image record. Page 0 is rendered only when that section is
			// absent or gives no drawable.
			SectionMarker cover = this.sectionMap == null ? null : (SectionMarker) this.sectionMap.get(130);
			if (cover != null) {
				this.reader.seek(cover.offset);
				coverDrawable = Layer.loadDrawable(this.reader, cover.length, 0, width, height);
				if (coverDrawable != null) {
					return coverDrawable;
				}
			}
			coverDrawable = getLayer(0).renderDrawable(this.reader, width, height);
			return coverDrawable;
		}
		catch (Throwable ex) {
			LogUtils.error("[getCoverDrawable]" + ex);
		}
		finally{
			if (save > 0){
				try {
					this.reader.seek(save);
				} catch (IOException e) {
					;
				}
			}
		}
		return null;
	}

	/**
	 * Returns a window layer when index matches one; otherwise it builds an unread
	 * ContainerElement from the page header. Out of range it returns null. Callers must read
	 * content themselves before using children.
	 */
	public final ContainerElement getLayer(int index) {
		ContainerElement layer = null;
		if (index == this.layerIndex && this.curLayer != null) {
			layer = this.curLayer;
		}
		else if (index == this.layerIndex + 1 && this.nextLayer != null) {
			layer = this.nextLayer;
		}
		else if (index == this.layerIndex - 1 && this.prevLayer != null) {
			layer = this.prevLayer;
		}
		else if (index >= 0 && index < this.pages.size()) {
			ElementHeader page = (ElementHeader) this.pages.get(index);
			layer = new ContainerElement(page);
			layer.setIndex(index);
		}
		return layer;
	}

	public final boolean isBoundToDevice(Context context) {
		// A book without a 0x12 field counts as bound to every device.
		if (StringUtils.isEmpty(this.boundSn)) {
			return true;
		}
		String sn = getDeviceId(context);
		LogUtils.debug(this.boundSn + ",," + sn);
		if (this.boundSn.equals(sn)) {
			return true;
		}
		return false;
	}

	/**
	 * Reads one type 1 record and keeps only the PAGE_INDEX. It returns false when the next byte
	 * is not '#', which ends the caller's loop. dataLen counts only the bytes after the 4-byte
	 * key.
	 */
	private static boolean readPageToContent(SimpleFileReader reader, Attributes content) throws IOException {
		boolean found = false;
		int type;
		if ((char) reader.readUnsignedByte() == '#') {
			type = reader.readShort();

			// Flags are read but not used here
			short flags = reader.readShort();

			int dataLen = reader.readInt();
			switch (type) {
			case 0x84:
				int key = reader.readInt();
				reader.skipBytes(dataLen);

				LogUtils.debug("[readContent]");
				break;
			default:
				reader.readInt(); // for decryption
				switch (type) {
				case 0x83: // PAGE_INDEX
					checkDataLength(reader, dataLen);
					int[] indices = new int[dataLen / 4];
					for (int i = 0; i < indices.length; i += 1) {
						// Every start except the first gets 2 added, matching readBodyField. Raw
						// {0,98,298} becomes {0,100,300}.
						indices[i] = reader.readInt() + (i > 0 ? 2 : 0);
					}
					content.setIndices(indices);
					break;

				case 0x82: // IMAGE
					reader.skipBytes(dataLen);
					break;

				case 0x09:
				case 0x10:
				case 0x11:
				case 0x12:
				case 0x02:
				case 0x03:
				case 0x04:
				case 0x05:
				case 0x06:
					reader.skipBytes(dataLen);
					break;

				default:
					// Unknown type
					reader.skipBytes(dataLen);
					break;
				}
				break;
			}
			found = true;
		}
		return found;
	}

	/**
	 * Scans one type 2 record, storing a SectionMarker for the section ids and skipping the data
	 * of all others. The map keys are boxed ints, so lookups must use int ids such as 131.
	 */
	private static boolean readSectionHeader(SimpleFileReader reader, Map sections) throws IOException {
		boolean found = false;
		int id;
		int length;
		short attrs;
		int hash;
		if ((char) reader.readUnsignedByte() == '#') {
			id = reader.readShort();
			attrs = (short) reader.readShort();
			length = reader.readInt();
			hash = reader.readInt();
			switch (id) {
			case 0x02:
			case 0x03:
			case 0x04:
			case 0x05:
			case 0x06:
			case 0x09:
			case 0x0e:
			case 0x0f:
			case 0x10:
			case 0x12:
				reader.skipBytes(length);
				break;

			case 0x0a: // BLOCK_INDEX
			case 0x82: // IMAGE
			case 0x83: // PAGE_INDEX
			case 0x84: // TITLE_LIST
			case 0x85:
				SectionMarker marker = new SectionMarker(reader.getPositionOrNegative(), length, hash);
				reader.skipBytes(length);
				sections.put(id, marker);
				break;

			default:
				// Unknown id
				reader.skipBytes(length);
				break;
			}
			found = true;
		}
		return found;
	}

	private static int[] readSectionOffsets(SimpleFileReader reader, Map sections) {
		int[] indices = null;
		if (sections != null && sections.size() > 0) {
			SectionMarker marker = (SectionMarker) sections.get(131);
			// Section 131 is 0x83 PAGE_INDEX. A length that is not a multiple of 4, a missing
			// section or a read error all give null.
			if (marker != null && marker.length % 4 == 0) {
				try {
					reader.seek(marker.offset);
					checkDataLength(reader, marker.length);
					indices = new int[marker.length / 4];
					for (int i = 0; i < indices.length; i += 1) {
						indices[i] = reader.readInt();
					}
				}
				catch (IOException e) {
					indices = null;
				}
			}
		}
		return indices;
	}

	/**
	 * Maps a page position to a byte offset in the text
	 */
	private static BookInfo createTextLayer(BookPosition pos) {
		// Inverse of findPositionByOffset: the page start plus the in-page offset. The percent is
		// taken against the whole file length. With indices {0,100,300}, index 1, offset 50 and a
		// 600-byte file, the result is offset 150 at 25 percent.
		BookInfo textPos = null;
		if (null == pos) {
			return textPos;
		}

		try {
			SimpleFileReader reader = SimpleFileReader.open(pos.getPath());
			if (reader == null || detectBookType(reader) != 1) {
				return textPos;
			}

			// Read content
			Attributes content = new Attributes();
			while (reader.isAtEnd() == false && readPageToContent(reader, content) == true) {
				;// do nothing
			}

			// An index past the last page start gives null.
			if (!(content.getIndices() != null && content.getIndices().length > pos.getIndex())) {
				return textPos;
			}
			long b = content.getIndices()[pos.getIndex()] + pos.getOffset();
			float pro = ((float) b) / reader.length();
			textPos = new BookInfo(pos.getPath(), b, (int) (pro * 100));
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		return textPos;
	}

	public static String getDeviceId(Context context) {
		// Tries the subscriber id, then the device id, then the Wi-Fi MAC, then ANDROID_ID, and
		// finally the stored value from loadFakeSn. A null context goes straight to loadFakeSn.
		String id = null;
		if (context == null) {
			id = loadFakeSn();
		}
		else {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = manager.getSubscriberId();
			if (TextUtils.isEmpty(id)) {
				id = manager.getDeviceId();
				if (TextUtils.isEmpty(id)) {
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					id = wifiInfo.getMacAddress();
					if (!TextUtils.isEmpty(id)) {
						// Strips ':', '-' and '.', so "aa:bb:cc" becomes "aabbcc".
						id = id.replaceAll(":", "").replaceAll("-", "").replaceAll("\\.", "");
					}
					else if (TextUtils.isEmpty(id)) {
						id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
					}
				}
			}
			if (TextUtils.isEmpty(id)) {
				id = loadFakeSn();
			}
		}
		return id;
	}

	private static String loadFakeSn() {
		// Reads up to 256 bytes from an existing fakesn file. If there is none, or it yields
		// nothing, the current time in milliseconds becomes the id. That id is written to the
		// chosen storage and also to the internal app directory when the chosen path lies outside
		// it, so later calls read the same value.
		String path = StoragePaths.findExistingPath("/download/backup/fakesn");
		String id = null;
		if (!TextUtils.isEmpty(path)) {
			try {
				InputStream input = new FileInputStream(path);
				byte[] snBuffer = new byte[256];
				int size = input.read(snBuffer);
				id = new String(snBuffer, 0, size);
				input.close();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		if (TextUtils.isEmpty(id)) {
			id = String.valueOf(System.currentTimeMillis());
			ArrayList paths = new ArrayList();
			// 20 MiB is passed as the size argument used to pick storage.
			StorageInfo storage = StoragePaths.chooseStorage("/download/backup/fakesn", 20 * 1024 * 1024);
			if (storage.writable) {
				path = storage.getPath();
				paths.add(path);
			}

			if (!TextUtils.isEmpty(storage.getPath()) && !storage.getPath().startsWith(StoragePaths.getInternalAppDir())) {
				String internalBackupPath = StoragePaths.getInternalAppDir() + "/download/backup/fakesn";
				paths.add(internalBackupPath);
			}

			for (int i = 0; i < paths.size(); i++) {

				File idFile = new File((String) paths.get(i));
				try {
					if (!idFile.exists()) {
						idFile.getParentFile().mkdirs();
					}
					FileOutputStream out = new FileOutputStream(idFile);
					byte[] idBytesx = id.getBytes();
					out.write(idBytesx);
					out.flush();
					out.close();
				}
				catch (Exception ex) {
					LogUtils.error(ex);
				}
			}
		}

		return id;
	}

	private static String toHexString(byte[] b) {
		// Formats each byte with %x and no zero padding, so {0x0f,0xab} gives "fab". Null or empty
		// input gives null.
		if (b == null) {
			return null;
		}
		int size = b.length;
		if (size <= 0) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size; i++) {
			String sTemp = String.format("%x", b[i]);
			sb.append(sTemp);
		}

		return sb.toString();
	}

	public static void reset() {
		// Only clears the reference; the next open builds a new instance.
		instance = null;
	}

	private static void checkDataLength(SimpleFileReader reader, long length) throws IOException {
		// Runs before buffers are allocated. It rejects negative lengths and lengths past the end
		// of the file; for example, length 100 at position 950 in a 1000-byte file throws.
		if (length < 0 || length > reader.length() - reader.getPosition()) {
			throw new IOException("invalid data length: " + length);
		}
	}

	private boolean parseBook() {
		// Any failure, including an unknown type, lands in the outer catch, which closes and
		// clears the reader and returns false. Types 2 and 3 hand off to readBlocks and
		// readMagazine.
		boolean isSuccess = false;
		try {
			this.reader = SimpleFileReader.open(this.bookPath);
			if (this.reader != null) {
				SimpleFileReader reader = this.reader;
				this.bookType = detectBookType(reader);
				switch (this.bookType) {
				case 1:
					LogUtils.debug("read Magazine");
					try {
						this.bookContent = new Attributes();
						while (!reader.isAtEnd()) {
							if ((char) reader.readUnsignedByte() != '#') {
								break;
							}
							short type = reader.readShort();
							short flags = reader.readShort();
							int dataLen = reader.readInt();
							switch (type) {
							case 0x84:
								int key = reader.readInt();
								// Flags 0 on an 0x84 record mark the chapter title list. Non-zero
								// flags mark one compressed text chunk.
								if (flags == 0) {
									LayerList struct = new LayerList();
									short len;
									int extraLen;
									// Each entry is a 2-byte length, a 2-byte level, the title
									// bytes, a 4-byte extra length and the extra bytes, so pos
									// advances by 8+len+extraLen. For example, len 10 and extra 4
									// give 22.
									for (int pos = 0; pos < dataLen - 1; pos += 8, pos = pos + len + extraLen) {
										len = reader.readShort();
										short labelLevel = reader.readShort();
										checkDataLength(reader, len);
										byte[] value = new byte[len];
										reader.readInto(value);
										String title = ByteUtil.bytesToUtf16(Encypt.decrypt(value, key));
										struct.add(new LayerLabel(title, labelLevel));
										extraLen = reader.readInt();
										reader.skipBytes(extraLen);
									}
									this.bookContent.setStyle(struct);
									// If the temp text already exists, tempWritten is set, so only
									// text chunks after this record are skipped.
									StorageInfo storage = StoragePaths.chooseStorage("/temp/"
											+ lastPath.substring(lastPath.lastIndexOf("/") + 1, lastPath.lastIndexOf(".")) + ".txt", 0L);
									String temp = storage.exists ? storage.existingPath : storage.defaultPath;
									if (storage.exists || storage.existsElsewhere) {
										this.tempWritten = true;
										this.bookContent.setCaption(temp);
									}
								}
								else if (!this.tempWritten) {
									checkDataLength(reader, dataLen);
									byte[] buffer = new byte[dataLen];
									reader.readInto(buffer);
									appendInflatedText(Encypt.decrypt(buffer, key));
								}
								else {
									reader.skipBytes(dataLen);
								}
								LogUtils.debug("[readContent]");
								break;
							default:
								readBodyField(type, dataLen, reader);
								break;
							}
						}
						// Extract the cover image
						reader.seek((long) this.bookContent.getMargins().getLeftMargin());
						// The image offset and length were stored as the left and top margins by
						// the 0x82 case of readBodyField. They are copied to /covers/<name>.jpg.
						String coverPath = StoragePaths.resolveWritePath("/covers/"
								+ lastPath.substring(lastPath.lastIndexOf("/") + 1, lastPath.lastIndexOf(".")) + ".jpg");
						File coverFile = new File(coverPath);
						FileOutputStream out = new FileOutputStream(coverFile);
						byte[] coverBuffer = new byte[5000];
						int remaining = this.bookContent.getMargins().getTopMargin();
						while (remaining > 0) {
							int read = reader.readInto(coverBuffer, remaining > 5000 ? 5000 : remaining);
							// Each pass reads at most the remaining bytes, so 12000 bytes are
							// copied as 5000, 5000 and 2000.
							remaining -= 5000;
							out.write(coverBuffer, 0, read);
						}
						out.close();
						this.bookContent.setIcon(coverPath);
					}
					catch (Exception ex) {
						LogUtils.error("read3" + ex);
					}
					// Type 1 reports success even when the inner catch logged an error, so partly
					// filled content is kept.
					isSuccess = true;
					break;
				case 2:
					readBlocks(reader);
					isSuccess = true;
					break;
				case 3:
					readMagazine(reader);
					isSuccess = true;
					break;
				default:
					throw new InvalidBookException("invalid book type: " + this.bookType);
				}

			}
		}
		catch (Throwable ex) {
			if (this.reader != null) {
				try {
					this.reader.close();
					this.reader = null;
				}
				catch (IOException lex) {}

			}
			LogUtils.error("[read]" + this.bookPath);
		}
		return isSuccess;
	}

	private void readBlocks(SimpleFileReader reader) throws IOException {
		// Reads header records until a byte that is not '#'. It then seeks the BLOCK_INDEX section
		// (10) and reads CachedImageLayer entries until one fails, then checks for a trailing 0x12
		// record. Finally it restores the position. A BLOCK_INDEX section is required, because
		// sectionMap is used without a null check.
		this.bookMeta = new DateValue();
		while (!reader.isAtEnd()) {
			if ((char) reader.readUnsignedByte() != '#') {
				break;
			}
			short type = reader.readShort();
			LogUtils.debug("id=" + type);
			reader.readShort();
			readHeaderField(type, reader.readInt(), reader);
		}

		SectionMarker indexMarker = (SectionMarker) sectionMap.get(10);
		long save = reader.getPosition();
		reader.seek(indexMarker.offset);
		blocks = new ArrayList();
		while (true) {
			CachedImageLayer block = new CachedImageLayer();
			if (block.readContent(reader, 0, true) == false) {
				break;
			}
			blocks.add(block);
			block.getDataLength();
		}
		short sig = reader.readShort();
		// 18 is the 0x12 field that readHeaderField stores into boundSn.
		if (sig == 18) {
			reader.readShort();
			int dataLen = reader.readInt();
			this.readHeaderField(sig, dataLen, reader);
		}
		reader.seek(save);
	}

	private void readHeaderField(short type, int dataLen, SimpleFileReader reader) throws IOException {
		// Reads the key, then either decrypts a string field into bookMeta or records a section
		// marker at the current position and skips its data. Field 0x11 only sets hashId.
		int key = reader.readInt();
		switch (type) {
		// id and value length;
		case 0x02:
		case 0x03:
		case 0x04:
		case 0x05:
		case 0x06:
		case 0x09:
		case 0x0e:
		case 0x0f:
		case 0x10:
		case 0x11:
		case 0x12:
			checkDataLength(reader, dataLen);
			byte[] buffer = new byte[dataLen];
			reader.readInto(buffer);
			if (type == 0x11) {
				this.hashId = toHexString(buffer);
			}
			buffer = Encypt.decrypt(buffer, key);
			String value = ByteUtil.bytesToUtf16(buffer);
			switch (type) {
			case 0x09:
				this.bookMeta.setNote(value);
				break;
			case 0x0e:
				this.bookMeta.setPublisher(value);
				break;
			case 0x0f:
				this.bookMeta.setSummary(value);
				break;
			case 0x10:
				this.bookMeta.setTitle(value);
		        break;
			case 0x12:
				this.boundSn = value;
		        break;
			case 0x02:
				this.bookMeta.setAuthor(value);
		        break;
			case 0x03:
				this.bookMeta.setSource(value);
		        break;
			case 0x04: // YEAR
				// Year, month and day become -1 when the decrypted text is not a number.
				this.bookMeta.setYear(parseShortOrDefault(value));
		        break;
			case 0x05: // MONTH
				this.bookMeta.setMonth(parseShortOrDefault(value));
		        break;
			case 0x06: // DAY
				this.bookMeta.setDay(parseShortOrDefault(value));
		        break;
			}
			break;
		case 0x83: // PAGE_INDEX
		case 0x0a: // BLOCK_INDEX
		case 0x85:
		case 0x82: // SECTION_IMAGE
		case 0x84: // SECTION_TITLE_LIST
			SectionMarker marker = new SectionMarker(reader.getPositionOrNegative(), dataLen, key);
			reader.skipBytes(dataLen);
			if (this.sectionMap == null) {
				this.sectionMap = new HashMap();
			}
			this.sectionMap.put((int) type, marker);
			break;
		default:
			reader.skipBytes(dataLen);
			break;
		}
	}

	private static short parseShortOrDefault(String value) {
		try {
			return Short.parseShort(value);
		}
		catch (NumberFormatException ex) {
			return -1;
		}
	}

	public static int detectBookType(SimpleFileReader reader) {
		// Seeks to 0, compares the first int with a fixed value, skips one int and returns the
		// third as the type. It returns -1 on mismatch or I/O error, and leaves the reader at
		// offset 12, where the records begin.
		int type = -1;
		try {
			reader.seek(0);
			if (reader.readInt() == 1262634062) {
				reader.readInt();
				type = reader.readInt();
			}
		}
		catch (IOException ex) {}

		return type;
	}

	private static BookInfo createIndexedLayer(BookPosition pos) {
		// Inverse of findPositionByPage: the offset holds the section number and the index holds
		// the 1-based page in it. With indices {0,10,25}, offset 1 and index 3, the result is page
		// 10+3-1=12.
		if (null == pos) {
			return null;
		}

		BookInfo bookInfo = null;
		try {
			SimpleFileReader reader = SimpleFileReader.open(pos.getPath());
			if (reader == null || detectBookType(reader) != 2) {
				return bookInfo;
			}

			Map sections = new HashMap();
			
			while (reader.isAtEnd() == false && readSectionHeader(reader, sections) == true) {
				; // do nothing
			}

			int[] indices = readSectionOffsets(reader, sections);
			if (indices == null || indices.length <= pos.getOffset()) {
				return bookInfo;
			}
			int index = indices[(int) pos.getOffset()] + pos.getIndex() - 1;
			bookInfo = new BookInfo(pos.getPath(), index, pos.getPercent());
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		return bookInfo;
	}

	public static BookInfo createPageLayer(BookPosition pos) {
		// pos must be non-null, since its path is read before any type dispatch; unknown types
		// give null.
		BookInfo bi = null;
		SimpleFileReader reader = SimpleFileReader.open(pos.getPath());
		if (reader != null) {
			switch (detectBookType(reader)) {
			case 1:
				bi = createTextLayer(pos);
				break;
			case 2:
				bi = createIndexedLayer(pos);
				break;
			case 3:
				bi = new BookInfo(pos.getPath(), pos.getIndex(), pos.getPercent());
				break;
			}
		}
		return bi;
	}

	private String formatPageLabel(ElementHeader pi, int index) {
		// Numbers a page within its attrib group by subtracting the sizes of the groups stored
		// before it (order 1, 3, 0, 2). With counts [1]=2, [3]=3, [0]=4, page 6 of attrib 0
		// becomes 6-2-3=1 and shows "title[2/4]". A group of one page shows the bare title.
		String prefix = pi.getTitle();
		if ((this.pageCounts[pi.attrib] > 1) == false) {
			return prefix;
		}

		// Pages are ordered by attrib 1, 3, 0, 2
		short attrib = pi.attrib;
		if (attrib != 1) {
			index -= this.pageCounts[1];
			if (attrib != 3) {
				index -= this.pageCounts[3];
				if (attrib != 0) {
					index -= this.pageCounts[0];
					if (attrib != 2) {
						LogUtils.debug("invalid page attrib:" + attrib);
						// An unknown attrib gives index -1, so the label shows position 0.
						index = -1;
					}
				}
			}
		}

		int position = index + 1;
		String totalPages = this.pageCounts[pi.attrib] + "";

		if (StringUtils.isEmpty(prefix)) {
			return position + "/" + totalPages;
		}

		return prefix + "[" + position + "/" + totalPages + "]";
	}

	public final boolean canNavigateLayers() {
		return canGoBackLayer() && canGoNextLayer();
	}

	public final Layer getCurrentNavLayer() {
		// navPoints comes from setPageIndex, which must have run first.
		JumpElement nav = (JumpElement) this.navPoints.get(this.navIndex);
		return resolveNavPoint(nav);
	}

	public final boolean hasNextPage() {
		return this.currentPage < this.pages.size() - 1;
	}

	public final boolean hasPrevPage() {
		return this.currentPage > 0;
	}

	public final boolean nextPage() {
		if (hasNextPage() == true) {
			jumpToPage(this.currentPage + 1);
			return true;
		}

		return false;
	}

	public final boolean prevPage() {
		if (hasPrevPage() == true) {
			jumpToPage(this.currentPage - 1);
			return true;
		}

		return false;
	}

	public final boolean hasNextNavPoint() {
		return this.navIndex < this.navPoints.size() - 1;
	}

	public final boolean canShowNextLayer() {
		// Both the neighbour check and hasVisibleContent are needed here, because canGoNextLayer
		// alone passes on the last page.
		return hasNextPage() && canGoNextLayer() && this.nextLayer.hasVisibleContent();
	}

	public final boolean canShowPrevLayer() {
		return hasPrevPage() && canGoBackLayer() && this.prevLayer.hasVisibleContent();
	}

	public final boolean nextNavPoint() {
		// Only moves navIndex; getCurrentNavLayer resolves the new point.
		if (hasNextNavPoint() == true) {
			this.navIndex += 1;
			return true;
		}
		return false;
	}

	public final boolean hasPrevNavPoint() {
		return this.navIndex > 0;
	}

	public final boolean prevNavPoint() {
		if (hasPrevNavPoint() == true) {
			this.navIndex -= 1;
			return true;
		}

		return false;
	}

	public final int getBookType() {
		return this.bookType;
	}

	public final int[] readSectionIntArray() {
		// Same read as readSectionOffsets, but on the shared reader, whose position is left just
		// after the array.
		int[] indices = null;
		SectionMarker marker = this.sectionMap == null ? null : (SectionMarker) this.sectionMap.get(131);
		if (marker != null && marker.length % 4 == 0) {
			try {
				this.reader.seek(marker.offset);
				checkDataLength(this.reader, marker.length);
				indices = new int[marker.length / 4];
				for (int i = 0; i < indices.length; i += 1) {
					indices[i] = this.reader.readInt();
				}
			}
			catch (IOException ex) {
				indices = null;
			}
		}

		return indices;
	}

	public final boolean isCached() {
		if (this.reader == null) {
			return false;
		}

		// Reads the shared instance's type, so it expects to be called on the shared instance.
		if (instance.bookType == 1) {
			String pathfirst = "/temp/"+lastPath.substring(lastPath.lastIndexOf("/") + 1, lastPath.lastIndexOf(".")) + ".txt"; //取小说名字
			StorageInfo storage = StoragePaths.chooseStorage(pathfirst, 0L);
			if (storage.exists == false && storage.existsElsewhere == false) {
				return false;
			}
		}
		return true;
	}

	public final int getBlockCount() {
		return this.blocks == null ? 0 : this.blocks.size();
	}

	public final List readTitleList() {
		// Each entry is a 2-byte length, 2 skipped bytes, title bytes decrypted with the section
		// key, a 4-byte data length and the skipped data. A zero length adds null so that
		// positions stay aligned; pos grows by len+8+dataLen.
		SectionMarker marker = this.sectionMap == null ? null : (SectionMarker) this.sectionMap.get(132);
		if (marker == null) {
			return null;
		}
		try {
			this.reader.seek(marker.offset);
			List titles = new ArrayList();
			int pos = 0;
			while (pos < marker.length) {
				int len = this.reader.readShort();
				this.reader.skipBytes(2);
				if (len > 0) {
					byte[] value = new byte[len];
					this.reader.readInto(value, len);
					value = Encypt.decrypt(value, marker.key);
					String title = ByteUtil.bytesToUtf16(value);
					titles.add(title);
				}
				else {
					titles.add(null);
				}
				int dataLen = this.reader.readInt();
				this.reader.skipBytes(dataLen);
				pos += len + 8 + dataLen;
			}
			return titles;
		}
		catch (IOException ex) {
			return null;
		}
	}

	public final String getTitle() {
		// Returns the 0x02 field stored with setAuthor, or the file name when that field is null.
		String title = this.bookMeta.getAuthor();
		return title == null ? new File(this.bookPath).getName() : title;
	}

	public final DateValue getBookMeta() {
		return this.bookMeta;
	}

	public final BookAttributes buildBookInfo(String dateFormat) {
		// Type 1 books take their values from bookContent, the others from bookMeta. Any exception
		// gives null.
		try {
			BookAttributes bi = new BookAttributes();
			if (this.bookType == 1) {
				bi.setIsbn(this.bookContent.getTooltip());
				bi.setLanguage(this.bookContent.getTooltip());
				bi.setSeries(this.bookPath);
				bi.setVersion(this.bookContent.getIcon());
				bi.setFilePath(String.valueOf(this.reader.length()));
			}
			else {
				bi.setIsbn(this.bookMeta.getAuthor());
				bi.setLanguage(this.bookMeta.getPublisher());
				bi.setSeries(this.bookPath);
				bi.setCategory(this.bookMeta.formatDate(dateFormat));
				bi.setCoverImage(this.bookMeta.getSummary());
				if (this.pages != null) {
					bi.setPageCount(this.pages.size());
					bi.setSummary(getPageLabel(0));
				}
				bi.setVersion(this.bookMeta.getTitle());
				bi.setFilePath(String.valueOf(this.reader.length()));
			}
			return bi;
		}
		catch (Exception ex) {}
		return null;
	}

	public final void setPageIndex(int index) {
		int pageNumber = index;
		// An out-of-range index reloads the current page instead.
		if (pageNumber < 0 || pageNumber >= this.pages.size()) {
			pageNumber = this.currentPage;
		}

		jumpToPage(pageNumber);

		if (this.curLayer != null) {
			// Links are refreshed after the jump, because jumpToPage resets navIndex but not
			// navPoints.
			this.navPoints = this.curLayer.getLinks();
		}
	}

	public final void reloadPage() {
		setPageIndex(this.currentPage);
	}

	public final Drawable[] getAllThumbnails(int width, int height) {
		Drawable[] drawables;
		// A non-positive size falls back to 85×100 thumbnails.
		if (width <= 0 || height <= 0) {
			drawables = collectThumbnails();
		}
		else {
			drawables = new Drawable[getPageCount()];
			Drawable drawable = null;
			for (int i = 0; i < getPageCount(); i++) {
				try {
					drawable = getLayer(i).renderDrawable(this.reader, width, height);
				}
				catch (Exception e) {
					LogUtils.error("[getAllThumbs]" + e);
				}
				drawables[i] = drawable;
			}

		}

		return drawables;
	}

	private Drawable[] collectThumbnails() {
		Drawable[] drawables = new Drawable[getPageCount()];
		Drawable drawable = null;
		for (int i = 0; i < getPageCount(); i++) {
			try {
				drawable = getLayer(i).renderDrawable(this.reader, 85, 100);
			}
			catch (Exception e) {
				LogUtils.error("[getAllThumbs]" + e);
			}
			drawables[i] = drawable;
		}

		return drawables;
	}

	public final JumpElement getNavPoint(int navId) {
		JumpElement nav = null;
		try {
			List navPoints = this.curLayer.getMainBlock().getHotspots();
			int size = navPoints.size();
			// An out-of-range id is clamped to the last hotspot: size 4 with id 9 gives 3. An
			// empty list or missing layer gives null.
			if (navId < 0 || navId > (size - 1)) {
				navId = size - 1;
			}

			nav = (JumpElement) navPoints.get(navId);
		}
		catch (Exception e) {}

		return nav;
	}

	public final Layer resolveNavPoint(JumpElement nav) {
		Layer targetLayer = null;
		if (nav != null) {
			// jumpType 2 jumps to a page clamped into range and returns the new current layer.
			// jumpType 1 picks a child of the current layer, returns null for a HotspotElement and
			// moves navIndex to the matching link by identity.
			switch (nav.jumpType) {
			case 2:
				int index = Math.min(Math.max(nav.jumpIndex, 0), this.pages.size() - 1);
				if (this.curLayer != null && this.curLayer.matchesAttrib((short) 3)) {
					// Remember the current page so it can be returned to
					this.forcedPage = this.currentPage;
				}

				jumpToPage(index);
				return this.curLayer;
			case 1:
				if (nav != null) {
					int pointId = nav.jumpIndex;
					List content = this.curLayer.getChildren();
					if (content.size() > 0 && this.navPoints.size() > 0 && pointId >= 0) {
						Layer navLayer = (Layer) content.get(Math.min(pointId, content.size() - 1));
						if (navLayer instanceof HotspotElement) {
							return null;
						}
						else {
							targetLayer = navLayer;
						}
					}
				}
				if (targetLayer != null) {
					int size = this.navPoints.size();
					for (int i = 0; i < size; i++) {
						if (this.navPoints.get(i) == nav) {
							this.navIndex = i;
							break;
						}
					}
				}
				return targetLayer;
			}
		}
		return null;
	}

	public final String getPageLabel(int pageIndex) {
		return pageIndex >= 0 && pageIndex < this.pages.size() ? formatPageLabel((ElementHeader) this.pages.get(pageIndex), pageIndex) : "";
	}

	private void readMagazine(SimpleFileReader reader) {
		// Reads all records, then sorts the pages. An error is logged and the pages read so far
		// are kept.
		LogUtils.debug("read Magazine");
		try {
			this.pages = new ArrayList();
			this.bookMeta = new DateValue();
			while (reader.isAtEnd() == false && readEntry(reader) == true) {
				; // do nothing
			}
			sortPagesByType();
		}
		catch (Exception e) {
			LogUtils.error("read3" + e);
		}
		return;
	}

	private boolean readEntry(SimpleFileReader reader) throws IOException {
		// For 0x84 with attrib 0, the data is 6-byte entries of a 2-byte attrib and a 4-byte
		// sequence. 0xFFFF instead marks a 4-byte offset of another record, which is read
		// recursively before the position is restored. Attrib 255 is stored as 0, and all other
		// records go to readHeaderField.
		boolean isSuccess = false;
		// Verify field header
		if ((char) reader.readUnsignedByte() == '#') {
			// Data type identifier
			short type = reader.readShort();

			short attrib = (short) reader.readShort();

			LogUtils.debug("id=" + type);
			// Content length
			int length = reader.readInt();
			switch (type) {
			case 0x84:
				// Key--used for decryption
				int key = reader.readInt();

				if (attrib == 0) {
					for (int pos = 0; pos < length - 1; pos += 6) {

						int value = reader.readShort() & 0xFFFF;
						if ((value == 65535) == true) {
							// Redirect to a nested entry at the given offset
							int dataLen = reader.readInt();
							// Set.add returns false for an offset already seen, so a record that
							// points back to itself is not followed again.
							if (this.redirectOffsets.add(dataLen)) {
								long save = reader.getPosition();
								reader.seek((long) dataLen);
								readEntry(reader);
								reader.seek(save);
							}
						}
						else {
							if (value == 255) {
								value = 0;
							}

							ElementHeader page = new ElementHeader();
							page.attrib = (short) value;

							page.sequence = reader.readInt();
							this.pages.add(page);
						}

					}
				}

				LogUtils.debug("[readContent]");
				break;

			default:
				// Field types with encryption
				this.readHeaderField(type, length, reader);
				break;
			}
			isSuccess = true;

		}
		return isSuccess;
	}

	private void readBodyField(short type, int dataLen, SimpleFileReader reader) throws IOException {
		// Type 1 counterpart of readHeaderField: decrypted strings go to bookContent. 0x82 records
		// its offset and length as the margins that parseBook uses to copy the cover. 0x83 page
		// starts get the same +2 shift as readPageToContent.
		int key = reader.readInt();
		switch (type) {
		// id and value length;
		case 0x02:
		case 0x03:
		case 0x04:
		case 0x05:
		case 0x06:
		case 0x09:
		case 0x10:
		case 0x11:
		case 0x12:
			checkDataLength(reader, dataLen);
			byte[] buffer = new byte[dataLen];
			reader.readInto(buffer);
			if (type == 0x11) {
				this.hashId = toHexString(buffer);
			}
			buffer = Encypt.decrypt(buffer, key);
			String value = ByteUtil.bytesToUtf16(buffer);
			switch (type) {
			case 0x02:
				this.bookContent.setTooltip(value);
		        break;
			case 0x03:
				this.bookContent.setShape(value);
		        break;
			case 0x04:
				this.bookContent.setColor(parseShortOrDefault(value) + "");
		        break;
			case 0x05:
				this.bookContent.setBackground(parseShortOrDefault(value) + "");
		        break;
			case 0x06:
				this.bookContent.setFont(parseShortOrDefault(value) + "");
		        break;
			case 0x09:
				this.bookContent.setBorder(value);
				break;
			case 0x10:
				this.bookContent.setIcon(value);
		        break;
			case 0x11:
				this.bookContent.setAlignment(value);
		        break;
			case 0x12:
				this.boundSn = value;
		        break;
			case 0x0f:
				this.bookContent.setLink(value);
		        break;
			}
			break;
		case 0x82: // SECTION_IMAGE
			long pos = reader.getPositionOrNegative();
			this.bookContent.setMargins((int) pos, dataLen);
			reader.skipBytes(dataLen);
			break;
		case 0x83: // PAGE_INDEX
			checkDataLength(reader, dataLen);
			int[] indices = new int[dataLen / 4];
			for (int i = 0; i < indices.length; i++) {
				indices[i] = (i > 0 ? 2 : 0) + reader.readInt();
			}
			this.bookContent.setIndices(indices);
			break;
		default:
			reader.skipBytes(dataLen);
			break;
		}
	}

	private void sortPagesByType() {
		// Rebuilds pages in attrib order 1, 3, 0, 2, keeping the file order within each group and
		// dropping any other attribs. Attribs [0,1,3,1,2] become [1,1,3,0,2], with counts [1]=2,
		// [3]=1, [0]=1, [2]=1 and leadingIndices [3].
		List imagePages = new ArrayList();
		List mixedPages = new ArrayList();
		List contentPages = new ArrayList();
		List textPages = new ArrayList();

		leadingIndices = new ArrayList();

		for (int i = 0; i < this.pages.size(); i++) {
			ElementHeader page = (ElementHeader) this.pages.get(i);

			switch (page.attrib) {
			case 3:
				mixedPages.add(page);
				break;
			case 1:
				imagePages.add(page);
				break;
			case 2:
				textPages.add(page);
				break;
			case 0:
				contentPages.add(page);
				break;
			}
		}

		this.pages.clear();

		this.pageCounts[1] = imagePages.size();
		this.pages.addAll(imagePages);

		this.pageCounts[3] = mixedPages.size();
		this.pages.addAll(mixedPages);

		int count = contentPages.size();
		this.pageCounts[0] = count;
		int start = this.pages.size();
		for (int i = 0; i < count; i++) {
			leadingIndices.add(start + i);
		}
		this.pages.addAll(contentPages);

		this.pageCounts[2] = textPages.size();
		this.pages.addAll(textPages);
	}

	public final void setSourceTag(String sourceTag) {
		this.sourceTag = sourceTag;
	}

	public final CachedImageLayer getBlock(int pos) {
		// Null for a negative or too-large position, or when no blocks were read.
		return pos >= 0 && this.blocks != null && pos < this.blocks.size() ? (CachedImageLayer) this.blocks.get(pos) : null;
	}

	public final String getPath() {
		return this.bookPath;
	}

	public final Attributes getBookContent() {
		return this.bookContent;
	}

	/**
	 * Release layer objects to free memory.
	 */
	private static void releaseLayers(Layer... layers) {
		// Null slots are skipped, so callers can pass window fields that are empty.
		for (Layer layer : layers) {
			if (layer != null) {
				layer.release();
			}
		}
	}

	/**
	 * Release page objects to free memory.
	 */
	private static void releasePages(ContainerElement... pages) {
		for (ContainerElement page : pages) {
			if (page != null) {
				page.releaseChildren();
			}
		}
	}

	public final void setContext(Context ctx) {
		this.context = ctx;
	}

	public final String getSourceTag() {
		return this.sourceTag;
	}

	public final SimpleFileReader getBookReader() {
		// The shared reader; getCoverDrawable restores its position, while readTitleList,
		// readSectionIntArray and page loads move it.
		return this.reader;
	}
}
