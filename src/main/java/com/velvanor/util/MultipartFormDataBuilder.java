/*
 * Writes a multipart/form-data body to any OutputStream. Each add method writes one part: a
 * boundary line, Content-Disposition with URL-encoded names, an optional Content-Type, a blank
 * line, the data and then CRLF. finish writes the closing boundary and flushes. generateBoundary
 * makes a random boundary string for the constructor.
 */
package com.velvanor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class MultipartFormDataBuilder {
    public static interface UrlEncoder {
        String encode(String name);
    }

    private static final Random random = new Random();
    // PRIVATE!!
    private MultipartFormDataBuilder() {}

    /**
     * Hashes 8 random bytes followed by the current millisecond timestamp with MD5, hex-encodes
     * the 16-byte digest, then appends "_" and the timestamp; it returns null if MD5 or UTF-8 is
     * unavailable.
     */
    public static String generateBoundary() {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

        byte[] rand = new byte[8];
        random.nextBytes(rand);
        digest.update(rand);

        String timestamp = "" + System.currentTimeMillis();
        byte[] bytes;
        try {
            bytes = digest.digest(timestamp.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        StringBuffer hex = new StringBuffer();
        for (byte b : bytes) {
            // Pads bytes below 16 so each byte takes two hex characters; for example 0x0a becomes
            // "0a" rather than "a", and -1 masks to 255, giving "ff".
            if ((b & 0xff) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xff));
        }

        // The result is 32 hex characters, an underscore and the millisecond digits.
        return hex.append("_").append(timestamp).toString();
    }

    private String boundary;
    private OutputStream outputStream;
    private UrlEncoder urlEncoder;

    public MultipartFormDataBuilder(
            String boundary,
            OutputStream outputStream,
            UrlEncoder urlEncoder)
    {
        this.boundary = boundary;
        this.outputStream = outputStream;
        this.urlEncoder = urlEncoder;
    }

    public String getBoundary()
    { return boundary; }

    public OutputStream getOutputStream()
    { return outputStream; }

    public UrlEncoder getUrlEncoder()
    { return urlEncoder; }

    protected String encode(String name) {
        return getUrlEncoder().encode(name);
    }

    public void addPart(String name, byte[] value)
        throws IOException
    {
        appendBoundary();
        appendString("Content-Disposition: form-data; name=\"" + encode(name) + "\"");
        appendNewLine();
        appendNewLine();

        // The value is written raw with no encoding; the CRLF after it ends the part before the
        // next boundary.
        outputStream.write(value);
        appendNewLine();
    }

    public void addFilePart(String name, byte[] value, String filename, String contentType)
        throws IOException
    {
        appendBoundary();
        appendString("Content-Disposition: form-data; name=\"" + encode(name) + "\"; " +
                "filename=\"" + encode(filename) + "\"");
        appendNewLine();
        appendString("Content-Type: " + contentType);
        appendNewLine();
        appendNewLine();

        outputStream.write(value);
        appendNewLine();
    }

    public void addFilePart(String name, InputStream content, String filename, String contentType)
        throws IOException
    {
        appendBoundary();
        appendString("Content-Disposition: form-data; name=\"" + encode(name) + "\"; " +
                "filename=\"" + encode(filename) + "\"");
        appendNewLine();
        appendString("Content-Type: " + contentType);
        appendNewLine();
        appendNewLine();

        // Copies until end of stream in 1024-byte chunks; the input stream is not closed here.
        copyStream(outputStream, content);
        appendNewLine();
    }

    /**
     * Writes "--" + boundary + "--" + CRLF, which marks the end of the body; any IOException is
     * rethrown unchecked, so this method declares none.
     */
    public void finish() {
        try {
            appendString("--");
            appendString(boundary);
            appendString("--");
            appendNewLine();
            outputStream.flush();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    protected void appendBytes(byte[] buf)
        throws IOException
    {
        outputStream.write(buf);
    }

    protected void appendString(String str)
        throws IOException
    {
        appendBytes(str.getBytes("UTF-8"));
    }

    protected void appendBoundary()
        throws IOException
    {
        // Each part opens with "--", the boundary and CRLF.
        appendString("--");
        appendString(boundary);
        appendNewLine();
    }

    protected void appendNewLine()
        throws IOException
    {
        appendString("\r\n");
    }

    protected void copyStream(OutputStream out, InputStream in)
        throws IOException
    {
        byte[] buf = new byte[1024];
        int rc;
        while ((rc = in.read(buf)) != -1) {
            out.write(buf, 0, rc);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception is thrown unchanged; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
