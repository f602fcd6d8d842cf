/*
 * Converts Java source to HTML one line at a time, wrapping keywords in <b> and comments in <i>
 * and escaping &, < and >. It scans each line left to right and picks a branch per position: open
 * block comment, comment start, string or char literal, identifier, or single char. The inComment
 * field carries an unclosed block comment over to the next call, so the lines of a file must be
 * passed in order to one instance.
 */
package com.telnorix.gui;

import java.util.Arrays;
import java.util.HashSet;

/**
 * CodeViewer turns Java source, line by line, into HTML: keywords in bold,
 * comments in italics. It remembers an open block comment between lines.
 */
public class CodeViewer {
	/**
	 * Only reserved words and the literals true, false and null; identifiers found in this set are
	 * bolded, everything else is copied as is.
	 */
	private static final HashSet KEYWORDS = new HashSet(Arrays
			.asList(new String[] { "abstract", "assert", "boolean", "break",
					"byte", "case", "catch", "char", "class", "const",
					"continue", "default", "do", "double", "else", "extends",
					"false", "final", "finally", "float", "for", "goto", "if",
					"implements", "import", "instanceof", "int", "interface",
					"long", "native", "new", "null", "package", "private",
					"protected", "public", "return", "short", "static",
					"strictfp", "super", "switch", "synchronized", "this",
					"throw", "throws", "transient", "true", "try", "void",
					"volatile", "while" }));

	private boolean inComment;

	/**
	 * Returns the line as an HTML fragment.
	 */
	public String syntaxHighlight(String javaLine) {
		StringBuffer out = new StringBuffer();
		int n = javaLine.length();
		int i = 0;
		// A line that starts inside a block comment reopens italics, because the previous line
		// closed its own tag at the end.
		if (inComment)
			out.append("<i>");
		while (i < n) {
			char c = javaLine.charAt(i);
			if (inComment) {
				int end = javaLine.indexOf("*/", i);
				// Without a closing marker the rest of the line is comment; with one, the two
				// marker chars are kept inside the italics.
				int stop = end < 0 ? n : end + 2;
				escape(out, javaLine.substring(i, stop));
				i = stop;
				if (end >= 0) {
					out.append("</i>");
					inComment = false;
				}
			} else if (javaLine.startsWith("/*", i)) {
				out.append("<i>/*");
				i += 2;
				inComment = true;
			} else if (javaLine.startsWith("//", i)) {
				out.append("<i>");
				escape(out, javaLine.substring(i));
				out.append("</i>");
				i = n;
			} else if (c == '"' || c == '\'') {
				// a literal: comment markers and keywords in it do not count
				int j = i + 1;
				// A backslash skips the next char, so an escaped quote does not end the literal.
				while (j < n && javaLine.charAt(j) != c)
					j += javaLine.charAt(j) == '\\' ? 2 : 1;
				// For an unclosed literal such as "ab with n = 3, j stops at 3 and min(4, 3) keeps
				// the end at 3; a trailing backslash can push j to n + 1, which the same min
				// clamps.
				j = Math.min(j + 1, n);
				escape(out, javaLine.substring(i, j));
				i = j;
			} else if (Character.isJavaIdentifierStart(c)) {
				int j = i + 1;
				while (j < n && Character.isJavaIdentifierPart(javaLine.charAt(j)))
					j++;
				String word = javaLine.substring(i, j);
				if (KEYWORDS.contains(word))
					out.append("<b>").append(word).append("</b>");
				else
					out.append(word);
				i = j;
			} else {
				escape(out, String.valueOf(c));
				i++;
			}
		}
		// Closes the italics at line end so each fragment is balanced HTML, while inComment stays
		// set for the next line.
		if (inComment)
			out.append("</i>");
		return out.toString();
	}

	private static void escape(StringBuffer out, String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&')
				out.append("&amp;");
			else if (c == '<')
				out.append("&lt;");
			else if (c == '>')
				out.append("&gt;");
			else
				out.append(c);
		}
	}
}
