package com.pellatro.com.yardimciga.app;

class PhonePermissionListener extends CThreadListener {

    final PhonePermissionRunnable retry;

    PhonePermissionListener(PhonePermissionRunnable retry) {
        this.retry = retry;
    }

    @Override
    public void onUpdate() {

        if (!text.isEmpty()) {
            retry.listener.parent.owner.showPermissionHint("Telefon İzni");
        }

        super.onUpdate();
    }
}
