/*
 * Second stage of the slot-filling chain begun by InputPromptRunnable. It takes the answer for the
 * first parenthesised slot and writes it into the shared command in whole[0]. If a second slot
 * exists, it asks for that slot with an inputbox script that InputPromptListener answers.
 * Otherwise it runs the finished command with the runnable's listener.
 */
package com.pellatro.com.yardimciga.app;

class InputFilterListener extends CThreadListener {
  final InputPromptRunnable runnable;
  final String[] whole, second, third, first;

  InputFilterListener(InputPromptRunnable runnable, String[] whole, String[] second, String[] third,
                      String[] first) {
    this.runnable = runnable;
    this.whole = whole;
    this.second = second;
    this.third = third;
    this.first = first;
  }

  @Override
  public void onUpdate() {
    // Replaces the first parenthesised group, whatever it holds, with the trimmed answer.
    // quoteReplacement keeps any $ or backslash in the answer from being read as a group
    // reference.
    whole[ 0] = whole[ 0].replaceFirst("\\((.*?)\\)", java.util.regex.Matcher.quoteReplacement(text.trim()));
    if(!second[ 0].isEmpty()) {

      final String pleaseSay = CEYDActivity.getResString(R.string.ve) + " " + second[ 0] + " " + CEYDActivity.getResString(R.string.ye);

      final String question = second[ 0].contains("|") ||
          second[ 0].contains("/") ||
          second[ 0].contains(",") ? second[ 0].replace("|", " veya ").replace("/", " veya ")
          .replace(",", " veya ") + " deyiniz."
          : pleaseSay;

      runnable.activity
          .runScript(new String[]{"{!RET inputbox " + question + " !}"},
              new InputPromptListener(this));
    } else {

      whole[ 0] = whole[ 0].replace("(" + first[ 0] + ")", text);

      if(!whole[ 0].isEmpty())
        if(!done) { // thread exec çift giriyorsa dur
          runnable.activity.executeCommand(whole[ 0], runnable.listener);
        } // thread exec çift giriyorsa dur

      done = true;

      super.onUpdate();
    }
  }
}
