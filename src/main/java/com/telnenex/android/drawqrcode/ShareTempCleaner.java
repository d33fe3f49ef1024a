package com.telnenex.android.drawqrcode;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the files that earlier shares left in the share folder. Only files written before the
 * task was created go, so the picture of the share that started it stays.
 */
class ShareTempCleaner extends AsyncTask<File, Integer, Void> {
    private final long startTime = System.currentTimeMillis();

    @Override
    protected Void doInBackground(File... dirs) {
        File[] files = dirs[0] == null ? null : dirs[0].listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.lastModified() < startTime) {
                    file.delete();
                }
            }
        }
        return null;
    }
}
