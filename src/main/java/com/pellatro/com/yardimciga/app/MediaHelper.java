/*
 * Reads audio and video entries from the device's shared media store into ItemState lists and
 * plays audio files through a MediaPlayer held in a field. queryAudio and queryVideo each build a
 * content-resolver query, walk the cursor and copy the path, display name, album, artist and
 * duration in seconds into new items. playFile and playList both start by releasing the previous
 * player through releasePlayer. playList then moves through its paths from the completion callback
 * and reports each new index to a listener. currentIndex is shared between playList and that
 * callback.
 */
package com.pellatro.com.yardimciga.app;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;

import com.pellatro.lib.CUtility;

import java.io.IOException;
import java.util.ArrayList;

class MediaHelper {

    private MediaPlayer player;      //need to be able to release the lasts
    private int currentIndex = 0; //position of current played item in playlist
    private Context context=null;

    public MediaHelper(Context callerContext) {
        this.context = callerContext; //used to reach the content resolver
        player = new MediaPlayer();
    }

    /**
     * A limit of -1 means the loop below never stops early. On the Bundle path, limit, selection
     * and sortOrder travel as query arguments; otherwise selection and sortOrder are passed directly.
     */
    public ArrayList<ItemState> queryAudio(String selection, int limit, boolean shuffle ) {
        // Shuffling depends on the media store accepting a raw SQL expression as the sort order;
        // otherwise items come back ordered by display name.
        String sortOrder =  shuffle ? "RANDOM()" : MediaStore.MediaColumns.DISPLAY_NAME;

        Bundle queryArgs = new Bundle();
        try {

            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
        } catch(Exception e){
            e.printStackTrace();
        }
        Cursor c = null;
        try {

            // Any exception from either query is printed and leaves c null, so the loop below
            // yields an empty list.
            c = CUtility.isApi26OrHigher() ? context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION}, queryArgs,
                    null
            ) : context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION}, selection,
                            null, sortOrder);
        } catch(Exception e) {
            e.printStackTrace();
        }

        ArrayList<ItemState> list = new ArrayList();
        //Iterate over all AUDIO files in the target folder
        int i = 1;
        try {
            while (c != null && c.moveToNext()) {
                String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                String displayName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                String album = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                String author = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                String durationText = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                String duration = "0";
                try {
                    // MediaStore durations are in milliseconds, so "185000" becomes "185". Integer
                    // division drops the remainder, so 1999 becomes "1".
                    duration = String.valueOf(Integer.parseInt(durationText) / 1000);

                } catch (NumberFormatException e) {
                    // keep "0" when the duration is missing or not a number
                }
                ItemState item = new ItemState();
                item.artist = author;
                item.path = path;
                item.name = displayName;
                item.album = album;
                item.duration = duration;
                list.add(item);
                i++;
                // i counts one ahead of the items added. With limit 3, i reaches 4 after the third
                // item and the loop breaks, so the list holds three items.
                if (limit > -1 && i > limit)
                    break;
            }

            if (c != null)
                c.close();

        }catch (Exception e)
        {
            // Any exception while reading rows is printed, and the items collected so far are
            // still returned.
            e.printStackTrace();
        }
        return list;
    }

    public ArrayList<ItemState> queryVideo(String selection, int limit, boolean shuffle ) {

        // The limit goes into the sort-order string, so the query's ORDER BY clause ends in "LIMIT
        // n", e.g. "_display_name LIMIT 10".
        String limitSQL = MediaStore.MediaColumns.DISPLAY_NAME + " LIMIT " + limit;
        // With shuffle on, the query returns at most one random row, whatever limit was passed.
        String sortOrder =  shuffle ? "RANDOM() LIMIT 1" : limitSQL;

        String[] columns = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.TITLE,MediaStore.Video.Media.ARTIST,MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.DURATION,MediaStore.Video.Media.MIME_TYPE };



        // Unlike the query in queryAudio, this one is not wrapped in a try, so its exceptions
        // reach the caller.
        Cursor c = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columns, selection,null,
                sortOrder);
        ArrayList<ItemState> list = new ArrayList();
        //Iterate over all VIDEO files in the target folder
        int i = 1;
        while(c != null && c.moveToNext()) {
            String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
            String displayName = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
            String album = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
            String author = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
            String duration = "0";
            try {
                duration = String.valueOf(Integer.parseInt(c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION))) / 1000);
            } catch (NumberFormatException e) {
                // keep "0" when the duration is missing or not a number
            }

            ItemState item = new ItemState();
            item.artist = author;
            item.path = path;
            item.name = displayName;
            item.album = album;
            item.duration = duration;
            // Only video items get a MIME type; audio items keep the empty default.
            item.mimeType = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));

            list.add(item);
            i++;
            if (limit > -1 && i > limit)
                break;
        }

        if (c != null)
            c.close();

        return list;

    }
    /**
     * mode is passed to setAudioStreamType. prepare runs synchronously, so this call blocks until
     * the file is ready. Only IOException is caught.
     */
    public void playFile(String path, int mode)
    {
        try {

            releasePlayer();

            player = new MediaPlayer();
            player.setAudioStreamType(mode);
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Errors during stop or release are swallowed. player is null afterwards in every case, so
     * callers must create a new MediaPlayer before using it again.
     */
    public void releasePlayer()
    {
        if (player != null) {
            try {
                if (player.isPlaying())
                    player.stop();
                player.release();
            }catch (Exception e)
            {
                e.getMessage();
            }
        }
        player = null;

    }

    public void playList(final ArrayList<String> paths, int startIndex, final int mode, final CThreadListener listener )
    {
        releasePlayer();

        player = new MediaPlayer();
        // With an empty list the method returns right after this, leaving a new idle player and
        // currentIndex set to startIndex.
        currentIndex = startIndex;

        if (paths.size() == 0)
                return;

        try {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    currentIndex++; //may exit from bounds in several cases, hence check bounds at next condition
                    // reset returns the same player to its idle state, so it can take a new data
                    // source without being recreated.
                    player.reset();
                    // Example: three paths and startIndex 1 play index 1, then index 2. When index
                    // 2 finishes, the index reaches 3 and the player is released.
                    if (currentIndex < paths.size()) {
                        try {
                            player.setAudioStreamType(mode);
                            player.setDataSource(paths.get(currentIndex));
                            player.prepare();
                            player.start();

                            // The listener learns the index of each track as it starts, first from
                            // the initial start below and then from here.
                            listener.counter = currentIndex;
                            listener.onUpdate();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        currentIndex = 0; //done with current list, reset for next plays
                        player.release();
                        player = null;
                    }

                }
            });
            player.setAudioStreamType(mode);
            player.setDataSource(paths.get(currentIndex));
            player.prepare();
            player.start();

            listener.counter = currentIndex;
            listener.onUpdate();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
