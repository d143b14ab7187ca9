/*
 * Replaces DexFile under Robolectric: entries() walks every file: class-path root and yields
 * binary class names, while construction and close do nothing.
 */
package com.Dravoria;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Sugar ORM finds its model classes by reading the app's dex file, which a JVM does not have:
 * this lists the classes of the class-path directories instead.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

	@Implementation
	protected void __constructor__(String fileName) {
	}

	@Implementation
	protected Enumeration<String> entries() throws IOException, URISyntaxException {
		List<String> names = new ArrayList<>();
		Enumeration<URL> roots = ClassLoader.getSystemClassLoader().getResources("");
		while (roots.hasMoreElements()) {
			URL root = roots.nextElement();
			if ("file".equals(root.getProtocol())) {
				File dir = new File(root.toURI());
				// rootLength adds one for the separator after the root, so each name starts at the
				// package.
				collect(dir, dir.getPath().length() + 1, names);
			}
		}
		return Collections.enumeration(names);
	}

	@Implementation
	protected void close() {
	}

	private static void collect(File file, int rootLength, List<String> names) {
		File[] children = file.listFiles();
		// listFiles is null for a plain file. ".class" is six characters, so under root /r the
		// file /r/com/a/B.class becomes com.a.B, and /r/com/a/B$C.class becomes com.a.B$C.
		if (children == null) {
			if (file.getName().endsWith(".class")) {
				String path = file.getPath();
				names.add(path.substring(rootLength, path.length() - 6).replace(File.separatorChar, '.'));
			}
			return;
		}
		for (File child : children) {
			collect(child, rootLength, names);
		}
	}
}
