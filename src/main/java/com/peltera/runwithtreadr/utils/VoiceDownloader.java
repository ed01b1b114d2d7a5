/*
 * Keeps voice audio packs on device storage in step with a list of voices. Purchased voices (or
 * every voice, for sample packs) are downloaded as zip files from Firebase Storage and extracted
 * into per-SKU folders, and unpurchased voices have their extracted files removed. downloadVoices
 * is the entry point: it resets the counter, splits the list and starts the downloads. Each
 * download completes asynchronously and unzips on its own background thread. The deletion pass
 * starts right after the downloads are queued, without waiting for them, and then checks that the
 * stored voice selection still has files on disk.
 */
package com.peltera.runwithtreadr.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.peltera.runwithtreadr.data.Voice;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class VoiceDownloader {

    private final String TAG = "VoiceDownloader";

    //=========================================
    // Variables:

    private String zipDirString = "/files/voices/zips/";
    /**
     * These folder strings are appended to internalDirectory's string form. Extracted packs land
     * in <app folder>/files/voices/<sku> or <sku>_samples, and downloaded zips in <app
     * folder>/files/voices/zips/.
     */
    private String voiceDirString = "/files/voices/";
    /**
     * Advanced under this object's lock by both the download loop and the extraction threads; only
     * downloadVoices resets it.
     */
    private int completedFiles = 0;
    /**
     * The number of voices queued by the latest downloadVoices call, including ones already on
     * disk.
     */
    private int totalFiles = 0;

    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor prefEditor;
    private Context context;
    private File internalDirectory;
    /**
     * Created by downloadVoices and read by deleteVoices' background thread, so it is null until
     * downloadVoices has run.
     */
    private ArrayList<Voice> voicesToDeleteArrayList;


    public VoiceDownloader(Context mContext){
        sharedPrefs = mContext.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        context = mContext;
        // Environment.getDataDirectory() is /data, so this names the app's private folder
        // /data/data/<package>/.
        internalDirectory = new File(Environment.getDataDirectory() + "/data/" + mContext.getPackageName() + "/");
    }

    // Falls back to the original voice selection when the additional voice is no longer on disk
    private void verifySelectedVoice(){
        if (sharedPrefs.getInt("trainerVoiceSelection", 0) == 2 && !voiceFilesPresent(sharedPrefs.getString("trainerVoiceAdditionalSelection", ""), false)){
            prefEditor.putInt("trainerVoiceSelection", sharedPrefs.getInt("trainerVoiceSelectionOriginal", 0)).commit();
        }
    }


    /**
     * A voice counts as present only when its folder exists and holds at least one entry. An empty
     * folder, as left by a failed extraction, counts as absent, so the voice is fetched again. For
     * example, SKU "abc" with isSamplePage true checks .../files/voices/abc_samples.
     */
    public boolean voiceFilesPresent(String voiceSku, boolean isSamplePage){
        File newPath;
        if (isSamplePage){
            newPath = new File(internalDirectory + voiceDirString + voiceSku + "_samples");
        } else {
            newPath = new File(internalDirectory + voiceDirString + voiceSku);
        }
        if (newPath.exists()){
            return newPath.listFiles().length > 0;
        } else {
            return false;
        }
    }

    public void downloadVoices(ArrayList<Voice> voicesArrayList, boolean isSamplePage){
        // Reset on every call; totalFiles is set below once the download list is known.
        completedFiles = 0;
        ArrayList<Voice> voicesToDownloadArrayList = new ArrayList<>();
        voicesToDeleteArrayList = new ArrayList<>();

        for (Voice voice : voicesArrayList){
            // On the sample page every voice is fetched regardless of purchase, and nothing is
            // queued for deletion.
            if (isSamplePage){
                voicesToDownloadArrayList.add(voice);
            } else {
                if (voice.isPurchased()){
                    voicesToDownloadArrayList.add(voice);
                }else{
                    // Unpurchased voices are only queued here; deleteVoices removes their files
                    // later.
                    voicesToDeleteArrayList.add(voice);
                }
            }
        }
        totalFiles = voicesToDownloadArrayList.size();
        downloadVoiceTask(voicesToDownloadArrayList, isSamplePage);
    }

    private void downloadVoiceTask(ArrayList<Voice> voicesArrayList, final boolean isSamplePage){
        FirebaseStorage mStorageRef = FirebaseStorage.getInstance();

        for (final Voice voice : voicesArrayList) {

            // Voices that are already extracted skip the download and count as completed straight
            // away.
            if (!voiceFilesPresent(voice.getSku(), isSamplePage)){
                try{
                    // The zips folder is created first so getFile has a destination; mkdirs also
                    // creates any missing parents.
                    File zipDir = new File(internalDirectory + zipDirString);
                    if (!zipDir.exists()){
                        zipDir.mkdirs();
                    }

                    StorageReference httpsReference;
                    final File localFile;
                    if (isSamplePage){
                        // getReferenceFromUrl throws IllegalArgumentException for a URL it cannot
                        // map to a storage location. The catch below handles this, so the loop
                        // moves on to the next voice.
                        httpsReference = mStorageRef.getReferenceFromUrl(voice.getSampleUrl());
                        localFile = new File(internalDirectory.getAbsolutePath() + zipDirString,voice.getSku() + "_samples.zip");
                    } else {
                        httpsReference = mStorageRef.getReferenceFromUrl(voice.getUrl());
                        // The zip is named after the SKU, with _samples added for sample packs, so
                        // the two kinds never overwrite each other.
                        localFile = new File(internalDirectory.getAbsolutePath() + zipDirString,voice.getSku() + ".zip");
                    }

                    // getFile returns at once and the listeners fire when the transfer ends, so
                    // the loop starts every download without waiting for earlier ones.
                    httpsReference.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            Log.d(TAG, "onSuccess: Saving File: " + localFile.exists());
                            unzipFile(localFile, voice, isSamplePage);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // A failed download is only logged. Nothing is unzipped and
                            // completedFiles is not advanced for this voice.
                            Log.d(TAG, "onFailure: ");
                        }
                    });
                }catch (IllegalArgumentException e){
                    e.printStackTrace();
                }catch (Exception e ){
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "downloadVoiceTask: Already present");
                incrementCompletedFiles();
            }
        }

        // Reached once all downloads have been started, not finished. Deletion only touches
        // unpurchased voices' full-pack folders.
        deleteVoices();

    }

    /**
     * The lock is held only while the thread is created and started. Extraction runs on the new
     * thread outside the lock, so several voices can extract at once.
     */
    private synchronized void unzipFile(final File localFile, final Voice voice, final boolean isSamplePage){
        Log.d(TAG, "unzipFile(): " + voice.getSku() + " - size: " + localFile.length());

        new Thread(new Runnable() {
            @Override
            public void run() {

                File selectedDir;

                if (isSamplePage){
                    // Matches the folder voiceFilesPresent checks, so a successful extraction
                    // makes later calls skip this voice.
                    selectedDir = new File(internalDirectory + voiceDirString + voice.getSku() + "_samples");
                } else {
                    selectedDir = new File(internalDirectory + voiceDirString + voice.getSku());
                }
                if (!selectedDir.exists()){
                    selectedDir.mkdirs();
                }

                ZipInputStream zip = null;

                try {
                    zip = new ZipInputStream(
                            new BufferedInputStream(
                                    new FileInputStream(localFile)));
                    byte[] buffer = new byte[8192];
                    // Canonical paths resolve ".." segments and links, so the prefix test below
                    // compares real locations.
                    String selectedDirPath = selectedDir.getCanonicalPath();
                    ZipEntry ze;
                    while((ze = zip.getNextEntry())!= null){
                        File file= new File(selectedDir, ze.getName());
                        String filePath = file.getCanonicalPath();
                        // Every entry must resolve to the target folder or a path beneath it.
                        // Anything else stops the whole archive, and entries already written are
                        // removed. The separator keeps voices/abc2 from matching the prefix
                        // voices/abc.
                        if (!filePath.equals(selectedDirPath) && !filePath.startsWith(selectedDirPath + File.separator))
                            throw new IOException("Entry is outside of the target directory: " + ze.getName());
                        // Parent folders are created for each file entry, since a zip need not
                        // list directory entries before the files inside them.
                        File dir= ze.isDirectory() ? file : file.getParentFile();
                        if(!dir.isDirectory() && !dir.mkdirs())
                            throw new FileNotFoundException("Failed to ensure directory: "+
                                    dir.getAbsolutePath());
                        if(ze.isDirectory())
                            continue;
                        FileOutputStream fout= new FileOutputStream(file);
                        try{
                            int count;
                            // zip.read returns -1 at the end of the current entry, not the whole
                            // archive, so this loop copies exactly one entry.
                            while((count= zip.read(buffer))!= -1){
                                fout.write(buffer,0,count);
                            }
                        }finally{
                            fout.close();
                        }
                    }
                }catch (FileNotFoundException e){
                    e.printStackTrace();
                    // On any I/O failure the partly extracted folder is emptied, so
                    // voiceFilesPresent reports the voice as absent and it will be fetched again.
                    deleteContents(selectedDir);
                }catch (IOException e){
                    e.printStackTrace();
                    deleteContents(selectedDir);
                }finally{
                    if (zip != null) {
                        try {
                            zip.close();
                        }catch (IOException e){
                            e.printStackTrace();
                        }
                    }
                }

                // The zip is deleted only when something was extracted; otherwise it stays in the
                // zips folder.
                if (selectedDir.listFiles().length > 0 ){
                    localFile.delete();
                    Log.d(TAG, "unzipFile: Success! - Files: " + selectedDir.listFiles().length);
                } else {
                    Log.d(TAG, "unzipFile: Failed.");
                }

                // Counted whether extraction succeeded or failed.
                incrementCompletedFiles();
            }
        }).start();
    }

    private synchronized void incrementCompletedFiles(){
        completedFiles++;
    }

    /**
     * Works depth-first, emptying a subfolder before deleting it, since File.delete cannot remove
     * a non-empty directory. listFiles returns null for a missing path or a non-directory, which
     * ends the recursion. The folder passed in is emptied but kept.
     */
    private void deleteContents(File dir){
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children){
            if (child.isDirectory()) deleteContents(child);
            child.delete();
        }
    }

    private void deleteVoices(){
        if (voicesToDeleteArrayList.size() > 0){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Voice> filteredVoicesArrayList = new ArrayList<>();

                    for (Voice voice : voicesToDeleteArrayList ) {
                        // Only voices whose full-pack folder still holds files need any work.
                        if (voiceFilesPresent(voice.getSku(), false)){
                            filteredVoicesArrayList.add(voice);
                        }
                    }

                    if (filteredVoicesArrayList.size() > 0){
                        for (Voice voice : filteredVoicesArrayList){

                            File voiceDir = new File(internalDirectory + voiceDirString + voice.getSku());
                            if ( voiceDir.exists() && voiceDir.isDirectory()){
                                // Deletes the folder's direct entries and keeps the folder itself,
                                // which then counts as absent.
                                String[] children = voiceDir.list();
                                if (children.length > 0){
                                    for (int i = 0; i < children.length; i++) {
                                        new File(voiceDir, children[i]).delete();
                                    }
                                }
                            }
                        }
                    }

                    // Runs after the deletions on the same thread, so the selection check sees the
                    // removed files.
                    verifySelectedVoice();
                }
            }).start();
        }
    }

}
