/*
 * Turns a text into a queue of short chunks and speaks them one after another through a
 * SpeechSynthesis instance. speak and speakWithListener go through startSpeaking. It calls
 * initSynthesizer to stop the previous playback and attach a fresh event handler, fills the static
 * queue via splitSentences, and speaks the first chunk on its own thread. Each onPlaySuccessful
 * callback then speaks the next non-blank chunk. When the queue runs out, or playback stops,
 * fails, is cancelled or hits certain errors, the caller's completion listener is called. The
 * queue and its index are static, so all instances share one playback position.
 */
package com.pellatro.com.yardimciga.app;

import android.app.Activity;
import android.content.Context;
import android.text.Html;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.ispeech.SpeechSynthesis;
import org.ispeech.SpeechSynthesisEvent;
import org.ispeech.error.BusyException;
import org.ispeech.error.InvalidApiKeyException;
import org.ispeech.error.NoNetworkException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class CSpeech {

    /**
     * Shared by every instance: startSpeaking swaps in a new list and the event handler reads it
     * by index. The 10 is only the initial capacity.
     */
    private static List<String> sentences = new ArrayList<String>(10);
    /**
     * Position of the next chunk to speak. startSpeaking resets it to 0 and leaves it just past
     * the first chunk it speaks, so onPlaySuccessful continues from there.
     */
    private static int sentenceIndex = 0;

    private SpeechSynthesis synthesizer;
    /**
     * Handler built by initSynthesizer and kept so releaseListeners can unregister it before a new
     * one is attached.
     */
    private SpeechSynthesisEvent synthesisEvent;


    /**
     * Stops the previous playback and unregisters the old handler, then configures the synthesizer
     * and attaches a new handler bound to this call's listeners. If an InvalidApiKeyException
     * escapes, only onErrorListener is called and no handler is built or attached.
     */
    private void initSynthesizer(Context context, final Activity activity, final CThreadListener playSuccessfulListener, final CThreadListener reservedListener, final CThreadListener playStoppedListener, final CThreadListener playFailedListener, final CThreadListener playStartListener, final CThreadListener playCanceledListener, final CThreadListener onErrorListener) {
        try {
            // Must run before the synthesizer field is replaced, because it stops and unregisters
            // through the current instance.
            this.releaseListeners();

            this.synthesizer = SpeechSynthesis.getInstance(context, activity);

            try {
                CPreferences preferences = new CPreferences(context);
                // The speed option comes from the stored preference, default "0". A failure
                // reading or applying it is only printed, and setup continues without it.
                String sSpeechRate = preferences.getString("prefSpeechRate", "0");
                this.synthesizer.addOptionalCommand("speed", sSpeechRate);
            } catch (Exception exc) {
                exc.printStackTrace();
            }

            synthesisEvent = new SpeechSynthesisEvent() {
                @Override
                public void onPlaySuccessful() {
                    // An empty queue returns here without calling the completion listener.
                    synchronized (sentences) {
                        if (sentences.size() == 0) {
                            return;
                        }
                    }
                    try {
                        if (sentenceIndex < sentences.size()) {

                            // Takes the next chunk and skips blank ones. With chunks ["A. ", " ",
                            // "B."] and index 1, the blank is skipped and "B." is spoken, leaving
                            // the index at 3.
                            String txt = sentences.get(sentenceIndex++).trim();

                            while (txt.trim().compareTo("") == 0 && sentenceIndex < sentences.size()) {
                                txt = sentences.get(sentenceIndex++);
                            }

                            if (!txt.trim().isEmpty()) {
                                synthesizer.speak(txt);
                            } else {
                                // Only blanks were left, so the run is over and the caller is told
                                // now.
                                if (playSuccessfulListener != null) {
                                    playSuccessfulListener.onUpdate();
                                }
                            }


                        } else {
                            // Queue finished: the last chunk has played.
                            if (playSuccessfulListener != null) {
                                playSuccessfulListener.onUpdate();
                            }
                        }

                    } catch (BusyException e) {
                        // A busy synthesizer, a missing network or an illegal state ends the run
                        // here, so the caller still gets its completion call. Any other Exception
                        // is swallowed and nothing further is called.
                        if (playSuccessfulListener != null) {
                            playSuccessfulListener.onUpdate();
                        }
                        e.printStackTrace();
                    } catch (NoNetworkException e) {
                        if (playSuccessfulListener != null) {
                            playSuccessfulListener.onUpdate();
                        }
                        e.printStackTrace();
                    } catch (IllegalStateException ex) {
                        if (playSuccessfulListener != null) {
                            playSuccessfulListener.onUpdate();
                        }
                    } catch (Exception exc) {
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                @Override
                public void onPlayStopped() {
                    // Stop, failure and cancel each report to their own listener first and then
                    // also count as completion.
                    playStoppedListener.onUpdate();
                    if (playSuccessfulListener != null) {
                        playSuccessfulListener.onUpdate();
                    }
                }

                @Override
                public void onPlayFailed(Exception e) {
                    playFailedListener.onUpdate();
                    if (playSuccessfulListener != null) {
                        playSuccessfulListener.onUpdate();
                    }
                }
                @Override
                public void onPlayStart() {
                    // Start only notifies its listener and leaves the queue untouched.
                    playStartListener.onUpdate();
                }

                @Override
                public void onPlayCanceled() {

                    playCanceledListener.onUpdate();
                    if (playSuccessfulListener != null) {
                        playSuccessfulListener.onUpdate();
                    }
                }

            };

            // Attached only after the handler exists, so the callbacks above drive the queue from
            // now on.
            attachEventListener();

        } catch (InvalidApiKeyException ex) {
            onErrorListener.onUpdate();
        }
    }


    /**
     * Replaces the queue with the chunks of txt and speaks the first non-blank one on a new
     * thread; onPlaySuccessful drives the rest. With nothing to speak, the completion listener is
     * called at once. With sendintent true, nothing is spoken here.
     */
    private void startSpeaking(Context context, final Activity activity, final String txt, final String language, final CThreadListener playSuccessfulListener, final boolean sendintent, final CThreadListener reservedListener, final CThreadListener playFailedListener, final CThreadListener playStartListener, final CThreadListener playCanceledListener, final CThreadListener onErrorListener, final CThreadListener playStoppedListener) {

        // Runs first so the old playback is stopped and its handler removed before the shared
        // queue is replaced.
        this.initSynthesizer(context, activity, playSuccessfulListener, reservedListener, playStoppedListener, playFailedListener, playStartListener, playCanceledListener, onErrorListener);

        // Locks the old list while clearing it and swapping in the new one; onPlaySuccessful locks
        // the current list for its size check.
        synchronized (sentences) {
            if (sentences != null) {
                sentences.clear();
            }

            sentences = CSpeech.splitSentences(txt);
        }

        try {
            // Reset before reading the queue so this run and its callbacks start from the first
            // chunk.
            sentenceIndex = 0;


            this.synthesizer.setVoiceType(language);

            this.synthesizer.setSpeakWhenSilent(false);

            this.synthesizer.setConnectionTimeout(30000);

            CPreferences preferences = new CPreferences(context);

            String sAudioManager = preferences.getString("prefAudioManager", "3");

            // The stored stream type must parse as an int. A value such as "abc" throws
            // NumberFormatException, which is caught below as a RuntimeException, and the
            // completion listener is called instead of speaking.
            this.synthesizer.setStreamType(Integer.parseInt(sAudioManager));

            if (sentenceIndex < sentences.size()) {

                String firstChunk = sentences.get(sentenceIndex++).trim();

                // Only the first chunk is filtered. Every character other than commas, slashes,
                // dots, colons, ASCII and Turkish letters, digits, @ and whitespace is dropped, so
                // "Hi! (5 km)" becomes "Hi 5 km".
                firstChunk = firstChunk.replaceAll("[^,//.:a-zA-Z0-9çıöşğüÇİÖŞÜĞ@\\s]", "");

                // If filtering leaves the chunk blank, later chunks are taken (trimmed, not
                // filtered) until one has text.
                while (firstChunk.trim().compareTo("") == 0 && sentenceIndex < sentences.size()) {
                    firstChunk = sentences.get(sentenceIndex++).trim();
                }

                // Both callers here pass sendintent false. With true and text present, nothing is
                // spoken and no listener is called.
                if (!sendintent && firstChunk.compareTo("") != 0) {

                    final String chunk = firstChunk;
                    // The first chunk is spoken off the calling thread. Any failure there,
                    // including a busy synthesizer, ends the run with the completion call.
                    Thread myThread = new Thread(new Runnable() {
                        public void run() {
                            try {
                                // normalizeNumbers is applied to this first chunk only.
                                synthesizer.speak(normalizeNumbers(chunk));
                            } catch (BusyException e) {
                                e.printStackTrace();
                                if (playSuccessfulListener != null) {
                                    playSuccessfulListener.onUpdate();
                                }
                            } catch (Exception exc) {
                                exc.printStackTrace();
                                if (playSuccessfulListener != null) {
                                    playSuccessfulListener.onUpdate();
                                }
                            }
                        }
                    });
                    myThread.start();

                } else if (firstChunk.compareTo("") == 0 && playSuccessfulListener != null) {
                    playSuccessfulListener.onUpdate();
                }

            } else if (playSuccessfulListener != null) {
                playSuccessfulListener.onUpdate();
            }


        } catch (IllegalStateException ex) {
            // Any failure while configuring the synthesizer or reading the queue ends the run with
            // the completion call, so the caller is still notified.
            if (playSuccessfulListener != null) {
                playSuccessfulListener.onUpdate();
            }
        } catch (RuntimeException rex) {
            if (playSuccessfulListener != null) {
                playSuccessfulListener.onUpdate();
            }
        } catch (Exception e) {
            if (playSuccessfulListener != null) {
                playSuccessfulListener.onUpdate();
            }
        } catch (Throwable t) {
            if (playSuccessfulListener != null) {
                playSuccessfulListener.onUpdate();
            }
        }
    }

    /**
     * Rewrites numbers for speech. A comma or dot between digits becomes the literal word
     * "virgül", and a colon between digits becomes " , ". For example, "3.5 at 12:30" becomes "3
     * virgül 5 at 12 , 30".
     */
    private static String normalizeNumbers(String text) {

        return text.replaceAll("([0-9]+)(,|\\.)([0-9])", "$1 virgül $3").replaceAll("([0-9]+)(:)([0-9])", "$1 , $3");

    }

    /**
     * Stops playback and detaches the current handler. Errors are ignored, and nothing happens
     * before the first initSynthesizer call.
     */
    private void releaseListeners() {
        if (synthesizer != null) {
            try {
                synthesizer.stop();
                synthesizer.unregisterSpeechSynthesisEventListener(synthesisEvent);
            } catch (Exception exc) {
            }
        }

    }

    /**
     * Registers synthesisEvent with the synthesizer. Errors are ignored, and nothing happens when
     * no synthesizer is held.
     */
    private void attachEventListener() {
        if (synthesizer != null) {
            try {
                synthesizer.setSpeechSynthesisEvent(synthesisEvent);
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Splits text into speakable chunks. Text containing <mute> is first parsed as HTML, and every
     * mute element is removed together with its content. The rest is then cut at US sentence
     * boundaries. Pieces shorter than 5 characters are merged with the following ones, and pieces
     * over 100 characters are cut into word groups.
     */
    private static List<String> splitSentences(String text) {
        if (text.contains("<mute>")) {
            Document doc = Jsoup.parse("<p>" + text + "</p>");

            Elements muteTags = doc.select("mute");
            Iterator<Element> muteTagIterator = muteTags.iterator();
            while (muteTagIterator.hasNext()) {
                Element muteTag = muteTagIterator.next();
                muteTag.remove();
            }

            text = Html.fromHtml(doc.text()).toString();
        }
        List<String> sentences = new ArrayList<String>(10);
        BreakIterator boundary = BreakIterator.getSentenceInstance(Locale.US);
        boundary.setText(text);

        int start = boundary.first();
        int end;
        sentences.clear();
        for (end = boundary.next(); end != BreakIterator.DONE; start = end, end = boundary.next()) {

            // Merges short boundaries. In "Hi. Ok. Then we go." the first break is at 4, under 5
            // characters, so the chunk runs to 8 and is "Hi. Ok. ".
            while (end - start < 5) {
                end = boundary.next();
                if (end == BreakIterator.DONE) {
                    break;
                }
            }
            // Running out while merging takes the rest of the text. The loop's next() then returns
            // DONE and the loop ends.
            if (end == BreakIterator.DONE) {
                end = boundary.last();
            }

            if (text != null) {
                if (text.substring(start, end).compareTo("") != 0) {
                    String sentence = text.substring(start, end);
                    if (sentence.length() > 100) {
                        // long sentences are split into chunks of at most 30 words
                        String[] words = sentence.split("\\s");
                        // A 70-word sentence gives chunks of 30, 30 and 10 words, each with a
                        // trailing space. Consecutive whitespace yields empty "words" that count
                        // toward the 30.
                        for (int i = 0; i < words.length; ) {
                            StringBuilder buff = new StringBuilder();
                            int j = 0;
                            for (; j + i < words.length && j < 30; j++) {
                                buff.append(words[j + i]).append(' ');
                            }
                            sentences.add(String.valueOf(buff));
                            // i advances by the number of words just taken, so no word is repeated
                            // or skipped.
                            i += j;
                        }
                    } else {
                        sentences.add(sentence);
                    }
                }

            }
        }
        return sentences;
    }


    /**
     * Stops and cancels playback and drops the synthesizer; the next speak call obtains one again
     * through initSynthesizer. Errors are only printed.
     */
    public void release() {
        try {
            if (synthesizer != null) {
                synthesizer.stop();
            }

            if (synthesizer != null) {
                synthesizer.cancel();
            }

            synthesizer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Speaks without a completion listener. The other callbacks get fresh CThreadListener
     * instances whose onUpdate only marks them done.
     */
    public void speak(Context context, final String language, final Activity activity, final String txt) {

        this.startSpeaking(context, activity, txt, language, null, false, new CThreadListener() {
        }, new CThreadListener() {
        }, new CThreadListener() {
        }, new CThreadListener() {
        }, new CThreadListener() {
        }, new CThreadListener() {
        });

    }

    /**
     * Works like speak, but playListener is the completion listener. When speech is turned off,
     * nothing is spoken: the stored volume, if present and numeric, is restored as music volume,
     * and playListener is called at once.
     */
    public void speakWithListener(Context context, final String language, final Activity activity, final String txt, final CThreadListener playListener) {

        if (!com.pellatro.lib.CUtility.isSpeechEnabled(context)) {
            String storedVolume = CEYDActivity.readStoredValue(context, "staVolume", true, false, false);

            if (!storedVolume.isEmpty()) {
                try {
                    BluetoothAudio.setMusicVolume(Integer.parseInt(storedVolume));
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }

            if (playListener != null) {
                playListener.onUpdate();
            }

            return;
        }



        this.startSpeaking(context, activity, txt, language, playListener, false, new CThreadListener() {
        }, new CThreadListener() {
        }, new CThreadListener() {
        }, new CThreadListener() {
        }, new CThreadListener() {
        }, new CThreadListener() {
        });

    }

    /**
     * Unlike release, this keeps the synthesizer field and the queue as they are. Errors are only
     * printed.
     */
    public void stopSpeaking() {
        try {
            if (this.synthesizer != null) {
                this.synthesizer.stop();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

}
