/*
 * Builds a Sequence over Logs/sequence.txt, resolved against the working directory, and resets it
 * by deleting that file.
 */
package syvarel.chatterbean.util;

import java.io.File;

public class SequenceMother {

    public static final File sequenceFile = new File("Logs/sequence.txt");

    public Sequence create() {
        return new Sequence(sequenceFile);
    }

    public void clearSequence() {
        // The ".backup" copy is deleted too. File.delete returns false for a missing file and the
        // result is ignored, so clearing also works when nothing exists.
        new File(sequenceFile.getPath() + ".backup").delete();
        sequenceFile.delete();
    }
}
