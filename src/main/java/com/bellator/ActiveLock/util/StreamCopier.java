package com.bellator.ActiveLock.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream to the end and closes both ends; closing the output lets a CipherOutputStream
 * write its last block.
 */
public class StreamCopier {

	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		} finally {
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}
}
