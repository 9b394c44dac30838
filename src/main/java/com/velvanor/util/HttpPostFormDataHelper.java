/*
 * Builds a multipart/form-data body in memory and attaches it to an Apache HTTP request. Parts are
 * written in call order to a MultipartFormDataBuilder backed by a byte array. finish then closes
 * the body and sets both the Content-Type header and the entity, so it must be the last call.
 */
package com.velvanor.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.ByteArrayEntity;

public class HttpPostFormDataHelper {
    private MultipartFormDataBuilder builder;
    private HttpEntityEnclosingRequestBase request;

    public HttpPostFormDataHelper(
            HttpEntityEnclosingRequestBase request,
            MultipartFormDataBuilder.UrlEncoder urlEncoder)
    {
        this.request = request;
        builder = new MultipartFormDataBuilder(MultipartFormDataBuilder.generateBoundary(),
                new ByteArrayOutputStream(),
                urlEncoder);
    }

    public void addPart(String name, byte[] value)
        throws IOException
    {
        builder.addPart(name, value);
    }

    public void addFilePart(String name, byte[] value, String filename, String contentType)
        throws IOException
    {
        builder.addFilePart(name, value, filename, contentType);
    }

    public void addFilePart(String name, InputStream content, String filename, String contentType)
        throws IOException
    {
        builder.addFilePart(name, content, filename, contentType);
    }

    public void finish() {
        builder.finish();

        // The cast holds because the constructor always supplies a ByteArrayOutputStream; the
        // entity takes the bytes written up to this point.
        ByteArrayOutputStream out = (ByteArrayOutputStream) builder.getOutputStream();
        ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());

        // The header's boundary must match the one written between the parts so the receiver can
        // split them.
        request.setHeader("Content-Type", "multipart/form-data; boundary=" + builder.getBoundary());
        request.setEntity(entity);
    }
}
