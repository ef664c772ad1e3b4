/*
 * Speaks a text through Android TextToSpeech one piece at a time. A constructor records ringer
 * mode and ring volume and creates the engine; onInit then picks a language and, unless the ringer
 * is silent or vibrate or a shake has been stored, calls speakText. speakText turns punctuation
 * into "|" pause markers, splitSentences cuts the text into pieces, and the first piece is spoken;
 * each completion or error callback calls speakNext for the next one. After the last piece
 * speakNext restores audio settings and calls the completion listener once, while a shake detector
 * started with an active listener lets a shake stop the speech.
 */
package com.pellatro.com.yardimciga.app;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Html;
import android.widget.Toast;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import com.github.tbouron.shakedetector.library.ShakeDetector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

@SuppressWarnings("deprecation")
class TTSSpeech implements TextToSpeech.OnInitListener,
		TextToSpeech.OnUtteranceCompletedListener {
	Context context;
	private CThreadListener listener;

	/**
	 * Static, so every instance shares one list: each speakText call replaces it, and speakNext in
	 * any instance reads whatever list is current.
	 */
	private static List<String> utterances = new ArrayList<String>();
	private int utteranceIndex;
	private TextToSpeech tts;
	/**
	 * Built in speakText and reused by speakNext, so every piece goes to the same stream with the
	 * same utterance id.
	 */
	private HashMap<String, String> speakParams;
	private String text;
	private int streamType;
	private CThreadListener completionListener;

	/**
	 * silentMode is true when the ringer was silent or vibrate at construction; onInit then speaks
	 * nothing.
	 */
	private boolean showToasts, silentMode;

	/**
	 * Ring stream volume read at construction, written back by speakNext after the last piece when
	 * the volume preferences allow it.
	 */
	private int savedVolume = 0;

	/**
	 * Used with an explicit stream type; leaves locale null so onInit chooses the language,
	 * launches the engine data check activity, and never starts a shake detector.
	 */
	public TTSSpeech(Context ctx, boolean showToasts, boolean fromNotification,
			String text, int streamType, CThreadListener listener) {
		this.locale = null;
		try {
			this.streamType = streamType;
			this.context = ctx;
			this.showToasts = showToasts;
			// A null text throws here; the outer catch swallows it before any engine is created,
			// so nothing is spoken.
			text = text.toLowerCase(Locale.getDefault());
			this.text = text;
			this.listener = listener;

			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			if (fromNotification) {
				// Starting an activity from a context that is not an activity needs a new task.
				checkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			if (this.context != null) {
				ctx.startActivity(checkIntent);
				AudioManager am = (AudioManager) this.context
						.getSystemService(Context.AUDIO_SERVICE);
				if (am != null) {
					savedVolume = am.getStreamVolume(AudioManager.STREAM_RING);
				}
				silentMode = false;
				if (am != null) {
					int ringerMode = am.getRingerMode();
					if (ringerMode == AudioManager.RINGER_MODE_SILENT
							|| ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
						silentMode = true;
					}
				}
			}
			try {
				// The engine package comes from the prefTTS preference; if building with it
				// throws, the default engine is tried instead.
				String engine = CPreferences.getString("prefTTS",
						"com.google.android.tts");
				if (tts == null) {
					tts = new TextToSpeech(ctx, this, engine);
				}
			} catch (Exception e1) {
				try {
					tts = new TextToSpeech(ctx, this);
				} catch (Exception e) {
					e.getMessage();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Defaults to the Turkish locale.
	 */
	public TTSSpeech(Context ctx, boolean showToasts, boolean fromNotification,
			String text, CThreadListener listener) {
		this(ctx, showToasts, fromNotification, text, listener, new Locale("tr", "TR"));
	}

	/**
	 * streamType -1 makes speakText take the stream from the prefAudioManager preference.
	 */
	public TTSSpeech(Context ctx, boolean showToasts, boolean fromNotification,
			String text, CThreadListener listener, Locale locale) {
		this.locale = locale;
		try {
			this.streamType = -1;
			this.context = ctx;
			this.showToasts = showToasts;
			text = text.toLowerCase(Locale.getDefault());
			this.text = text;
			this.listener = listener;

			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			if (fromNotification) {
				checkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			if (this.context != null) {
				AudioManager am = (AudioManager) this.context
						.getSystemService(Context.AUDIO_SERVICE);
				if (am != null) {
					savedVolume = am.getStreamVolume(AudioManager.STREAM_RING);
				}
				silentMode = false;
				if (am != null) {
					int ringerMode = am.getRingerMode();
					if (ringerMode == AudioManager.RINGER_MODE_SILENT
							|| ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
						silentMode = true;
					}
				}
			}

			try {
				String engine = CPreferences.getString("prefTTS",
						"com.google.android.tts");
				if (tts == null) {
					tts = new TextToSpeech(ctx, this, engine);
				}
			} catch (Exception e1) {
				try {
					tts = new TextToSpeech(ctx, this);
				} catch (Exception e) {
					e.getMessage();
				}
			}

			// Stopping first destroys any detector left by an earlier instance before a new one is
			// created; a null listener throws here after the engine already exists and is
			// swallowed by the outer catch.
			if (this.listener.active) {
				stopShakeDetector();
				startShakeDetector();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startShakeDetector() {
		new CPreferences(context);
		// Shared by the stop listener and the ShakeResumeListener it creates, so both see the same
		// flag.
		final boolean[] wasSpeaking = new boolean[1];
		// The detector starts only when prefShakeDetector is on; stopShakeDetector checks the same
		// preference.
		if (CPreferences.getBoolean("prefShakeDetector", false)) {
			// Start Shake Listener
			try {
				ShakeDetector.create(context, new ShakeStopListener(this, wasSpeaking));
				float sensitivity = 2.0F;
				int masterPlugThreshold = 3;
				ShakeDetector.updateConfiguration(sensitivity,
						masterPlugThreshold);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void stopShakeDetector() {
		new CPreferences(context);
		if (CPreferences.getBoolean("prefShakeDetector", false)) {
			// Stop Shake Listener
			try {
				ShakeDetector.stop();
				ShakeDetector.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * UtteranceProgressListener exists from API 14 on.
	 */
	private static boolean supportsUtteranceProgress() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	private void setUtteranceListener() {
		if (supportsUtteranceProgress()) {
			if (tts != null) {
				// onError also advances, so a failed piece does not stall the rest of the list.
				tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
					@Override
					public void onDone(String uttId) {
						speakNext();
					}

					@Override
					public void onError(String uttId) {
						speakNext();
					}

					@Override
					public void onStart(String uttId) {
					}
				});
			}
		} else {
			// Older releases only offer the completion callback, which has no error case.
			try {
				@SuppressWarnings("deprecation")
				TextToSpeech.OnUtteranceCompletedListener onUtteranceCompletedListener = new TextToSpeech.OnUtteranceCompletedListener() {
					@Override
					public void onUtteranceCompleted(String uttId) {
						speakNext();
					}
				};
				tts.setOnUtteranceCompletedListener(onUtteranceCompletedListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void speakText(String text, CThreadListener completionListener) {
		speaking = true;
		// Order matters: ".com" is rewritten before "." becomes "|", and "..." before ".", so an
		// ellipsis gives one marker instead of three; for example "a... b.c" becomes "a| b|c".
		text = text.replaceAll("\\.com", "nokta kom");
		text = text.replaceAll("\\?", ",");
		text = text.replaceAll("\\.\\.\\.", "\\|"); // Speak this pause text with | symbol. 
		text = text.replaceAll("\\.", "\\|");
		text = text.replaceAll("\\?", "\\|");
		// An empty text queues nothing, and completionListener stays unset, so no completion
		// callback runs.
		if (text.length() > 0) {
			synchronized (utterances) {
				utterances = splitSentences(text);
			}
			if (tts != null) {
				speakParams = new HashMap<String, String>();
				if (context != null) {
					new CPreferences(context);
				}
				String audioStreamType = CPreferences.getString(
						"prefAudioManager", "3");
				if (streamType != -1) {
					speakParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
							String.valueOf(streamType));
				} else {
					// Without an explicit stream type the stored preference string is parsed as
					// the stream number.
					speakParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
							String.valueOf(Integer.parseInt(audioStreamType)));
				}
				// The HashMap form of speak reports completion only for utterances that carry an
				// id; all pieces share this one.
				speakParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
						"SOME MESSAGE");
				// Only the first piece is queued here; the rest are queued one at a time by
				// speakNext from the engine callbacks.
				utteranceIndex = 0;
				if (utterances.size() > 0 && utteranceIndex < utterances.size()) {
					final String utterance = utterances
							.get(utteranceIndex++).trim();
					tts.speak(utterance, TextToSpeech.QUEUE_ADD, speakParams);
					new Handler(Looper.getMainLooper())
							.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										// With a connected Bluetooth device stored and the headset
										// preference on, a fixed notice is shown even if
										// showToasts is false; otherwise the piece itself is shown
										// only when showToasts is true.
										if (!(CEYDActivity
												.readStoredValue(context, "staConnectedBluetoothDevice")
												.isEmpty())
												&& CPreferences
														.getBooleanSynced(
																"prefHSVolumeButton",
																false, false)) {
											Toast toast = Toast
													.makeText(
															context,
															"Ayarlardan Kulaklık Seçeneği Seçili Olduğu İçin Ses Kulaklıktan Verilmektedir",
															Toast.LENGTH_LONG);
											toast.show();
										} else {
											if (!showToasts) {
												return;
											}
											Toast toast = Toast.makeText(
													context, utterance,
													Toast.LENGTH_LONG);
											toast.show();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, 0);
				}
				// Set after the first piece is queued and only when an engine exists; speakNext
				// calls it once the list is used up.
				this.completionListener = completionListener;
			}
		}
	}

	private static List<String> splitSentences(String textItem) {
		// Text inside mute tags is removed together with the tags, and the remaining text is
		// passed through Html.fromHtml before splitting.
		if (textItem.contains("<mute>")) {
			org.jsoup.nodes.Document doc = Jsoup.parse("<p>" + textItem
					+ "</p>");
			org.jsoup.select.Elements muteTags = doc.select("mute");
			for (Element muteTag : muteTags) {
				muteTag.remove();
			}
			textItem = Html.fromHtml(doc.text()).toString();
		}

		List<String> result = new ArrayList<String>();
		// Sentence boundaries come from a US-locale BreakIterator, applied to text whose periods
		// speakText has already turned into "|".
		BreakIterator boundary = BreakIterator.getSentenceInstance(Locale.US);
		boundary.setText(textItem);

		int firstIndex = boundary.first();
		result.clear();
		int nextIndex;
		// For "Ok! Yes! Fine!" the boundaries are 0, 4, 9 and 14: the piece 0 to 4 is too short,
		// so it grows to "Ok! Yes! ", and the next piece, 9 to 14, is "Fine!".
		for (int lastIndex = boundary.next(); lastIndex != BreakIterator.DONE; lastIndex = nextIndex) {
			// Merge boundaries until the piece is at least 5 characters long.
			while (lastIndex - firstIndex < 5) {
				lastIndex = boundary.next();
				if (lastIndex == BreakIterator.DONE) {
					break;
				}
			}

			// Running out of boundaries while merging takes the rest of the text as the last
			// piece.
			if (lastIndex == BreakIterator.DONE) {
				lastIndex = boundary.last();
			}

			if (textItem != null
					&& !textItem.substring(firstIndex, lastIndex).equals("")) {
				String sentence = textItem.substring(firstIndex, lastIndex);
				// Each "|" marker splits off its own trimmed piece; these are not merged again, so
				// short or empty pieces can result.
				if (sentence.contains("|")) {
					String[] pieces = sentence.split("\\|");
					for (int i = 0; i < pieces.length; i++) {
						result.add(pieces[i].trim());
					}
				} else if (sentence.length() > 100) {
					// Pieces over 100 characters with no marker are cut into groups of 30
					// whitespace-separated words, each ending in a space; 45 words give groups of
					// 30 and 15.
					String[] words = sentence.split("\\s");
					for (int i = 0; i < words.length;) {
						StringBuilder sentenceBuilder = new StringBuilder("");
						for (int n = 0; i + n < words.length && n < 30; n++) {
							sentenceBuilder.append(words[i + n] + ' ');
						}
						result.add(sentenceBuilder.toString());
						i = i + 30;
					}
				} else {
					result.add(sentence);
				}
			}

			nextIndex = boundary.next();
			// The next piece starts where this one ended, so no text is skipped between pieces.
			firstIndex = lastIndex;
		}

		return result;
	}

	private void speakNext() {
		// Called from the engine callbacks after each piece; while pieces remain it queues the
		// next one and advances the index.
		if (utteranceIndex < utterances.size()) {
			final String utterance = utterances.get(utteranceIndex++).trim();
			tts.speak(utterance, TextToSpeech.QUEUE_ADD, speakParams);
			if (showToasts) {
				new Handler(Looper.getMainLooper()).postDelayed(
						new Runnable() {
							@Override
							public void run() {
								try {
									Toast toast = Toast.makeText(context,
											utterance, Toast.LENGTH_LONG);
									toast.show();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 0);
			}
		} else {
			// All pieces are done: the ringer is set to normal unless it was silent or vibrate at
			// construction, and the ring volume is restored only when prefAdjustSound,
			// prefReadSMSAloudPhone and canAdjustVolume all allow it.
			try {
				if (!silentMode) {
					// Restore the old audio setting.
					BluetoothAudio.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				}
				if (CPreferences.getBooleanSynced("prefAdjustSound", false, false)) {
					if (CPreferences.getBooleanSynced("prefReadSMSAloudPhone",
							false, false)) {
						if (com.pellatro.lib.CUtility.canAdjustVolume(context)) {
							if (context != null) {
								AudioManager am = (AudioManager) context
										.getSystemService(Context.AUDIO_SERVICE);
								if (am != null) {
									am.setStreamVolume(AudioManager.STREAM_RING,
											savedVolume, 0);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// An empty list ends here without calling the completion listener.
			if (utterances.size() == 0) {
				speaking = false;
				return;
			}
			if (completionListener != null) {
				// The done flag makes the listener run at most once, even if this branch is
				// reached again.
				if (!completionListener.done) {
					completionListener.done = true;
					speaking = false;
					completionListener.onUpdate();
					if (listener.active) {
						stopShakeDetector();
					}
				}
			}
		}
	}

	/**
	 * The engine cannot be reused after shutdown, so the reference is cleared.
	 */
	public void shutdown() {
		if (tts != null) {
			try {
				tts.stop();
				tts.shutdown();
				tts = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (listener.active) {
			stopShakeDetector();
		}
	}

	/**
	 * Called by ShakeStopListener on a shake; TextToSpeech.stop discards queued pieces, but
	 * utteranceIndex and the list are kept.
	 */
	public void stopSpeaking() {
		this.speaking = false;
		if (tts != null) {
			tts.stop();
		}
		if (listener.active) {
			stopShakeDetector();
		}
	}

	/**
	 * Set true when speakText starts; read and cleared by ShakeStopListener and
	 * ShakeResumeListener.
	 */
	public boolean speaking = false;
	/**
	 * Null only from the stream-type constructor, which lets onInit choose between Turkish and US
	 * English.
	 */
	final private Locale locale;

	@Override
	public void onInit(int status) {
		// Nothing is configured or spoken unless the engine started successfully.
		if (status == TextToSpeech.SUCCESS) {
			setUtteranceListener();
			if (tts != null) {
				if (locale == null) {
					int res = TextToSpeech.LANG_NOT_SUPPORTED;
					if (tts != null) {
						if (tts != null) {
							res = tts.isLanguageAvailable(new Locale("tr", "TR"));
						}
					}
					// Only LANG_NOT_SUPPORTED falls back to US English; other results, such as
					// missing data, still select Turkish.
					if (res != TextToSpeech.LANG_NOT_SUPPORTED) {
						if (tts != null) {
							res = tts.setLanguage(new Locale("tr", "TR"));
						}
					} else {
						if (tts != null) {
							res = tts.setLanguage(new Locale("en", "US"));
						}
					}
				} else {
					tts.setLanguage(locale);
				}
			}

			// A stored "staIsShaked" of "1", written by ShakeResumeListener, keeps this and later
			// instances silent for as long as it stays stored.
			boolean isShaked = (CEYDActivity.readStoredValue(context,"staIsShaked").equals("1"));
			if (silentMode || isShaked) {
				// Is not active because "silent mode" or "shake mode".
			} else {
				speakText(text, listener);
			}
		}
	}

	/**
	 * Forwards to speakNext in the same way as the listeners registered in setUtteranceListener.
	 */
	@Override
	public void onUtteranceCompleted(String uttId) {
		speakNext();
	}
}
