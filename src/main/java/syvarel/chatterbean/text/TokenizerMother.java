/*
 * Builds a Tokenizer from Bots/splitters.xml, a path resolved against the working directory; a
 * missing file throws FileNotFoundException before the tokenizer is created.
 */
package syvarel.chatterbean.text;

import syvarel.chatterbean.config.TokenizerConfigStream;

import java.io.FileInputStream;
import java.io.InputStream;

public class TokenizerMother {

    public static Tokenizer create() throws Exception {
        InputStream splitterStream = new FileInputStream("Bots/splitters.xml");

        return new Tokenizer(new TokenizerConfigStream(splitterStream));
    }
}
