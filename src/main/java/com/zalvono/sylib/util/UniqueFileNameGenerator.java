package com.zalvono.sylib.util;

import java.io.File;

/**
 * Used to generate a unique file name for given target folder.
 * The pattern of new file name is based on the original file name.
 * The generated file name could be same as the original file when target folder doesn't contain the same file name.
 *
 * <pre>
 * For example, if you have a file named "/root/photo.jpg".
 * The new file name will be
 *
 *      photo-1.jpg
 *      photo-2.jpg
 *      photo-3.jpg
 *      ...
 *      photo-n.jpg
 *
 * as long as the file already exists in the folder.
 * Note: the pattern of file name and the "-" inside file name could be set differently.
 * </pre>
 *
 */

public class UniqueFileNameGenerator {
    private static final String DEFAULT_FILE_PATTERN = "%s-%d";

    private final File mTargetFolder;
    private final String mTargetFileName;
    private final String mMainName;
    private final String mExtName;
    private final boolean mWithDot;
    private String mPattern = DEFAULT_FILE_PATTERN;

    private int mIndex = 0;

    public UniqueFileNameGenerator(File targetFolder, String targetFileName) {
        this(targetFolder, targetFileName, DEFAULT_FILE_PATTERN);
    }

    /**
     * The extension splits at the last dot: "a.tar.gz" gives main "a.tar" and extension "gz". The
     * pattern must accept a string then an int.
     */
    public UniqueFileNameGenerator(File targetFolder, String targetFileName, String pattern) {
        mPattern = pattern;
        mTargetFolder = targetFolder;
        mTargetFileName = targetFileName;

        final int lastIndexOfDot = targetFileName.lastIndexOf(".");
        mWithDot = (lastIndexOfDot >= 0);
        if (mWithDot) {
            mMainName = targetFileName.substring(0, lastIndexOfDot);
            mExtName = targetFileName.substring(lastIndexOfDot + 1);
        } else {
            mMainName = targetFileName;
            mExtName = "";
        }
    }

    /**
     * Index 0 returns the original name; otherwise the index goes up until no file with the name
     * exists. The index is not reset, so a second call continues from the last number. The check
     * and later creation are not atomic.
     */
    public final File determineUniqueFile() {
        String name = getName();
        File result = new File(mTargetFolder, name);

        while (result.exists()) {
            next();
            name = getName();
            result = new File(mTargetFolder, name);
        }

        return result;
    }

    public final String getName() {
        if (mIndex == 0) {
            return mTargetFileName;
        } else {
            if (mWithDot) {
                return String.format(mPattern, mMainName, mIndex) + "." + mExtName;
            } else {
                // Without a dot the whole name is used, e.g. "README" gives "README-1".
                return String.format(mPattern, mTargetFileName, mIndex);
            }
        }
    }

    public final void next() {
        mIndex += 1;
    }
}
