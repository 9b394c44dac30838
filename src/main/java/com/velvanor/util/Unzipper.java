/*
 * Extracts every entry of a zip stream into a destination directory. Each entry's canonical path
 * is checked first, and the whole extraction stops with an IOException at the first entry that
 * would land outside the directory. Directory entries only create directories, while file entries
 * get their parent directories created and their bytes copied. The zip stream, and through it the
 * given stream, is closed at the end even on failure.
 */
package com.velvanor.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzipper {
    private File destDir;

    public static void unzip(File destDir, InputStream in)
        throws IOException
    {
        Unzipper inst = new Unzipper(destDir);
        inst.unzipStream(in);
    }

    private Unzipper(File destDir) {
        this.destDir = destDir;
    }

    private void unzipStream(InputStream in)
        throws IOException
    {
        ZipInputStream zin = new ZipInputStream(in);
        try {
            ZipEntry zentry;
            // getNextEntry moves the stream to the start of each entry's data, so unzipEntry reads
            // only that entry's bytes.
            while ((zentry = zin.getNextEntry()) != null) {
                unzipEntry(zin, zentry);
            }
        } finally {
            zin.close();
        }
    }

    private void unzipEntry(ZipInputStream zin, ZipEntry zentry)
        throws IOException
    {
        //解凍後のファイル名
        String outFilename = zentry.getName();
        File outFile = new File(destDir, outFilename);
        // Names such as "../x" resolve outside destDir and are rejected before anything is
        // written.
        if (!isInsideDestDir(outFile)) {
            throw new IOException("Zip entry is outside of the target directory: " + outFilename);
        }
        if (zentry.isDirectory()) {
            if (!outFile.isDirectory()) {
                outFile.mkdirs();
            }
            return;
        }
        // Parent directories are created first because zips may list a file before, or without,
        // its directory entry.
        outFile.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(outFile);
        try {
            byte[] buf = new byte[1024];
            int rc;
            while ((rc = zin.read(buf)) != -1) {
                out.write(buf, 0, rc);
            }
        } finally {
            out.close();
        }
    }

    private boolean isInsideDestDir(File outFile)
        throws IOException
    {
        // Canonical paths resolve ".." and symbolic links before comparing. The separator is added
        // to the prefix so that a base of "/data/out" does not accept "/data/out2/f".
        String basePath = new File(destDir, "").getCanonicalPath();
        String outPath = outFile.getCanonicalPath();
        if (outPath.equals(basePath)) {
            return true;
        }
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return outPath.startsWith(prefix);
    }
}
