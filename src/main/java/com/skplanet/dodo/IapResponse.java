/*
 * Gives access to the body of an answer as a stream, as its length, as text and as its encoding.
 */
package com.skplanet.dodo;

import java.io.IOException;
import java.io.InputStream;

/**
 * The answer that reaches {@link IapPlugin.RequestCallback#onResponse}.
 */
public interface IapResponse {
    InputStream getContent() throws IOException;

    long getContentLength();

    String getContentToString();

    String getContentEncoding();
}
