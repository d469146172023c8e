package de.belsavo.util.transfer.richtext;

import java.io.Serializable;

/**
 * A rich text: its HTML and its plain text.
 */
public final class RichTextVO implements Serializable {

	private static final long serialVersionUID = 1L;

	public final String html;
	public final String plain;

	public RichTextVO(String html, String plain) {
		this.html = html;
		this.plain = plain;
	}
}
