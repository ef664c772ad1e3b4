/*
 * Turns two XML streams into one Transformations. Each element child of the substitutions root
 * becomes a table named by its tag, holding find-to-replace pairs. The splitters stream becomes
 * the Tokenizer. LinkedHashMap keeps both the tables and their entries in document order. A
 * failure in the substitutions document surfaces as ChatterBeanException before the splitters
 * stream is read.
 */
package syvarel.chatterbean.parser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import syvarel.chatterbean.ChatterBeanException;
import syvarel.chatterbean.config.TokenizerConfigStream;
import syvarel.chatterbean.text.Tokenizer;
import syvarel.chatterbean.text.Transformations;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Builds Transformations from a splitters file and a substitutions file:
 * &lt;substitutions&gt;&lt;input&gt;&lt;substitute find=".." replace=".."/&gt;...&lt;/input&gt;...&lt;/substitutions&gt;.
 */
public class TransformationsParser {

    public Transformations parse(InputStream splitters, InputStream substitutions) {
        Map<String, Map<String, String>> tables = new LinkedHashMap<String, Map<String, String>>();
        try {
            NodeList sections = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(substitutions)
                    .getDocumentElement().getChildNodes();
            for (int i = 0; i < sections.getLength(); i++) {
                // Whitespace text and comments between sections are skipped, so only element
                // children become tables.
                if (sections.item(i).getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element section = (Element) sections.item(i);
                Map<String, String> table = new LinkedHashMap<String, String>();
                // getElementsByTagName searches every descendant, so substitute elements nested
                // deeper inside a section are collected too.
                NodeList entries = section.getElementsByTagName("substitute");
                for (int j = 0; j < entries.getLength(); j++) {
                    Element entry = (Element) entries.item(j);
                    // A find repeated within one section keeps the last replace, at the position
                    // where it was first inserted.
                    table.put(entry.getAttribute("find"), entry.getAttribute("replace"));
                }
                // If two sections share a tag name, the later table replaces the earlier one under
                // that name.
                tables.put(section.getTagName(), table);
            }
        } catch (Exception e) {
            throw new ChatterBeanException(e);
        }
        // The splitters stream is parsed only here, after the substitutions parsed without error,
        // and its failures come from TokenizerConfigStream.
        return new Transformations(new Tokenizer(new TokenizerConfigStream(splitters)), tables);
    }
}
