package com.pellatro.com.yardimciga.app;

import java.security.Provider;

/**
 * The security provider GMailSender installs for mail over TLS. It adds no algorithms of its own:
 * the platform's TLS implementation serves the SSL sockets.
 */
final class MailSecurityProvider extends Provider {

    @SuppressWarnings("deprecation")
    MailSecurityProvider() {
        super("MailSecurityProvider", 1.0, "TLS for mail through the platform provider");
    }
}
