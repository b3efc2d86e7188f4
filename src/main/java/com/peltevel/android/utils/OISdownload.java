/*
 * Downloads one file in the background, using only the first URL argument, and writes it to the
 * root of external storage under the URL's last path segment. Each 1024-byte chunk read publishes
 * a percentage, which Android delivers to onProgressUpdate on the UI thread. onPreExecute shows
 * the dialog and onPostExecute dismisses it, and both skip the dialog when it is null. Failures
 * are logged through OISlog.e and still end in onPostExecute with a null result.
 */
package com.peltevel.android.utils;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the file at the given URL into the external storage directory,
 * reporting the progress on the optional progress dialog.
 */
public class OISdownload extends AsyncTask<String, Integer, String> {
    /**
     * May be null; every use of the dialog below checks for that first.
     */
    ProgressDialog progressDialog;

    public OISdownload(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        try {
            URL url = new URL(sUrl[0]);
            URLConnection connection = url.openConnection();
            connection.connect();

            // this will be useful so that you can show a tipical 0-100% progress bar
            int fileLength = connection.getContentLength();

            // download the file
            InputStream input = new BufferedInputStream(url.openStream());

            // the local file takes the last path segment of the URL as its name
            String folder = sUrl[0].substring(sUrl[0].lastIndexOf("/") + 1);

            // The name comes from everything after the last slash, so a URL ending in /files/a.zip
            // writes a.zip beside any existing file of that name.
            OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + folder);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // Progress is cumulative bytes over the reported content length, for example 512
                // of 2048 bytes gives 512 * 100 / 2048 = 25.
                total += count;
                // publishing the progress....
                publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
            // The streams are closed only on this success path.
            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            // The exception is swallowed after logging, so callers see the same null result as on
            // success.
            OISlog.e(e.getLocalizedMessage());
        }
        // The result is always null; onPostExecute ignores it apart from passing it on.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (progressDialog != null) {
            // Only the first value of each publishProgress call is shown.
            progressDialog.setProgress(progress[0]);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (progressDialog != null) {
            // Runs after both success and failure, so the dialog is always dismissed once the task
            // ends.
            progressDialog.dismiss();
        }
    }
}
