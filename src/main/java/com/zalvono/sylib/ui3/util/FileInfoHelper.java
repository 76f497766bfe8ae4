/*
 * Builds a table from file extension to MIME type and icon drawable by parsing an XML resource of
 * file entries, each of which points at a second XML resource describing one kind of file.
 * initInstance creates a single instance around the application context, and its constructor
 * starts a background thread that loads the table. Every lookup first calls makeSureLoadInfo,
 * whose double-checked lock on a volatile flag makes whichever thread arrives first read the XML
 * while others wait for it. getInstance returns null until initInstance has run.
 */
package com.zalvono.sylib.ui3.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.zalvono.sylib.ui3.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class FileInfoHelper {
    private static final String XML_TAG_FILE = "file";
    private static final String XML_TAG_FILE_INFO_SET = "FileInfoSet";
    private static final String XML_TAG_FILE_INFO = "FileInfo";

    private static final String XML_NAMESPACE_RES_AUTO = "http://schemas.android.com/apk/res-auto";
    private static final String XML_ATTRIBUTE_TYPE = "type";
    private static final String XML_ATTRIBUTE_MIMETYPE = "mimetype";
    private static final String XML_ATTRIBUTE_ICON = "icon";
    private static final String XML_ATTRIBUTE_EXT = "ext";
    private static final String XML_ATTRIBUTE_FILEINFO = "fileinfo";

    /**
     * Null until initInstance runs; getInstance hands it back as-is.
     */
    private static FileInfoHelper sInstance = null;

    private Context mContext;
    /**
     * Volatile, so a thread that sees true also sees the fully filled mFileInfoMap written before
     * the flag.
     */
    private volatile boolean mIsInfoLoad;
    /**
     * Keys are the ext attributes exactly as written in the XML; lookups pass a lower-case
     * extension without its dot.
     */
    private Map<String, FileInfo> mFileInfoMap;

    /**
     * Only the first call creates the instance; contexts passed on later calls are ignored.
     */
    public static void initInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FileInfoHelper(context.getApplicationContext());
        }
    }

    public static FileInfoHelper getInstance() {
        return sInstance;
    }

    /**
     * Creates the instance if needed, then returns it.
     */
    @Deprecated
    public static FileInfoHelper getInstance(Context ctx) {
        initInstance(ctx);
        return getInstance();
    }

    private FileInfoHelper(Context ctx) {
        mContext = ctx;
        // Loads the tables off the calling thread; lookups made before this finishes wait for
        // it to complete.
        new Thread(new Runnable() {

            @Override
            public void run() {
                makeSureLoadInfo();
            }
        }).start();

    }

    /**
     * The unsynchronized check skips the lock once loading is done; the second check inside the
     * lock stops a waiting thread from reading the XML again.
     */
    private void makeSureLoadInfo() {
        if (!mIsInfoLoad) {
            synchronized (FileInfoHelper.this) {
                if (!mIsInfoLoad) {
                    // The flag is set even when parsing stopped on an error, so a partial or empty
                    // table is kept and never re-read.
                    readFileInfoFromFile();
                    mIsInfoLoad = true;
                }
            }
        }
    }

    private void readFileInfoFromFile() {
        // Created before parsing, so after loading the map is never null, even if the XML fails to
        // parse.
        mFileInfoMap = new HashMap<>();
        Resources r = mContext.getResources();
        XmlResourceParser xml = r.getXml(R.xml.fileinfoset);

        int event;
        try {
            while ((event = xml.next()) != XmlResourceParser.END_DOCUMENT) {
                switch (event) {
                    case XmlResourceParser.START_TAG:
                        switch (xml.getName()) {
                            case XML_TAG_FILE_INFO_SET:
                                break;
                            case XML_TAG_FILE:
                                // Attributes are read without a namespace; a missing fileinfo
                                // reference gives 0, which parseFileInfo turns into null.
                                String ext = xml.getAttributeValue(null, XML_ATTRIBUTE_EXT);
                                int fileInfoResId = xml.getAttributeResourceValue(null, XML_ATTRIBUTE_FILEINFO, 0);
                                FileInfo fileInfo = parseFileInfo(fileInfoResId);
                                if (fileInfo != null) {
                                    // Entries with no usable file description are skipped; when an
                                    // extension appears twice, the later entry replaces the
                                    // earlier one.
                                    mFileInfoMap.put(ext, fileInfo);
                                }
                                break;
                        }
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the values of the first FileInfo tag in the referenced resource; returns null for id
     * 0, for a resource with no such tag, or on a parse error.
     */
    private FileInfo parseFileInfo(int fileInfoResId) {
        if (fileInfoResId == 0) {
            return null;
        }

        Resources resources = mContext.getResources();
        XmlResourceParser xml = resources.getXml(fileInfoResId);

        int event;
        try {
            while ((event = xml.next()) != XmlResourceParser.END_DOCUMENT) {
                switch (event) {
                    case XmlResourceParser.START_TAG:
                        switch (xml.getName()) {
                            case XML_TAG_FILE_INFO:
                                String mimeType = xml.getAttributeValue(null, XML_ATTRIBUTE_MIMETYPE);
                                int iconResId = xml.getAttributeResourceValue(null, XML_ATTRIBUTE_ICON, 0);
                                // Unlike the other attributes, type is read from the res-auto
                                // namespace; a missing type defaults to OTHER's ordinal, and an
                                // ordinal outside 0..4 also maps to OTHER.
                                FileType fileType = FileType.valueOf(xml.getAttributeIntValue(XML_NAMESPACE_RES_AUTO, XML_ATTRIBUTE_TYPE, FileType.OTHER.ordinal()));
                                return new FileInfo(fileType, iconResId, mimeType);
                        }
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Deprecated
    public String getMIMETypeByFileName(String fileName) {
        // Waits for loading before looking up.
        makeSureLoadInfo();
        return getMimeTypeByFileName(fileName);
    }

    /**
     * Returns null when the name has no extension or the extension is not in the table, e.g.
     * "Report.PDF" is looked up as "pdf".
     */
    public String getMimeTypeByFileName(String fileName) {
        return getMimeTypeByExtension(getFileExtension(fileName));
    }

    public String getMimeTypeByExtension(String ext) {
        FileInfo fi = getFileInfoByExtension(ext);
        if (fi != null) {
            return fi.getMimeType();
        }
        return null;
    }

    public int getIconResIdByFileName(String fileName) {
        return getIconResIdByExtension(getFileExtension(fileName));
    }

    public int getIconResIdByExtension(String ext) {
        FileInfo fi = getFileInfoByExtension(ext);
        if (fi != null) {
            return fi.getResIdIcon();
        }
        // Unknown extensions get the default icon rather than 0.
        return R.drawable.icon_default;
    }

    public FileInfo getFileInfoByExtension(String ext) {
        makeSureLoadInfo();
        return mFileInfoMap.get(ext);
    }

    /**
     * Takes the text after the last dot, in lower case: "a.tar.gz" gives "gz". A dot at index 0
     * (".profile"), no dot at all, or null gives "", and a trailing dot also gives "".
     */
    private String getFileExtension(String filename) {
        if (filename != null) {
            int startPos = filename.lastIndexOf(".");
            if (startPos > 0) {
                return filename.substring(startPos + 1).toLowerCase();
            }
        }
        return "";
    }

    private enum FileType {
        OTHER,
        DOCUMENT,
        AUDIO,
        IMAGE,
        VIDEO;

        /**
         * Overload taking an ordinal, searched linearly; for example 3 gives IMAGE, and any value
         * with no match gives OTHER.
         */
        public static FileType valueOf(int ordinal) {
            FileType[] types = values();
            for (FileType type : types) {
                if (type.ordinal() == ordinal) {
                    return type;
                }
            }
            return OTHER;
        }

    }

    /**
     * Holds the MIME type and icon for one extension; the icon comes from the file type unless an
     * explicit icon was given.
     */
    private static class FileInfo {
        private String mMimeType;
        private FileType mFileType = FileType.OTHER;
        private int mResIdIcon;

        FileInfo(FileType type, String mimeType) {
            this.mFileType = type;
            this.mMimeType = mimeType;

            // Icon by type; OTHER and any unlisted type use the default icon.
            switch (mFileType) {
                case DOCUMENT:
                    mResIdIcon = R.drawable.icon_txt;
                    break;
                case AUDIO:
                    mResIdIcon = R.drawable.icon_audio;
                    break;
                case IMAGE:
                    mResIdIcon = R.drawable.icon_image;
                    break;
                case VIDEO:
                    mResIdIcon = R.drawable.icon_video;
                    break;
                default:
                    mResIdIcon = R.drawable.icon_default;
            }
        }

        FileInfo(FileType type, int resIdIcon, String mimeType) {
            this(type, mimeType);

            // A positive icon id overrides the type's icon; the 0 returned for a missing icon
            // attribute keeps the type default.
            if (resIdIcon > 0) {
                this.mResIdIcon = resIdIcon;
            }
        }


        public String getMimeType() {
            return mMimeType;
        }

        public int getResIdIcon() {
            return mResIdIcon;
        }
    }


}
