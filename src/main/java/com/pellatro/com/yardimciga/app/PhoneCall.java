/*
 * Reads the Android call log, the contacts provider and the SIM phonebook, turning rows into
 * CallRecord lists or single name and number strings, and starts outgoing calls with an
 * ACTION_CALL intent. getRecentCalls is static and uses the Context it is given. The instance
 * methods read the context field, so they need an object built with the Context constructor.
 * queryContacts runs a SQL prefix search, filters the rows again in Java and drops repeated
 * numbers. If nothing matches a digit-only search, it adds one entry built from the typed digits.
 */
package com.pellatro.com.yardimciga.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PhoneCall extends Activity {
    /**
     * Used by the instance methods for content resolvers and for starting the call activity. Only
     * the one-argument constructor sets it.
     */
    private Context context;

    /**
     * Leaves context null, so placeCall, resolveContactName, queryContacts and findSimNumberByName
     * need an instance made through the Context constructor.
     */
    public PhoneCall() {
    }

    public PhoneCall(Context context){
        this.context = context;
    }

    /**
     * Returns up to ten recent calls of type callTypeFilter, newest first, with dates formatted like "05 March
     * 14:30" in the default locale.
     */
    public static ArrayList<CallRecord> getRecentCalls(Context c, int callTypeFilter)
    {
        String strNumber = "";
        String strName = "";
        String strType = "";
        String strDate = "";
        String strDuration = "";
        String strFormatedDate = "";
        String strCallType = "";
        try
        {
            Uri callUri = CallLog.Calls.CONTENT_URI;
            String[] strFields = {
                    CallLog.Calls._ID,
                    CallLog.Calls.CACHED_NAME,
                    CallLog.Calls.DATE,
                    CallLog.Calls.DURATION,
                    CallLog.Calls.NUMBER,
                    CallLog.Calls.TYPE
            };

            ContentResolver cr = c.getContentResolver();
            // LIMIT is placed inside the sort order, so the provider returns at most ten rows
            // before the type filter below runs. Fewer than ten records can come back even when
            // more calls of that type exist.
            Cursor cursor = cr.query(callUri, strFields, null, null, CallLog.Calls.DATE + " DESC LIMIT 10");
            // With a null cursor the indexes fall back to 0, but the loop below never runs, so an
            // empty list is returned.
            int numberColumnIndex = cursor != null ? cursor.getColumnIndex(CallLog.Calls.NUMBER) : 0;
            int typeColumnIndex = cursor != null ? cursor.getColumnIndex(CallLog.Calls.TYPE) : 0;
            int dateColumnIndex = cursor != null ? cursor.getColumnIndex(CallLog.Calls.DATE) : 0;
            int durationColumnIndex = cursor != null ? cursor.getColumnIndex(CallLog.Calls.DURATION) : 0;
            int nameColumnIndex = cursor != null ? cursor.getColumnIndex(CallLog.Calls.CACHED_NAME) : 0;

            ArrayList<CallRecord> records = new ArrayList<CallRecord>();

            while (cursor != null && cursor.moveToNext())
            {
                strNumber = cursor.getString(numberColumnIndex);
                strName = cursor.getString(nameColumnIndex);
                strType = cursor.getString(typeColumnIndex);
                strDate = cursor.getString(dateColumnIndex);
                // The "kk" pattern gives hours 1 to 24, so a call at 00:15 on the 5th of March
                // shows as "05 March 24:15".
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM kk:mm", Locale.getDefault());
                strFormatedDate = sdf.format(new Date(Long.valueOf(strDate)));
                strDuration = cursor.getString(durationColumnIndex);
                int callTypeInt = Integer.parseInt(strType);

                // Types other than incoming, outgoing and missed get a null callType label.
                switch (callTypeInt)
                {
                    case CallLog.Calls.INCOMING_TYPE:	strCallType = "ARAYAN";		break;
                    case CallLog.Calls.OUTGOING_TYPE:	strCallType = "ARANAN";		break;
                    case CallLog.Calls.MISSED_TYPE:	strCallType = "CEVAPSIZ";	break;
                    default:	strCallType = null;		break;
                }

                // A call is kept only when its type equals callTypeFilter, or when its type is 0. Passing 0
                // for callTypeFilter keeps only type-0 rows, not all calls.
                if(callTypeInt==0||callTypeInt==callTypeFilter)
                {
                    CallRecord record = new CallRecord();
                    // Calls with no cached contact name are shown as "-".
                    record.name = strName==null?"-":strName;
                    record.number = strNumber;
                    record.date = strFormatedDate;
                    record.duration = strDuration;
                    record.callType = strCallType;
                    records.add(record);
                }
            }
            if(cursor!=null) cursor.close();
            return records;
        }
        catch (SecurityException se)
        {
            // Reading the call log without permission throws SecurityException, and the method
            // then returns null, so callers must handle null as well as an empty list.
            return null;
        }
    }

    /**
     * Gates the PHOTO_URI and IS_SUPER_PRIMARY columns in the contact projection, which exist from
     * API 14.
     */
    private static boolean hasContactPhotoSupport(){
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public void placeCall(final String phoneNumber, boolean makeSpeakerPhone)
    {
        // Any failure while setting speakerphone mode is ignored, so the call is still placed.
        try {
            BluetoothAudio.setSpeakerphoneMode(context.getApplicationContext(), makeSpeakerPhone);
        }catch (Exception e){

        }
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        // NEW_TASK is required because context may not be an Activity. ACTION_CALL dials at once
        // rather than opening the dialer.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(callIntent);
    }

    public String resolveContactName(String number){
        String contactName="";
        String selection="";
        String selectionField="";
        // Returns the original number when no contact matches, or "" when number is null.
        contactName = number==null?"":number;
        if(number!=null){
            // Example: "+90 (532) 123-45-67" becomes "0 (532) 123-45-67", then "05321234567". The
            // query below tries "05321234567" and "905321234567".
            number = number.replace("+9","");
            number = number.replace(" ","");
            number = number.replace(")","");
            number = number.replace("(","");
            number = number.replace("-","");
            String[] projection = new String[] {
                    ContactsContract.Contacts.DISPLAY_NAME_SOURCE,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE,
                    ContactsContract.CommonDataKinds.Phone.NUMBER

            };
            // stored number with the same characters stripped, matched with or without a leading 9
            selectionField = "replace(replace(replace(replace(replace(data1,')',''),'(',''),'-',''),' ',''),'+9','')";
            selection = selectionField + " = ? or " + selectionField + " = ?";
            Cursor people = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, new String[] { number, "9" + number }, "display_name");
            try{
                if (people != null) {
                    if(people.moveToFirst()){
                        contactName = "";
                        contactName = people.getString(people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        // Rows are sorted by display name, so when two or more match, the name on
                        // the second row replaces the first.
                        if(people.moveToNext())
                            contactName = people.getString(people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        try{
                            // Falls back to the name-source and alternative-name columns only when
                            // the display name is empty. Exceptions here are printed, and the name
                            // found so far is kept.
                            if(contactName.equals(""))
                                contactName = people.getString(people.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_SOURCE));
                            if(contactName.equals(""))
                                contactName = people.getString(people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE));
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }

                    }
                }
            }finally {
                if(!(people==null)) people.close();
            }
        }
        return contactName;
    }

    public ArrayList<CallRecord> searchContacts(Context c, String searchText, int phoneType){
        return queryContacts(c,searchText,phoneType, false);
    }

    /**
     * Returns at most ten records, each with name, number, super-primary flag and, from API 14, a
     * decoded photo. dialerMode is not read.
     */
    public ArrayList<CallRecord> queryContacts(Context c, String searchText, int phoneType, boolean dialerMode)
    {
        String strNumber = "";
        String strPhotoUri = "";
        String strName = "";
        String foldedNameSql ="Replace(Replace(Replace(Replace(Replace(Replace(Replace(Replace(Replace(Replace(Replace(Replace(display_name, \"Ü\", \"u\"), \"ü\", \"u\"), \"Ğ\", \"g\"), \"ğ\", \"g\"), \"Ş\", \"s\"), \"ş\", \"s\"), \"ı\", \"i\"), \"İ\", \"i\"), \"Ö\", \"o\"), \"ö\", \"o\"), \"Ç\", \"c\"), \"ç\", \"c\")";
        String nameColumn = "display_name";
        String[] strFields = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        if (hasContactPhotoSupport()) {
            strFields = new String[] {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                    ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY

            };
        }

        // The query uses the context field's resolver, while photo streams below use the c
        // parameter.
        ContentResolver cr = context.getContentResolver();
        String selection;
        ArrayList<String> selectionArgs = new ArrayList<String>();
        // The number must equal searchText exactly, apart from spaces. Example: "0532 123" is
        // compared as "0532123".
        selection = CommonDataKinds.Phone.NUMBER+"= ? ";
        selectionArgs.add(searchText==null?"":searchText.replace(" ",""));
        // Name clauses are added only when searchText is not all digits. A null searchText searches for an empty
        // number and for names starting with the text "null", from string concatenation.
        if(searchText==null||!searchText.matches("\\d+")) {
            // match the name directly or with Turkish characters folded to plain letters
            selection += " or " + nameColumn + " like ? or (" + foldedNameSql + ")like ? or display_name = ? ";
            selectionArgs.add(searchText + "%");
            selectionArgs.add(com.pellatro.lib.CUtility.replaceTurkishChars(searchText==null ? "" : searchText) + "%");
            selectionArgs.add(String.valueOf(searchText));
        }
        // phoneType is an int, so appending it cannot alter the SQL beyond a number.
        if(phoneType>0)
            selection = "(" + selection + ") AND "+CommonDataKinds.Phone.TYPE+"=" +phoneType;
        selection+=" COLLATE LOCALIZED";
        Cursor cursor = null;
        // As in getRecentCalls, the limit of ten applies before the Java filtering and
        // de-duplication, so fewer than ten may be returned.
        String sortOrder= "display_name ASC LIMIT 10";
        cursor = cr.query(CommonDataKinds.Phone.CONTENT_URI, strFields, selection, selectionArgs.toArray(new String[0]), sortOrder);
        CallRecord record;
        ArrayList<CallRecord> records = new ArrayList<CallRecord>();

        try{
            while (cursor != null && cursor.moveToNext()) {
                strNumber = null;
                strName = null;
                strPhotoUri = null;
                if(hasContactPhotoSupport()){
                    strPhotoUri = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.PHOTO_URI));
                }
                strName = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME));
                // Name and number are compared in converted form, but record.name keeps the
                // unconverted display name read on the next lines.
                strName = com.pellatro.lib.CUtility.replaceTurkishChars(strName);
                strNumber = com.pellatro.lib.CUtility.replaceTurkishChars(cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.NUMBER)));

                String displayName = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME));
                // searchText is replaced by its converted form on every row, so later rows compare
                // against the converted text.
                if(searchText!=null) searchText = com.pellatro.lib.CUtility.replaceTurkishChars(searchText);
                String strPrimary="";
                strPrimary = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.IS_SUPER_PRIMARY));
                String normalizedSearch = searchText==null?"":searchText;
                // Rows from the SQL match are kept only if the converted name contains the search
                // text, which is case-sensitive, or the number equals the search text without
                // spaces.
                if(strName.contains(normalizedSearch)||strNumber.equals(normalizedSearch.replace(" ","")) ){
                    record = new CallRecord();
                    record.name = displayName;
                    record.number = strNumber;
                    record.superPrimary = strPrimary;
                    if(!(strPhotoUri == null)){
                        Bitmap bm = null;
                        InputStream input = null;
                        try {
                            // If opening or decoding the photo fails, including running out of
                            // memory, the record keeps a null photo instead of aborting the
                            // search.
                            input =  c.getContentResolver().openInputStream(Uri.parse(strPhotoUri));
                            bm = BitmapFactory.decodeStream(input);
                        }catch (IOException e) {
                            // contact is listed without a photo
                        }catch (OutOfMemoryError e){
                            // contact is listed without a photo
                        }finally {
                            if(input!=null)
                                try {
                                    input.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        }
                        record.photo = bm;
                    }

                    // Numbers are compared with spaces, dashes and plus signs removed, and the
                    // first record wins. Example: "+90 532 123" and "90532-123" both give
                    // "90532123", so the second is dropped. "0532 123" is different and is kept.
                    boolean found = false;
                    for(CallRecord r:records){
                        if(!(r.number==null) && r.number.replace(" ","").replace("-","").replace("+","").equals(record.number.replace(" ","").replace("-","").replace("+",""))){
                            found = true;
                        }
                    }
                    if(!found){
                        records.add(record);
                    }
                }

            }
            // If nothing matched and the text is only digits once spaces, dashes and plus signs
            // are removed, one record is added with the text as name. Example: "+90 532" gives
            // name "+90 532" and number "90532".
            if(searchText!=null){
                String digits = searchText.replace(" ","");
                digits = digits.replace("-","");
                digits = digits.replace("+","");
                if(digits.matches("\\d+") && records.size()==0){
                    record = new CallRecord();
                    record.name = searchText;
                    record.number = digits;
                    record.superPrimary = "";
                    records.add(record);
                }
            }
            return records;
        }finally {
            // The cursor is closed even if reading rows or decoding a photo throws.
            if(cursor!=null) cursor.close();
        }
    }

    /**
     * Scans the SIM phonebook for the first entry whose name matches searchKey under
     * CUtility.equalsIgnoringTurkishChars. It returns that entry's number, or "" when there is no
     * match, no cursor, or the comparison throws.
     */
    public String findSimNumberByName(String searchKey)
    {
        Uri simUri=Uri.parse("content://icc/adn/");
        Cursor simcontacts = null;
        simcontacts = context.getContentResolver().query(simUri, null, null, null, null);
        if (simcontacts != null) {
            while (simcontacts.moveToNext()) {
                String contactName = simcontacts.getString(simcontacts
                        .getColumnIndex("name"));
                String contactNumber = simcontacts.getString(simcontacts
                        .getColumnIndex("number"));
                // Keeps digits only, so "+90 532-123" becomes "90532123".
                if(contactNumber!=null) contactNumber = contactNumber.replaceAll("\\D", ""); // remove any non-digit character
                if(contactNumber!=null) contactNumber = contactNumber.replaceAll("&", "");
                // Removes "|" from the SIM name before it is compared.
                if(contactName!=null) contactName = contactName.replace("|","");


                try {
                    if (com.pellatro.lib.CUtility.equalsIgnoringTurkishChars(searchKey, contactName)) {
                        // The cursor is closed on each early return, since the close below is
                        // reached only after the loop ends.
                        simcontacts.close();
                        return contactNumber;
                    }
                }
                catch (Exception ex){
                    simcontacts.close();
                    return "";
                }
            }
        }
        if(simcontacts!=null) simcontacts.close();
        return "";
    }
}
