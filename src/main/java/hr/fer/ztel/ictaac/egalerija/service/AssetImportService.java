/*
 * Started service that fills the app database from bundled assets when it is empty. onCreate stops
 * the service at once if the database already holds data; otherwise it runs the import on a
 * background AsyncTask. When the task finishes, it broadcasts ACTION_IMPORT_FINISHED from the main
 * thread and stops the service.
 */
package hr.fer.ztel.ictaac.egalerija.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import hr.fer.ztel.ictaac.egalerija.Application;

import java.sql.SQLException;

public class AssetImportService extends Service {

    private Application application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = (Application) getApplication();
        if (!application.isDbEmpty()) {
            stopSelf();
        } else {
            new ImportAssetTask().execute();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    private class ImportAssetTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                application.importAssetsToDb();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Intent importFinishedBroadcastIntent = new Intent(Application.ACTION_IMPORT_FINISHED);
            sendBroadcast(importFinishedBroadcastIntent);
            stopSelf();
        }

    }

}
