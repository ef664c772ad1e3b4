package syvarel.chatterbean.text;

import syvarel.chatterbean.config.TokenizerConfigStream;

import java.util.List;

/**
 * Splits input into sentences at the splitters its configuration names.
 */
public class Tokenizer {
    public final List<String> splitters;

    public Tokenizer(TokenizerConfigStream config) {
        splitters = config.splitters;
    }
}
