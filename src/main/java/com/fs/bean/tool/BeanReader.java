package com.fs.bean.tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the hand-written code of a generated file: the lines between each block's
 * "//#(N) programmer code begin;" and "//#(N) programmer code end;" markers, or between their CSS
 * form, which opens with "/*#(N)".
 */
public class BeanReader {
	private static final Pattern MARKER = Pattern.compile("^\\s*(?://#|/\\*#)\\((\\d+)\\) programmer code (begin|end);");

	/**
	 * A table from the block number ("10000") to a StringBuffer of its lines, each ending in a
	 * newline; a missing file gives an empty table.
	 */
	public Hashtable<String, StringBuffer> read(String path) throws Exception {
		Hashtable<String, StringBuffer> result = new Hashtable<String, StringBuffer>();
		File file = new File(path);
		if (!file.isFile()) {
			return result;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
		try {
			StringBuffer block = null;
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				Matcher m = MARKER.matcher(line);
				if (m.find()) {
					block = "begin".equals(m.group(2)) ? new StringBuffer() : null;
					if (block != null) {
						result.put(m.group(1), block);
					}
				} else if (block != null) {
					block.append(line).append("\n");
				}
			}
		} finally {
			reader.close();
		}
		return result;
	}
}
