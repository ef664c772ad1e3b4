/*
 * Downloads an RSS feed and parses it with SAX into at most 50 FeedItem objects. fetchItems sets
 * up a namespace-aware parser with this object as content handler, gets the feed text from
 * CUtility.fetchPage and parses it. The callbacks startElement, characters and endElement fill
 * currentItem field by field and move it into items when an item element closes. Items are kept on
 * the instance, so a second fetchItems call on the same parser appends to the same list.
 */
package com.pellatro.com.yardimciga.app;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

class RssFeedParser extends DefaultHandler {
    /**
     * Once this many items have closed, endElement throws SAXException to stop the parse;
     * fetchItems catches it and returns the 50 items collected.
     */
    private static final int MAX_ITEMS = 50;
    /**
     * Filled across callbacks and replaced when an item closes. Elements outside any item, such as
     * the channel's own title, also write into it, so the first item keeps those values unless its
     * own elements overwrite them.
     */
    private FeedItem currentItem = new FeedItem();
    private List<FeedItem> items = new ArrayList<>();
    private int itemCount = 0;
    private StringBuffer textBuffer = new StringBuffer("");
    /**
     * url attribute of the content element being read; startElement sets it, and the endElement of
     * the same element copies it into the item.
     */
    private String contentUrl = "";

    public List<FeedItem> fetchItems(String rssUrl, String charset) {
        URLConnection connection = null;
        XMLReader xmlReader = null;
        try {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser fill localName, which every check in endElement
            // compares against. media:content and content:encoded therefore arrive as content and
            // encoded.
            parserFactory.setNamespaceAware(true);
            SAXParser saxParser = parserFactory.newSAXParser();
            xmlReader = saxParser.getXMLReader();
            // Do not resolve external entities from the downloaded feed
            try {
                // A parser that does not recognize or support a feature throws a SAXException
                // subclass, which is swallowed so parsing continues with the parser's defaults.
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            connection = new URL(rssUrl).openConnection();
            connection.addRequestProperty("User-Agent", "Mozilla/6.0 (Windows NT 6.2; WOW64; rv:16.0.1) Gecko/20121011 Firefox/16.0.1");
            xmlReader.setContentHandler(this);

            HttpURLConnection httpConnection = null;
            try {
                // A connection that is not HTTP makes this cast throw; the exception is printed
                // and the method goes on to fetchPage.
                httpConnection = (HttpURLConnection) connection;
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();
                httpConnection.setConnectTimeout(2000);
                httpConnection.setReadTimeout(10000);

                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    httpConnection.getInputStream();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The text handed to the parser comes from CUtility.fetchPage. An empty charset name
            // falls back to UTF-8. charset must not be null, because isEmpty is called on it.
            String rss = CUtility.fetchPage(rssUrl, charset.isEmpty() ? "UTF-8":charset, 2000, 1000);
            StringReader reader = new StringReader(rss);
            InputSource inputSource = new InputSource(reader);
            xmlReader.parse(inputSource);
            return this.items;
        } catch (IOException e) {
        } catch (SAXException e) {
        } catch (ParserConfigurationException e) {
        }
        // After an IOException, SAXException or ParserConfigurationException, the items collected
        // before the failure are returned.
        return items;
    }

    /**
     * Each opening tag resets the buffer, so endElement sees only the text after the last opening
     * tag. Text of a parent element that comes before a child element is lost.
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) {
        this.textBuffer = new StringBuffer();
        if (localName.trim().equals("content")) {
            contentUrl = attributes.getValue("url");
        }

    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if (this.textBuffer == null) {
            return;
        }

        if (localName.equalsIgnoreCase("title")) {
            currentItem.setHeading(textBuffer.toString());
        }
        // image, ipimage, an img inside description and a content url all set the same field, so
        // the last of them in document order wins.
        if (localName.equalsIgnoreCase("image")) {
            currentItem.setImageUrl(textBuffer.toString());
        }
        if (localName.equalsIgnoreCase("ipimage")) {
            currentItem.setImageUrl(textBuffer.toString());
        }
        // strip description and extract image, if any
        if (localName.equalsIgnoreCase("description")) {
            try {
                String description = textBuffer.toString();
                // Only a description containing <img is parsed with Jsoup, which takes the first
                // img's src and reduces the description to its plain text. Other descriptions are
                // kept with any markup they contain.
                if (description.contains("<img")) {
                    Document doc = Jsoup.parse(description);
                    Node img = doc.select("img").first();
                    if (img != null) {
                        String imgSrc = img.attr("src");
                        currentItem.setImageUrl(imgSrc);
                    }
                    description = doc.text();
                }
                currentItem.setText(description);
            } catch (Exception e) {
            }

        }
        if (localName.equalsIgnoreCase("content")) {
            if (contentUrl != null && !contentUrl.isEmpty()) {
                currentItem.setImageUrl(contentUrl);
            }
        }
        // The publication date is stored in the link field, and RssJsonConverter reads it back
        // from getLink to build its date values.
        if (localName.equalsIgnoreCase("pubDate")) {
            currentItem.setLink(textBuffer.toString());
        }
        if (localName.equalsIgnoreCase("encoded")) {
            currentItem.setSource(textBuffer.toString());
        }
        if (localName.equalsIgnoreCase("item")) {

        } else {
            // Runs for every element except item. A link whose text is not a valid URL leaves the
            // item's url unchanged.
            if (localName.equalsIgnoreCase("link")) {
                try {
                    currentItem.setUrl(new URL(textBuffer.toString()));
                } catch (MalformedURLException e1) {
                }
            }
        }
        if (localName.equalsIgnoreCase("item")) {
            this.items.add(currentItem);
            currentItem = new FeedItem();
            itemCount++;
            if (itemCount >= MAX_ITEMS)
                throw new SAXException();
        }
    }

    @Override
    public void characters(char[] cbuf, int start, int length) {
        // The parser can deliver one text node in several chunks, so chunks are appended rather
        // than assigned.
        textBuffer.append(new String(cbuf, start, length));
    }
}
