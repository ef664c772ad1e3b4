/*
 * Starts a fill-in-the-blanks flow for a command whose slots are written in parentheses. With no
 * value (empty or "-"), the command is built from the prompt by replacing the text of its first
 * two groups with a sample. The UI is then reset and up to three groups are extracted into shared
 * arrays. A first group starts the inputbox chain through InputFilterListener; without one, the
 * command runs at once.
 */
package com.pellatro.com.yardimciga.app;

class InputPromptRunnable implements Runnable {
  final CEYDActivity activity;
  final String value, prompt;
  final CThreadListener listener;

  InputPromptRunnable(CEYDActivity activity, String value, String prompt, CThreadListener listener) {
    this.activity = activity;
    this.value = value;
    this.prompt = prompt;
    this.listener = listener;
  }

  @Override
  public void run() {
    String command = value;
    String promptText = prompt;

    if(command.isEmpty() || command.equals("-")) {

      String firstGroup = CEYDActivity.matchGroup(promptText, ".*?\\((.*?)\\).*", 1, true);
      String secondGroup = CEYDActivity.matchGroup(promptText, ".*?\\((.*?)\\).*?\\((.*?)\\).*", 2, true);

      if(!firstGroup.isEmpty()) {
        if(firstGroup.contains("*") || firstGroup.contains("+"))
          promptText = promptText.replaceFirst(firstGroup, "KONU");
        else {
          // For "a|b", options[0] is "a". A group made only of bars splits to an empty array, and
          // the else branch then keeps the group text as it is.
          String[] options = firstGroup.split("\\|");

          if(options.length > 0)
            promptText = promptText.replaceFirst("(" + firstGroup + ")", options[ 0]);
          else promptText = promptText.replaceFirst("(" + firstGroup + ")", firstGroup);
        }
      }
      if(!secondGroup.isEmpty()) {
        if(secondGroup.contains("*") || secondGroup.contains("+"))
          command = promptText.replaceFirst(secondGroup, "KONU");
        else {
          String[] options = secondGroup.split("\\|");

          if(options.length > 0)
            command = promptText.replaceFirst("(" + secondGroup + ")", options[ 0]);
          else command = promptText.replaceFirst("(" + secondGroup + ")", secondGroup);
        }
      } else command = promptText;
    }

    activity.prepareInput();

    if(activity.isListening)
      activity.cancelListening(true);

    // The command and status are shown only while promptShown is false. The flag is set true right
    // after, so repeated runs do not show them again unless something else clears it.
    if(!activity.promptShown) {
      activity.showMessage(command, true, false, false, false, false, "");
      activity.setStatus(CEYDActivity.getResString(R.string.T0), true);
    }
    activity.promptShown = true;
    activity.refreshView();

    activity.inputPending = false;
    CEYDActivity.resultReceived = false;

    // Single-element arrays let the nested listeners rewrite the shared command. "play (x) on (y)"
    // gives first "x" and second "y".
    final String[] first = {CEYDActivity.matchGroup(command, ".*?\\((.*?)\\).*", 1, true)};
    final String[] second = {CEYDActivity.matchGroup(command, ".*?\\((.*?)\\).*?\\((.*?)\\).*", 2, true)};
    final String[] third = {CEYDActivity.matchGroup(command, ".*?\\((.*?)\\).*?\\((.*?)\\).*?\\((.*?)\\).*", 3, true)};
    final String[] whole = {command};

    if(!first[ 0].isEmpty()) {

      final String pleaseSay = CEYDActivity.getResString(R.string.ve) + " " + first[ 0] + " " + CEYDActivity.getResString(R.string.ye);

      // Alternatives written with |, / or , are joined with " veya " and end with " deyiniz.",
      // e.g. "evet|hayır" gives "evet veya hayır deyiniz.". Any other group is placed between the
      // ve and ye resource strings.
      final String question = first[ 0].contains("|") ||
          first[ 0].contains("/") ||
          first[ 0].contains(",") ? first[ 0].replace("|", " veya ").replace("/", " veya ")
          .replace(",", " veya ") + " deyiniz."
          : pleaseSay;

      activity.runScript(new String[]{"{!RET inputbox " + question + " !}"}, new InputFilterListener(this, whole,
          second, third, first));
    } else activity.executeCommand(command, listener);
  }
}
