/*
 * Covers library pieces outside the chat flows. It tests the chat web view's JavaScript bridge and
 * page markup, CWebView callbacks and two CUtility helpers, and the chatterbean tokenizer,
 * transformations, sequence file and logger built from the bot files. It also checks one Neuron's
 * output. Each test builds its own objects, and the sequence test deletes the sequence file before
 * and after it runs.
 */
package com.pellatro.com.yardimciga.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.pellatro.lib.CUtility;
import com.pellatro.lib.CWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import syvarel.chatterbean.Logger;
import syvarel.chatterbean.text.Tokenizer;
import syvarel.chatterbean.text.TokenizerMother;
import syvarel.chatterbean.text.Transformations;
import syvarel.chatterbean.text.TransformationsMother;
import syvarel.chatterbean.util.SequenceMother;

/** Section L: the chat view of com.pellatro.lib, the chatterbean fixtures on the shipped files, and a Neuron's output. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void aTappedTextInTheChatGoesToTheCommandField() {
        // A full activity whose rules are loaded, so the chat view and its bridge exist.
        CEYDActivity main = Robolectric.buildActivity(CEYDActivity.class).setup().get();
        StartTest.waitFor(() -> main.rulesLoaded);
        CWebView chat = main.findViewById(R.id.chat);
        // what the chat page's click script calls with the tapped text
        ((CEYDActivity.ChatBridge) shadowOf(chat).getJavascriptInterface("Android")).showToast(" adın ne ", "LI", null);
        // Runs any work the bridge call posted to the main thread before the command field is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The tapped text arrives with spaces around it, and the field receives it trimmed.
        assertEquals("adın ne", ((EditText) main.findViewById(R.id.input)).getText().toString());

        chat.loadHtmlPage();
        // loadHtmlPage goes through loadDataWithBaseURL, so the shadow holds the whole generated
        // page.
        String page = shadowOf(chat).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("url('file:///android_asset/fonts/helvetica.ttf')"));
        // The page's click script both searches the tapped text and hands it to the Android
        // bridge.
        assertTrue(page.contains("doSearch(text);Android.showToast(text);"));
    }

    @Test
    public void aStyledPageAndTheHelpersOnPlainInput() throws Exception {
        // The anonymous subclass records its callbacks into this array, which the assertions read
        // afterwards.
        String[] seen = new String[2];
        CWebView page = new CWebView(RuntimeEnvironment.getApplication()) {
            @Override public void onPageLoaded(String tag, boolean error) { seen[0] = tag + " " + error; }
            @Override public void onTextSelected(String text) { seen[1] = text; }
        };
        page.init(RuntimeEnvironment.getApplication(), null, "roboto", "", false);
        // Finishing a page reaches onPageLoaded with the URL as tag and false for no error.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://example.com/");
        assertEquals("https://example.com/ false", seen[0]);
        ((CWebView.WebAppInterface) shadowOf(page).getJavascriptInterface("Android")).showToast("merhaba");
        assertEquals("merhaba", seen[1]);

        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // The input has no year, so the converted date takes the current year: "05 03" becomes
        // 05-03-<year>.
        assertEquals("05-03-" + year, CUtility.convertDateFormat("05 03", "dd MM", "dd-MM-yyyy"));
        assertEquals(year + "-03-05", CUtility.convertDateFormat("05 03", "dd MM", "yyyy-MM-dd"));
        // A folder that does not exist yields an empty list rather than an exception.
        assertTrue(CUtility.listFilesWithSuffix(new File("target", "no-such-folder").getPath(), ".txt").isEmpty());
    }

    @Test
    public void theBotFilesBuildTokenizerTransformationsAndSequence() throws Exception {
        Tokenizer tokenizer = TokenizerMother.create();
        // The tokenizer built from the bot files splits sentences on these three marks.
        assertEquals(Arrays.asList(".", "!", "?"), tokenizer.splitters);
        Transformations transformations = new TransformationsMother().create();
        // The transformations carry a tokenizer with the same splitters.
        assertEquals(tokenizer.splitters, transformations.tokenizer.splitters);
        // Substitutions are grouped by name: "input" expands contractions, and "person2" swaps
        // pronouns.
        assertEquals("can not", transformations.substitutions.get("input").get("can't"));
        assertEquals("you", transformations.substitutions.get("person2").get("me"));

        SequenceMother sequences = new SequenceMother();
        // Deleting the file first makes create start from 0; the finally block deletes it again
        // for later runs.
        sequences.clearSequence();
        try {
            assertEquals(0, sequences.create().value);
            // create writes the sequence file when it is absent.
            assertTrue(SequenceMother.sequenceFile.exists());
            try (FileWriter writer = new FileWriter(SequenceMother.sequenceFile)) {
                writer.write("41\n");
            }
            // create reads its value from the file, so writing 41 makes the next sequence start at
            // 41.
            assertEquals(41, sequences.create().value);
        } finally {
            sequences.clearSequence();
        }

        StringWriter log = new StringWriter();
        new Logger(log).log("MERHABA *", "merhaba dünya");
        // Each log line is a bracketed timestamp (two digits, two digits, four-digit year, then
        // time), followed by the bracketed pattern and the bracketed input.
        assertTrue(log.toString(), log.toString().matches("\\[\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\\]\\[MERHABA \\*\\]\\[merhaba dünya\\]\\s*"));
    }

    @Test
    public void aNeuronCountsItsBiasOnce() {
        Neuron input = new Neuron();
        // Input of 2 with connection weight 1, set below, contributes 2.
        input.setOutput(2);
        Neuron bias = new Neuron();
        // The bias neuron outputs -1 and its connection weight is 0.5, so it contributes -0.5.
        bias.setOutput(-1);
        Neuron neuron = new Neuron();
        neuron.connectAll(new ArrayList<>(Arrays.asList(input)));
        neuron.connectBias(bias);
        neuron.getConnectionById(input.neuronId).setDelta(1);
        neuron.bias.setDelta(0.5);
        neuron.computeOutput();
        // The sum is 2 - 0.5 = 1.5, and the logistic gives about 0.8176. Counting the bias twice
        // would give 1.0 and about 0.731, so the check fails.
        assertEquals(1 / (1 + Math.exp(-(2 * 1 - 0.5))), neuron.getOutput(), 1e-9);
    }
}
