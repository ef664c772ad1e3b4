/*
 * Builds the URL from baseUrl, the lowercased city passed through CEYDActivity.normalizeUrl, and
 * ".xml", then parses the download with DOM. A failure in the URL, the parser setup or the
 * download leaves doc null, and an empty Vakit is returned with the error printed. Each "vakitler"
 * element refills the same Vakit, with the six times and one selected name and time, so with
 * several elements the last one's values are returned.
 */
package com.pellatro.com.yardimciga.app;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Downloads the daily XML for the given city and returns one time from it, chosen by the words
 * found in keywords.
 */
class PrayerTimesService {
    /**
     * The city name is appended to this base.
     */
    private String baseUrl = "https://www.namazvaktim.net/xml/gunluk/";

    public Vakit fetchPrayerTimes(String city, String keywords) {
        Document doc = null;
        URL url = null;

        try {
            // A malformed URL leaves url null, and the parse below then fails and is caught.
            url = new URL(CEYDActivity.normalizeUrl(this.baseUrl + city.toLowerCase()) + ".xml");
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
        }

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // keep the parser from resolving external entities of the downloaded document
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DocumentBuilder db = null;

        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (db != null) {
            try {
                // Without a URL, the InputSource gets a null stream and parsing throws; network
                // errors from openStream are caught here as well.
                doc = db.parse(new InputSource(url != null ? url.openStream() : null));
            } catch (SAXException se) {
                se.printStackTrace();
            } catch (java.io.IOException ie) {
                ie.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        if (doc != null) {
            doc.getDocumentElement().normalize();
            NodeList nodeList = doc.getElementsByTagName("vakitler");
            // With no "vakitler" elements, this Vakit is returned without any field set.
            Vakit times = new Vakit();

            for (int i = 0; i < nodeList.getLength(); i++) {
                Element elem = (Element) nodeList.item(i);
                // imsak is the default selection, so keywords containing none of the words below
                // yield the imsak time.
                Element timeElement = (Element) elem.getElementsByTagName("imsak").item(0);
                times.name = "imsak";
                times.time = timeElement.getTextContent();
                times.city = city;
                // The six times are read in order; a missing tag throws, is printed and leaves the
                // later fields unset while the earlier ones keep their values.
                try {
                    times.imsak = ((Element) elem.getElementsByTagName("imsak").item(0)).getTextContent();
                    times.gunes = ((Element) elem.getElementsByTagName("gunes").item(0)).getTextContent();
                    times.ogle = ((Element) elem.getElementsByTagName("ogle").item(0)).getTextContent();
                    times.ikindi = ((Element) elem.getElementsByTagName("ikindi").item(0)).getTextContent();
                    times.aksam = ((Element) elem.getElementsByTagName("aksam").item(0)).getTextContent();
                    times.yatsi = ((Element) elem.getElementsByTagName("yatsi").item(0)).getTextContent();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // These are separate ifs, not else-if. When keywords holds several of them the last
                // matching block wins, so "sahur iftar" gives iftar.
                if (keywords.contains("sahur")) {
                    timeElement = (Element) elem.getElementsByTagName("imsak").item(0);
                    times.name = "sahur";
                    times.time = timeElement.getTextContent();
                    times.city = city;
                }
                if (keywords.contains("sabah")) {
                    timeElement = (Element) elem.getElementsByTagName("gunes").item(0);
                    times.name = "sabah namaz\u0131";
                    times.time = timeElement.getTextContent();
                    times.city = city;
                }
                if (keywords.contains("g\u00fcne\u015f")) {
                    timeElement = (Element) elem.getElementsByTagName("gunes").item(0);
                    times.name = "g\u00fcne\u015f";
                    times.time = timeElement.getTextContent();
                    times.city = city;
                }
                // Either of two spellings selects the ogle element.
                if (keywords.contains("\u00f6\u011fle") || keywords.contains("\u00f6yle")) {
                    timeElement = (Element) elem.getElementsByTagName("ogle").item(0); //ogle
                    times.name = "\u00f6\u011fle namaz\u0131";
                    times.time = timeElement.getTextContent();
                    times.city = city;
                }
                if (keywords.contains("ikindi")) {
                    timeElement = (Element) elem.getElementsByTagName("ikindi").item(0);  //ikindi
                    times.name = "ikindi namaz\u0131";
                    times.time = timeElement.getTextContent();
                    times.city = city;
                }
                if (keywords.contains("ak\u015fam")) {
                    timeElement = (Element) elem.getElementsByTagName("aksam").item(0);
                    times.name = "ak\u015fam namaz\u0131";
                    times.time = timeElement.getTextContent();
                    times.city = city;
                }
                // iftar reads the same aksam element as "akşam", under a different name.
                if (keywords.contains("iftar")) {
                    timeElement = (Element) elem.getElementsByTagName("aksam").item(0);
                    times.name = "iftar";
                    times.time = timeElement.getTextContent();
                    times.city = city;
                }
                if (keywords.contains("yats\u0131")) {
                    timeElement = (Element) elem.getElementsByTagName("yatsi").item(0); //yatsi
                    times.name = "yats\u0131 namaz\u0131";
                    times.time = timeElement.getTextContent();
                    times.city = city;
                }
            }
            return times;
        } else {
            return new Vakit();
        }
    }

}
