/*
 * Routes the user's choice between teaching an action or a spoken answer for a question. The reply
 * decides whether ActionPromptListener or AnswerPromptListener receives the next spoken input, and
 * both read this listener's responseHolder and questionHolder.
 */
package com.pellatro.com.yardimciga.app;

class ChoicePromptListener extends CThreadListener {
    final String[] responseHolder;
    final CEYDActivity activity;
    final String[] questionHolder;

    ChoicePromptListener(CEYDActivity activity, boolean active, String[] responseHolder, String[] questionHolder) {
        super(active);
        this.activity = activity;
        this.responseHolder = responseHolder;
        this.questionHolder = questionHolder;
    }

    @Override
    public void onUpdate() {
        // The checks run in this order and are case-sensitive, so a reply that contains both
        // "işlem" and "cevap" takes the action path.
        if (text.contains("işlem")) {
            activity.ask("Hangi işlemi yapayım ? Örnek: Haber Oku,Ahmeti Ara,Mesaj Oku,Müzik Çal", new ActionPromptListener(this, false));

        } else if (text.contains("cevap")) {
            activity.ask("Hangi cevabı vereyim ? (Aynen bunu söyleyeceğim)", new AnswerPromptListener(this, false));

        } else {
            activity.say("Cevap veya İşlem yapmamı istemiyorsun diye algıladım");
        }
        super.onUpdate();
    }
}
