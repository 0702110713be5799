/*
 * Loads packed images, byte blobs and localized strings from class-path resources and caches them
 * in static arrays. load reads an offset table from r0, then fills the image and blob caches
 * through getImage and getBytes, which share one open data stream and skip forward through a file,
 * reopening only when an entry lies behind the current position, in another file or in an external
 * file. An entry id carries the entry number in its low 15 bits, the rN file number from bit 16
 * and an external-file flag in bit 31. Strings come from per-locale lN files through a second
 * stream. load must run first, since the other methods use its instance and tables.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
	/**
	 * Used only to reach getClass().getResourceAsStream.
	 */
	private static ResourceLoader instance;

	/**
	 * entryOffsets holds each entry's byte offset within its rN file; a zero offset starts the
	 * next file, and a negative one is the negated length of an entry kept in its own file.
	 */
	private static int[] entryOffsets, stringOffsets;
	/**
	 * -2 means no position is known, so the next getBytes reopens instead of skipping.
	 */
	private static int dataPosition = -2;
	private static DataInputStream dataStream;  // corresponds to dataPosition, not stringIndex
	private static String currentResource;

	private static int localeIndex = 0;
	/**
	 * The id the string stream is positioned at (one past the last string read), or -2 when
	 * unknown.
	 */
	private static int stringIndex = -2;
	private static DataInputStream stringStream;

	private static Image[] images;
	private static String[] strings;
	private static byte[][] blobs;
	private static String[] localeNames, localeCodes;

	private ResourceLoader() {
	}

	public static final void load() {
		if (instance == null) instance = new ResourceLoader();
		
		try {
			// Read the offset table, then the images and blobs it describes
			currentResource = "r0";
			InputStream str = instance.getClass().getResourceAsStream("r0");
			dataStream = new DataInputStream(str);

			entryOffsets = new int[112];
			for (int i = 0; i < entryOffsets.length; i++)
				entryOffsets[i] = dataStream.readInt();
			// The table is 112 four-byte ints, so the stream now sits at byte 448.
			dataPosition = entryOffsets.length * 4;
			int resourceIndex = 0;
		
			images = new Image[103];
			// Entries are read in ascending order so that getBytes can mostly skip forward on the
			// shared stream.
			for (int i = 0; i < 103; i++)
				if (entryOffsets[i] >= 0) {
					// A zero offset marks the first entry of the next rN file, so the file counter
					// moves on; e.g. entry 40 found after one zero offset is requested as 40 | 1
					// << 16 = 65576.
					if (entryOffsets[i] == 0) ++resourceIndex;
					images[i] = getImage(i | resourceIndex << 16);
				}

			// The file counter restarts at 0 for the blob range and counts zero offsets anew.
			resourceIndex = 0;
			blobs = new byte[111 - 103][];
			for (int i = 103; i < 111; i++)
				if (entryOffsets[i] >= 0) {
					if (entryOffsets[i] == 0) ++resourceIndex;
					blobs[i - 103] = getBytes(i | resourceIndex << 16);
				}
			// Negative offsets mark entries stored in their own external file
			for (int i = 0; i < 103; i++)
				if (entryOffsets[i] < 0)
					images[i] = getImage(i | 1 << 31);
			for (int i = 103; i < 111; i++)
				if (entryOffsets[i] < 0)
					blobs[i - 103] = getBytes(i | 1 << 31);

			stringIndex = -2;
			strings = new String[130];
			stringOffsets = new int[130];

			// Load the string table of the stored locale
			loadLocale(SaveStore.getSetting(2));
		} catch (Exception e) {
		}
	}

	public static final byte[] getBytes(int index) {
		byte[] b = null;
		if (index != -1) {
			// Only entries 103 to 110 have a blob cache here; images are cached by getImage.
			if ((index & 0x7FFF) >= 103)
				b = blobs[(index & 0x7FFF) - 103];
			if (b == null) try {  // not cached, read it from the resource file
				// Drop the flag bit and shift down to get the rN file number; 65541 (entry 5 | 1
				// << 16) gives 1.
				int resourceIndex = (index & Integer.MAX_VALUE) >> 16;
				DataInputStream str;

				// Reopen when no position is known, the entry lies behind the current position, it
				// sits in another file, or it is external; otherwise skip forward on dataStream.
				if (dataPosition == -2 || 
						entryOffsets[index & 0x7FFF] < dataPosition ||
						!currentResource.equals("r" + resourceIndex) ||
						(index & Integer.MIN_VALUE) != 0) {
					if (dataStream != null) {
						dataStream.close();
						dataStream = null;
					}
					currentResource = "r" + resourceIndex;
					str = openStream(index);
				} else {
					dataStream.skipBytes(entryOffsets[index & 0x7FFF] - dataPosition);
					str = dataStream;
				}

				b = new byte[getDataLength(index)];
				str.readFully(b);
				// A stream over an rN file is kept with its new position for the next sequential
				// read; an external file's stream is closed and the position cleared.
				if ((index & Integer.MIN_VALUE) == 0) {
					dataStream = str;
					dataPosition = entryOffsets[index & 0x7FFF] + b.length;
				} else {
					dataPosition = -2;
					str.close();
				}
			} catch (Exception e) {
			}
		}
		return b;
	}

	
	/**
	 * Returns a stream at the start of an entry: over the cached blob bytes if present, otherwise
	 * over the external file named by the entry number, or over the rN file skipped to the entry's
	 * offset. Exceptions are swallowed.
	 */
	public static final DataInputStream openStream(int index) {
		DataInputStream str = null;
		if (index != -1) try {
			if ((index & 0x7FFF) >= 103)
				if (blobs[(index & 0x7FFF) - 103] != null)
					str = new DataInputStream(new ByteArrayInputStream(blobs[(index & 0x7FFF) - 103]));
			if (str == null) {
				String s;
				if ((index & Integer.MIN_VALUE) != 0)
					s = "" + (index & 0x7FFF);
				else s = "r" + ((index & Integer.MAX_VALUE) >> 16);
				InputStream is = instance.getClass().getResourceAsStream(s);
				str = new DataInputStream(is);
				if ((index & Integer.MIN_VALUE) == 0)
					str.skipBytes(entryOffsets[index & 0x7FFF]);
			}
		} catch (Exception e) {
		}
		// The returned stream is not the one dataPosition tracks, so the remembered position is
		// cleared.
		dataPosition = -2;
		return str;
	}

    /**
     * Returns the cached Image for this resource, or parses it from the
     * resource's byte array.
     *
     * @return Image object for this resource
     */
    public static final Image getImage(int index) {
		Image img = null;
		byte[] data;
		// Any failure in getBytes or createImage leaves the result null.
		if (index != -1 && (img = images[index & 0x7FFF]) == null) {
			data = getBytes(index);
			try {
				img = Image.createImage(data, 0, data.length);
			} catch (Exception e) {}
		}
		return img;
	}
	
	public static final int getDataLength(int index) {
		int len = 0;
		if (index != -1) {
			int i = index & 0x7FFF;
			if ((index & Integer.MIN_VALUE) == 0) {
				// Find the next entry stored in an rN file; its offset ends this entry unless it
				// is at or below this one (a new file starts) or past the table, in which case
				// slot 111 plus the file number holds the end; e.g. offsets 448 and 900 give a
				// length of 452.
				for (++i; entryOffsets[i] < 0; ++i);
				if (i >= 111 || entryOffsets[i] <= entryOffsets[index & 0x7FFF])
					i = 111 + ((index & Integer.MAX_VALUE) >> 16);
				len = entryOffsets[i] - entryOffsets[index & 0x7FFF];
			} else {
				// External entries store their length negated, so an offset of -1200 gives 1200.
				len = -entryOffsets[index & 0x7FFF];
			}
		}
		return len;
	}

	/**
	 * Closes the open data and string streams.
	 */
	public static final void release() {
		try {
			if (dataStream != null) {
				// Positions are cleared so the next reads reopen their files.
				dataPosition = -2;
				dataStream.close();
				dataStream = null;
			}

			if (stringStream != null) {
				stringIndex = -2;
				stringStream.close();
				stringStream = null;
			}
		} catch (Exception e) {
		}
	}

	public static final String[] getLocaleNames() {
		// Read the code and name of every locale once
		if (localeNames == null) {
			Vector locale = new Vector(), code = new Vector();

			try {
				InputStream str;
				// Locale files l0, l1 and on are probed until one is missing; each starts with a
				// UTF code, then a UTF name.
				for (int i = 0; (str = instance.getClass().getResourceAsStream("l" + i)) != null; i++) {
					stringStream = new DataInputStream(str);
					code.addElement(stringStream.readUTF());
					locale.addElement(stringStream.readUTF());
					stringStream.close();
					stringStream = null;
				}
			} catch (IOException e) {
			}
			
			localeNames = new String[locale.size()];
			for (int i = 0; i < localeNames.length; i++)
				localeNames[i] = (String) locale.elementAt(i);
			localeCodes = new String[code.size()];
			for (int i = 0; i < localeCodes.length; i++)
				localeCodes[i] = ((String) code.elementAt(i)).substring(0, 2);
			// The string stream was borrowed and closed, so its position is cleared.
			stringIndex = -2;
		}

		return localeNames;
	}
	
	public static final int findLocaleIndex() {
		int pos = -1;
		try {
			String locale;
			InputStream str;
			if ((locale = System.getProperty("microedition.locale")) != null) {
				for (int i = 0; (str = instance.getClass().getResourceAsStream("l" + i)) != null; i++) {
					stringStream = new DataInputStream(str);
					String code = stringStream.readUTF();
					stringStream.close();
					stringStream = null;

					// Only the first two characters are compared, so a code en-GB matches a
					// platform locale en-US; with no match the result stays -1.
					if (code.substring(0, 2).equals(locale.substring(0, 2))) {
						pos = i;
						break;
					}
				}
			}
			stringIndex = -2;
		} catch (Exception e) {
		}
		return pos;
	}

	/**
	 * Loads the string offsets and strings of the requested locale from its l resource.
	 *
	 * @param l The locale to load.
	 */
	public static final void loadLocale(int l) {
		try {
			InputStream str;
			if ((str = instance.getClass().getResourceAsStream("l" + l)) != null) {
				if (stringStream != null)
					stringStream.close();
				stringStream = new DataInputStream(str);
				// Steps over the locale code field (7 bytes) and the name, which getLocaleNames
				// reads.
				stringStream.skipBytes(7);
				stringStream.readUTF();

				// All offsets and then all strings are read, so the lazy path in
				// getFormattedString only serves entries left null when reading stops early.
				for (int i = 0; i < stringOffsets.length; i++)
					stringOffsets[i] = stringStream.readInt();
				for (int i = 0; i < strings.length; i++)
					strings[i] = stringStream.readUTF();
				// The stream now sits past the string table, so its position is marked unknown.
				stringIndex = -2;
				localeIndex = l;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces only the first occurrence of x.
	 */
	private static String replace(String s, String x, String y) {
		int i;
		if ((i = s.indexOf(x)) >= 0)
			return s.substring(0, i) + y + s.substring(i + x.length());
		else return s;
	}

	/**
	 * Returns the string with the given id in the current locale.
	 *
	 * @return String for locale
	 */
	public final static synchronized String getString(int id) {
		return getFormattedString(id, null);
	}

	public final static synchronized String getFormattedString(int id, String[] args) {
		String s = null;
		if (id != -1) try {
			if ((s = strings[id]) == null) { // string is not in the cache, must read it.
				// The stream only moves forward, so an earlier id or an unknown position reopens
				// the locale file and skips from its start; otherwise it skips the gap between the
				// offsets of stringIndex and id.
				if (stringIndex == -2 || id < stringIndex) { // jumping back, reopen
					if (stringStream != null) {
						stringStream.close();
						stringStream = null;
					}
					InputStream str = instance.getClass().getResourceAsStream("l" + localeIndex);
					stringStream = new DataInputStream(str);
					stringStream.skipBytes(stringOffsets[id]);
				} else stringStream.skipBytes(stringOffsets[id] - stringOffsets[stringIndex]);

				s = stringStream.readUTF();
				// After reading id the stream sits at id + 1; after the last id (129) no string
				// follows, so the position is cleared.
				if (id < 129)
					stringIndex = id + 1;
				else stringIndex = -2;
				strings[id] = s;
			}

			// One argument fills %U; several fill %0U, %1U and so on, e.g. "%0U of %1U" with {"2",
			// "5"} gives "2 of 5".
			if (args != null) {
				if (args.length == 1)
					s = replace(s, "%U", args[0]);
				else for (int i = 0; i < args.length; i++)
					s = replace(s, "%" + i + "U", args[i]);
			}
		} catch (Exception e) {
		}
		return s;
	}

	public static final String[] getLocaleCodes() {
		// Locale codes are built lazily together with the names.
		if (localeCodes == null)
			getLocaleNames();
		return localeCodes;
	}
}
