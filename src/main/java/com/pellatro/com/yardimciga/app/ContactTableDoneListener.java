package com.pellatro.com.yardimciga.app;

class ContactTableDoneListener extends CThreadListener {
    final ContactResultTableListener contactResult;

    ContactTableDoneListener(ContactResultTableListener contactResult) {
        this.contactResult = contactResult;
    }

    @Override
    public void onUpdate() {
        // Calls setReady(true) once the table message completes, ending this chain.
        this.contactResult.lookup.activity.setReady(true);
        super.onUpdate();
    }
}
