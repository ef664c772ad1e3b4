package syvarel.chatterbean.text;

import java.util.Map;

/**
 * Sentence splitting and the substitution tables (input, gender, person, person2), each a map of
 * find to replace.
 */
public class Transformations {
    public final Tokenizer tokenizer;
    public final Map<String, Map<String, String>> substitutions;

    public Transformations(Tokenizer tokenizer, Map<String, Map<String, String>> substitutions) {
        this.tokenizer = tokenizer;
        this.substitutions = substitutions;
    }
}
