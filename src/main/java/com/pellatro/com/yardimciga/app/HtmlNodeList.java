/*
 * ArrayList of NamedItem entries whose name holds HTML or text and whose code holds an optional
 * value, with helpers to trim entries from the front and to flatten textareas.
 */
package com.pellatro.com.yardimciga.app;

import java.util.ArrayList;
import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

class HtmlNodeList extends ArrayList<NamedItem> {
	public void addText(String text) {
		NamedItem item = new NamedItem();
		item.name = text;
		this.add(item);
	}

	public void addTextPair(String text, String value) {
		NamedItem item = new NamedItem();
		item.name = text;
		item.code = value;
		this.add(item);
	}


	public void acceptNode(NamedItem n) {

	}

	public int lastIndex() {
		return this.size() - 1;
	}

	public String getHtml(int index) {
		return this.get(index).name;
	}

	public String getValue(int index) {
		return this.get(index).code;
	}

	/**
	 * Removes the head entry once for each original element; an empty list is left as it is.
	 */
	public void clearItems() {
		int size = this.size();
		for (int i = 0; i < size; i++) {
			this.remove(0);
		}
	}

	/**
	 * Acts only when fewer entries are asked for than exist; e.g. with 3 entries, removeLeading(3)
	 * removes none and removeLeading(2) leaves one.
	 */
	public void removeLeading(int size) {
		if (size < this.size()) {
			for (int i = 0; i < size; i++) {
				this.remove(0);
			}
		}
	}

	/**
	 * Acts only when more than one entry's name contains "textarea". In each such entry, the first
	 * textarea element is replaced by its text, and the name becomes the parsed document's HTML,
	 * including its html, head and body wrappers.
	 */
	public void normalizeTextareas() {

		int textareaCount = 0;
		for (int i = 0; i < this.size(); i++) {
			if ((this.get(i).name.contains("textarea"))) {
				textareaCount++;
			}
		}

		if (textareaCount > 1) {

			for (int i = 0; i < this.size(); i++) {
				if (this.get(i).name.contains("textarea")) {
					Element jsNode = Jsoup.parse(this.get(i).name);
					String value = jsNode.select("textarea").first().text();
					jsNode.select("textarea").first().after(value);
					jsNode.select("textarea").first().remove();
					NamedItem nitem = this.get(i);
					nitem.name = jsNode.html();

					this.set(i, nitem);
				}
			}
		}
	}


	/**
	 * A tab follows every name, the last one included, so an empty list gives "".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("");
		for (Iterator<NamedItem> iterator = this.iterator(); iterator.hasNext(); ) {
			NamedItem item = iterator.next();
			builder.append(item.name);
			builder.append('\t');
		}
		return builder.toString();
	}

}
