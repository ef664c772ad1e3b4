/*
 * Holds one feed entry's fields behind plain getters and setters. The one setter with logic is
 * setText, which pulls the first inline image's source out into imageUrl and removes that img tag
 * from the stored text, so setting the text also fills in the image URL.
 */
package com.pellatro.com.yardimciga.app;

import java.net.URL;

class FeedItem {

	private long id, duration;
	private String text,source,link,imageUrl,heading;
	private URL url;
	public long getId() {
			return id;
		}

	public String getText() {
			return text;
		}

	public String getSource() {
			return source;
		}

	public long getDuration() {
			return duration;
		}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLink() {
		return link;
	}

	public String getHeading() {
		return heading;
	}

	public URL getUrl() {
		return url;
	}

	public void setId(long id) {
			this.id = id;
		}

	public void setText(String Text) {
			this.text = Text;
		// Example: "Hi <img src='a.png'> there" leaves imageUrl "a.png" and text "Hi  there". Text
		// with no "<img " is stored unchanged, and imageUrl keeps whatever it held before.
		if (text.contains("<img "))
		{
			// take the src of the first image as the image url and strip the tag from the text
			String subText = text.substring(text.indexOf("<img "));
			String tagtext = subText.substring(0,subText.indexOf('>')+1);
			// skip "src=" and the opening quote
			subText = subText.substring(subText.indexOf("src=") + "src=".length() + 1);
			int SqPos = subText.indexOf("'");
			int DqPos = subText.indexOf('"');
			//Pick the first closing quote
			if (SqPos != -1 && (SqPos < DqPos || DqPos == -1))
				subText = subText.substring(0, SqPos);
			else
			subText = subText.substring(0, DqPos);
			setImageUrl(subText);
			text=text.replace(tagtext,"");
			// When the marker appears, text becomes the part of the original argument that comes
			// before it.
			if (text.toLowerCase().contains("startflvplayer"))
				text = Text.substring(0, Text.toLowerCase().indexOf("startflvplayer"));

			}
		}

	public void setSource(String Source) {
			this.source = Source;
		}
	
	public void setDuration(long Duration) {
			this.duration = Duration;
		}

	public void setImageUrl(String imgUrl) {
			this.imageUrl = imgUrl;
		}

	public void setLink(String link) {
			this.link = link;
		}

	public void setHeading(String heading) {
			this.heading = heading;
		}

	public void setUrl(URL url) {
			this.url = url;
		}
	}
