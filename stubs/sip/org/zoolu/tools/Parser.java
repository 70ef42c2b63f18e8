// Stand-in for org.zoolu.tools.Parser: walks a string word by word (words split by white space).
package org.zoolu.tools;

public class Parser {
	String str;
	int index = 0;

	public Parser(String str) {
		this.str = str;
	}

	/** Skips white space and then one word. */
	public Parser skipString() {
		getString();
		return this;
	}

	/** Returns the next word after white space ("" at the end). */
	public String getString() {
		while (index < str.length() && Character.isWhitespace(str.charAt(index))) index++;
		int begin = index;
		while (index < str.length() && !Character.isWhitespace(str.charAt(index))) index++;
		return str.substring(begin, index);
	}
}
