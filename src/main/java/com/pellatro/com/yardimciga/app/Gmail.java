/*
 * Reads an IMAP inbox and turns its messages into MailEntry records: the decoded subject in
 * summary, the first sender in link, the message number in position and a short text preview in
 * title. Both fetchMessages and search open their own connection through connect, open the Inbox
 * read-only, build the entries and close everything again. Each preview comes from summarize,
 * which chains extractText, the HtmlParsing helpers, removeUrls and a sentence filter. Failures
 * are not thrown: they come back as a one-element list whose entry carries a message in source.
 * The username and password fields must be set before either fetch method runs.
 */
package com.pellatro.com.yardimciga.app;

import android.content.Context;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.io.IOException;
import java.text.BreakIterator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.search.SearchTerm;

class Gmail {
    /**
     * Walks the MIME tree recursively and returns the first usable text, or null when no text part
     * is reached. A text part returns its content directly, and a multipart returns the first
     * non-null result among its children.
     */
    private String extractText(final Part p) throws MessagingException, IOException {
        String text = "";
        if (p.isMimeType("application/ld*")) {
            text+=(String) p.getContent();
        }
        // check if the content is plain text
        if (p.isMimeType("text/*")) {
            text+= (String)p.getContent();
            return text;
        }

        // alternative parts: HTML is preferred, plain text is the fallback
        if (p.isMimeType("multipart/alternative")) {
            Multipart mp = (Multipart)p.getContent();
            String plainText=null;
            // Inside an alternative, a text/html part wins as soon as it yields text. Only the
            // first text/plain part is remembered, as the fallback. Any other part type ends the
            // loop with that part's own result.
            for (int i = 0; i < mp.getCount(); i++) {
                Part bp=mp.getBodyPart(i);
                if (bp.isMimeType("text/plain")){
                    if (plainText==null){
                        plainText=extractText(bp);
                    }
                }
                else if (bp.isMimeType("text/html")){
                    text = extractText(bp);
                    if (text!=null){
                        return text;
                    }
                }
                else return extractText(bp);
            }
            return plainText;
        } else if (p.isMimeType("multipart/*")) {
            Multipart mp = (Multipart)p.getContent();
            for (int i = 0; i < mp.getCount(); i++) {
                text= extractText(mp.getBodyPart(i));
                if (text!=null){
                    return text;
                }
            }
        }

        return null;
    }

    private String removeUrls(String input)
    {
        Pattern pattern = Pattern.compile("((https?|ftp|gopher|telnet|file|Unsure|<http|http):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)", Pattern.CASE_INSENSITIVE);
        if(pattern != null) {
            Matcher matcher = pattern.matcher(input);
            if (matcher != null) {
                while (matcher.find()) {
                    input = input.replace(matcher.group(0), "").trim();
                }
            }
        }
        return input;
    }

    /**
     * Produces the preview stored in MailEntry.title: a run of sentences, each followed by "<br>",
     * capped at 1000 characters.
     */
    private String summarize(Message message) throws IOException, MessagingException
    {
        String summary;
        String text = extractText(message);
        // a mail without a text part (only an attachment) has an empty summary
        if (text == null) {
            text = "";
        }
        // Encoded words are decoded before the HTML is stripped, and URLs are removed only after
        // stripping, so the sentence splitter sees plain text.
        text = HtmlParsing.decodeEncodedWords(text);
        text = HtmlParsing.stripHtml(text);
        text = removeUrls(text);
        text = text.replace("<>", "");
        summary = "";
        System.out.println("imaps gettext");
        // The text is split with US sentence rules whatever the device locale is. Sentences that
        // are blank after trimming are skipped.
        BreakIterator sentenceIterator = BreakIterator.getSentenceInstance(Locale.US);
        sentenceIterator.setText(text);

        int start = sentenceIterator.first();
        int end = sentenceIterator.next();
        while (end != BreakIterator.DONE) {
            if (text != null && text.substring(start, end).trim().compareTo("") != 0) {
                String value = text.substring(start, end);
                // header lines of a quoted reply are skipped
                if (!value.startsWith("[") && !value.startsWith("Sent:") && !value.startsWith("To:")
                        && !value.startsWith("Cc:") && !value.startsWith("Subject:")) {
                    // the quoted part of a reply starts here
                    if (value.startsWith("From:") || value.startsWith("____") || value.startsWith("----") || value.startsWith("*****") || value.startsWith("=====")) {
                        break;
                    }
                    else {
                        summary += text.substring(start, end);
                        summary += "<br>";
                        // Once the summary passes 1000 characters, each later sentence is still
                        // appended but cut off again, so only the first 1000 characters survive.
                        // The cut can fall inside a sentence or inside a "<br>".
                        if (summary.length() > 1000){
                            summary = summary.substring(0,1000);
                        }
                    }
                }

            }
            start = end;
            end = sentenceIterator.next();
        }
        return summary;
    }

    /**
     * Server that connect uses. It can be replaced before a fetch; the failure messages check
     * whether it contains "gmail".
     */
    public String host = "imap.gmail.com";

    /**
     * Credentials passed straight to store.connect, so they must be set before any fetch or
     * search.
     */
    public String username;
    public String password;

    /**
     * Checked once per loop pass in fetchMessages. Nothing in this class resets it, so after it is
     * set every later fetch collects nothing and returns the "no new mail" placeholder entry.
     */
    public boolean stopped = false;

    /**
     * The context argument is ignored.
     */
    Gmail(Context context){}

    /**
     * Opens an IMAPS store with default session properties. Returns null instead of throwing when
     * the provider is missing or the login fails, which is what the callers test for.
     */
    public IMAPStore connect()
    {
        Properties properties = new Properties();
        properties.setProperty("mail.store.protocol", "imaps");
        Session session = Session.getInstance(properties, null);
        IMAPStore store = null;
        try {
            System.out.println("imaps,imaps");
            store = (IMAPStore) session.getStore("imaps");
            System.out.println("imaps before connect");
            store.connect(host, username, password);
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            store = null;
        } catch (MessagingException e) {
            e.printStackTrace();
            store = null;
        }
        return store;
    }

    /* Start from latest email */
    public ArrayList<MailEntry> fetchLatest(int start, int limit)
    {
        // Newest-first fetch with no message-number cutoff and no subject filter.
        return fetchMessages(start, limit, 0,"");
    }

    /* Fetch newly arrived emails */
    public ArrayList<MailEntry> fetchMessages(int start, int limit, int after, String subjectFilter)
    {
        Message[] messages;
        int numMessages;
        ArrayList<MailEntry> result = new ArrayList<>();

        try {
            IMAPStore store = connect();
            // A null store becomes a single entry whose source holds a connection-failure message.
            // For a host containing "gmail" the message is longer and mentions two-step
            // verification and an app-specific password.
            if (store == null){
                MailEntry entry = new MailEntry();
                entry.source = "Email sunucusuna bağlanılamadı veya bilgiler yanlış. Sunucu adresi,kullanıcı adı veya şifreyi kontrol ediniz.";
                if (host != null && host.contains("gmail")){
                    entry.source = "Email sunucusuna bağlanılamadı veya bilgiler yanlış. Gmail için eğer 2 adımlı doğrulama açık ise Google hesabınızdan Güvenlik Ayarlarından Uygulamaya özel şifre tanımlayıp CEYD-A ya bu yeni şifreyi yazınız.";
                }
                result=new ArrayList<>();
                result.add(entry);
                return result;
            }
            IMAPFolder fldr = (IMAPFolder) store.getFolder("Inbox");
            System.out.println("imaps folder get");
            fldr.open(Folder.READ_ONLY);
            System.out.println("imaps open");
            messages = fldr.getMessages();
            numMessages = messages.length;
            System.out.println("imaps getmessages");

            int count = 0;
            // Walks from newer toward older messages, skipping the start newest ones. Setting
            // stopped ends the scan before the next message.
            for (int i = numMessages - 1 - start; i >= 0 && !stopped; i--) {
                Message message = messages[i];
                if (after > 0){
                    if (message.getMessageNumber() < after){
                        continue;
                    }
                }
                MailEntry emailInfo = new MailEntry();
                System.out.println("imaps emailinfo");

                String subject = message.getSubject();
                if (subject == null) {
                    // Mails without a subject are skipped and do not count toward limit.
                    continue;
                }
                emailInfo.summary = subject;
                try {
                    emailInfo.summary = HtmlParsing.decodeEncodedWords(subject);
                }
                catch(Exception e){e.printStackTrace();}
                Address[] fromAddress = message.getFrom();
                System.out.println("imaps getfrom");
                // Only the first From address is kept, decoded, in link.
                if (fromAddress.length > 0) {
                    emailInfo.link = HtmlParsing.decodeEncodedWords(fromAddress[0].toString());
                }
                emailInfo.position = message.getMessageNumber();
                if (!subjectFilter.isEmpty()) {
                    String subjectLower = emailInfo.summary.toLowerCase(Locale.getDefault());
                    String filterLower = subjectFilter.toLowerCase(Locale.getDefault());
                    if (!subjectLower.contains(filterLower)) {
                        continue;
                    }
                    emailInfo.title = summarize(message);
                    result.add(emailInfo);
                } else {
                    emailInfo.title = summarize(message);
                    result.add(emailInfo);
                }
                count++;
                // The count is checked only after a message has been added, so a limit of 0 or
                // less still returns one mail.
                if (count >= limit){
                    break;
                }
            }


            fldr.close(true);
            store.close();
        } catch (MessagingException e) {
            e.printStackTrace();
            MailEntry entry = new MailEntry();
            entry.source = e.getMessage();
            result = new ArrayList<>();
            result.add(entry);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            MailEntry entry = new MailEntry();
            // A start of -1 is reported as a connection or credential problem. Any other
            // out-of-range index is reported as a message not found at that position.
            if (start == -1) {
                entry.source = "Email sunucusuna bağlanılamadı veya bilgiler yanlış. Sunucu adresi,kullanıcı adı veya şifreyi kontrol ediniz.";
                if (host != null && host.contains("gmail")){
                    entry.source = "Email sunucusuna bağlanılamadı veya bilgiler yanlış. Gmail için eğer 2 adımlı doğrulama açık ise Google hesabınızdan Güvenlik Ayarlarından Uygulamaya özel şifre tanımlayıp CEYD-A ya bu yeni şifreyi yazınız.";
                }
            } else {
                entry.source = start + ". sıradaki email bulunamamıştır";
            }
            result = new ArrayList<>();
            result.add(entry);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            MailEntry entry = new MailEntry();
            entry.source = e.getMessage();
            result = new ArrayList<>();
            result.add(entry);
            return result;
        }
        // An empty result is replaced by one placeholder entry with empty title, link and summary
        // and a "no new mail" source text, so callers never receive an empty list from this
        // method.
        if (result.size() == 0) {
            MailEntry entry = new MailEntry();
            entry.source = "Yeni email bulunmamaktadır";
            entry.title = "";
            entry.link = "";
            entry.summary = "";
            result = new ArrayList<>();
            result.add(entry);
        }
        return result;
    }

    /**
     * Matches when the message subject contains the query, ignoring case under the default locale.
     * A null subject or a null query never matches.
     */
    public class SubjectSearchTerm extends SearchTerm {
        private String subject;

        public SubjectSearchTerm(String query) {
            subject = query;
        }

        @Override
        public boolean match(Message msg) {
            try {
                if(msg.getSubject()!=null && subject!=null){
                    if (msg.getSubject().toLowerCase(Locale.getDefault()).contains(subject.toLowerCase(Locale.getDefault()))) {
                        return true;
                    }
                }

            } catch (MessagingException ex) {
                ex.printStackTrace();
            }
            return false;
        }
    }


    /**
     * Looks only at messages whose own content type mentions text/plain or text/html, and tests
     * whether the body's string form contains the query, ignoring case. Multipart bodies are not
     * looked into. Any exception, including one from a null query, gives no match.
     */
    public class ContentSearchTerm extends SearchTerm {
        private String text;
        public ContentSearchTerm(String query) {
            text = query;
        }
        @Override
        public boolean match(Message msg) {
            try {
                String contentType = msg.getContentType();
                contentType = contentType.toLowerCase();
                if(contentType.contains("text/plain") ||contentType.contains("text/html") ){
                    String content = msg.getContent().toString();
                    if (content.toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault()))) {
                        return true;
                    }
                }
            } catch (MessagingException ex) {
                ex.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch(Exception e) {
            }
            return false;
        }
    }



    /**
     * Matches messages sent strictly after the given instant. A message without a sent date throws
     * inside match, and the catch turns that into no match.
     */
    public class SentDateSearchTerm extends SearchTerm {

        private Date date;



        public SentDateSearchTerm(Date date) {

            this.date = date;

        }



        @Override

        public boolean match(Message msg) {

            try {

                if(msg.getSentDate().after(date)) return true;

            } catch (Exception ex) {

                ex.printStackTrace();

            }

            return false;

        }



    }


    /**
     * Compares against the full string form of the first From address, which can include the
     * display name as well as the address. A null query throws inside the try and gives no match.
     */
    public class FromFieldSearchTerm extends SearchTerm {
        private String sender;

        public FromFieldSearchTerm(String query) {
            sender = query;
        }

        @Override
        public boolean match(Message msg) {
            try {
                if (msg != null) {
                    Address address[] = msg.getFrom();
                    if (address != null && address.length > 0) {
                        String lower = address[0].toString().toLowerCase(Locale.getDefault());
                        if (lower.contains(sender.toLowerCase(Locale.getDefault()))) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }


    /* Search the inbox by subject (1), content (2), sent date (3) or sender (4) */
    public ArrayList<MailEntry> search(String query, int type)
    {
        ArrayList<MailEntry> result = new ArrayList<>();
        try {
            IMAPStore store = connect();
            if (store == null){
                MailEntry entry = new MailEntry();
                entry.source = "Email sunucusuna bağlanılamadı veya bilgiler yanlış. Sunucu adresi,kullanıcı adı veya şifreyi kontrol ediniz.";
                result=new ArrayList<>();
                result.add(entry);
                return result;
            }
            IMAPFolder fldr = (IMAPFolder) store.getFolder("Inbox");
            System.out.println("imaps folder get");
            fldr.open(Folder.READ_ONLY);
            SearchTerm term = null;
            // An unknown type leaves term null and passes it to fldr.search as it is.
            if (type == 1) {
                term = new SubjectSearchTerm(query);
            }
            if (type == 2) {
                term = new ContentSearchTerm(query);
            }
            // The query is the cutoff day as "yyyy-MM-dd"; mails sent after its start match.
            if (type == 3) {
                // SimpleDateFormat reads the day as midnight in the default time zone, so a mail
                // sent at exactly that instant does not count as after it.
                term = new SentDateSearchTerm(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(query));
            }
            if (type == 4) {
                term = new FromFieldSearchTerm(query);
            }
            // The matching messages are returned in the order the folder gives them, with no
            // limit. Each one is summarized, so large result sets mean fetching each matching
            // body.
            Message[] messages = fldr.search(term);
            for (int i = 0; i < messages.length; i++) {
                Message message = messages[i];
                String subject = message.getSubject();
                MailEntry emailInfo = new MailEntry();
                emailInfo.summary = subject;
                try {
                    // A null subject stays null in summary. Any failure while decoding is only
                    // printed.
                    emailInfo.summary = HtmlParsing.decodeEncodedWords(subject);
                }
                catch(Exception e){e.printStackTrace();}
                Address[] fromAddress = message.getFrom();
                if (fromAddress.length > 0) {
                    emailInfo.link = HtmlParsing.decodeEncodedWords(fromAddress[0].toString());
                }
                emailInfo.position = message.getMessageNumber();
                emailInfo.title = summarize(message);
                result.add(emailInfo);
            }
            fldr.close(false);
            store.close();
        } catch (Exception e) {
            MailEntry entry = new MailEntry();
            entry.source = "Email sunucusuna bağlanılamadı veya bilgiler yanlış. Sunucu adresi,kullanıcı adı veya şifreyi kontrol ediniz.";
            result=new ArrayList<>();
            result.add(entry);
            return result;
        }
        return result;
    }

}
