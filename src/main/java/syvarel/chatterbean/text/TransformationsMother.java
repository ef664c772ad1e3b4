/*
 * Builds a Transformations object by parsing Bots/splitters.xml and Bots/substitutions.xml, both
 * resolved against the working directory. A missing file throws FileNotFoundException before
 * parsing starts.
 */
package syvarel.chatterbean.text;

import syvarel.chatterbean.parser.TransformationsParser;

import java.io.FileInputStream;
import java.io.InputStream;

public class TransformationsMother {

    public Transformations create()
        throws Exception {

        InputStream splitters      = new FileInputStream("Bots/splitters.xml");
        InputStream substitutions  = new FileInputStream("Bots/substitutions.xml");

        return new TransformationsParser().parse(splitters, substitutions);
    }
}
