/*
 * Reads a splitters XML document from a stream and collects the value attribute of every splitter
 * element, in document order, into a public list that Tokenizer later takes over. Any parse or
 * configuration failure is rethrown wrapped in ChatterBeanException, so a caller gets either the
 * whole list or an exception.
 */
package syvarel.chatterbean.config;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import syvarel.chatterbean.ChatterBeanException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The sentence splitters of a splitters file: &lt;splitters&gt;&lt;splitter value="."/&gt;...&lt;/splitters&gt;.
 */
public class TokenizerConfigStream {
    public final List<String> splitters = new ArrayList<String>();

    public TokenizerConfigStream(InputStream stream) {
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream)
                    .getElementsByTagName("splitter");
            for (int i = 0; i < nodes.getLength(); i++) {
                // A splitter element with no value attribute adds an empty string, because DOM
                // getAttribute returns "" for a missing attribute.
                splitters.add(((Element) nodes.item(i)).getAttribute("value"));
            }
        } catch (Exception e) {
            throw new ChatterBeanException(e);
        }
    }
}
