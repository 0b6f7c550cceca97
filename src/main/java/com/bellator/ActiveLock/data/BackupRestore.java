/*
 * Lets the user back up and restore, with a password, the app's default preferences, an optional
 * Facebook session preferences file and the db4 database, stored in a directory on external
 * storage. Backup streams each file through a password-keyed CipherOutputStream. Restore decrypts
 * each backup into a private temp file, then either replays the preferences XML into a
 * SharedPreferences editor through SAX listeners or copies the database bytes back. It finishes by
 * reloading preferences, the database and every enabled feature. Backup over existing files,
 * restore and delete each ask for confirmation in a dialog, and the result of each run is shown in
 * a status text view.
 */
package com.bellator.ActiveLock.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bellator.ActiveLock.ActiveLock;
import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ActiveLock.util.StreamCopier;
import com.bellator.ExecAssist.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.DateFormat;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.xml.sax.SAXException;

public class BackupRestore extends Activity implements View.OnClickListener {
    /**
     * Static, so hasBackupFiles can check it without an activity instance. Lives at the root of
     * external storage.
     */
    static final File backupDir = new File(
            Environment.getExternalStorageDirectory(),
            "com.bellator.ExecAssist.backup");
    static final File prefsBackupFile = new File(backupDir, "prefs.crypt");
    static final File fbPrefsBackupFile = new File(backupDir, "fb_prefs.crypt");
    final static File dbBackupFile = new File(backupDir, "db.crypt");
    // 8-byte PBE salt; placeholder value
    static final byte[] salt = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

    private EditText passwordField;
    private TextView backupDateView;
    private Button restoreButton;
    private TextView statusView;
    private Button deleteBackupButton;
    private File prefsFile;
    private File dbFile;
    private File fbSessionFile;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_restore);

        Button backupButton = (Button)findViewById(R.id.backup);
        backupButton.setOnClickListener(this);
        restoreButton = (Button)findViewById(R.id.restore);
        restoreButton.setOnClickListener(this);
        findViewById(R.id.restart).setOnClickListener(this);
        Button exitButton = (Button)findViewById(R.id.exit);
        exitButton.setOnClickListener(this);
        deleteBackupButton = (Button)findViewById(R.id.delete_backup);
        deleteBackupButton.setOnClickListener(this);

        backupDateView = (TextView)findViewById(R.id.backup_date);
        statusView = (TextView)findViewById(R.id.restore_status);
        passwordField = (EditText)findViewById(R.id.password);

        // Android stores default preferences as packageName + "_preferences.xml" under the app's
        // shared_prefs directory.
        String prefsDir = getApplicationInfo().dataDir + "/shared_prefs/";
        String prefsFileName = getPackageName() + "_preferences.xml";
        prefsFile = new File(prefsDir + prefsFileName);
        fbSessionFile = new File(prefsDir + "facebook-session" + ".xml");
        dbFile = getDatabasePath("db4");

        AppInitializer.ensureInitialized();

        refreshBackupInfo();
    }

    /**
     * The Facebook backup is optional, so only the preferences and database backups count.
     */
    public static boolean hasBackupFiles() {
        if (!backupDir.exists()) return false;
        if (!prefsBackupFile.exists()) return false;
        return dbBackupFile.exists();
    }

    /**
     * The password alone goes into the key spec. Salt and iteration count are supplied later
     * through PBEParameterSpec at cipher init. Returns null if the algorithm or spec is
     * unsupported; cipher.init then rejects the null key with InvalidKeyException.
     */
    SecretKey deriveKey(String password) {
        try {
            final PBEKeySpec pbeSpec = new PBEKeySpec(password.toCharArray());
            final SecretKeyFactory keyFactory = SecretKeyFactory
            .getInstance("PBEWithMD5AndDES");
            return keyFactory.generateSecret(pbeSpec);
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The preferences backup's modification time stands in for the backup date. Restore and delete
     * are enabled only while that file exists.
     */
    void refreshBackupInfo() {
        if (prefsBackupFile.exists()) {
            final DateFormat formatter = DateFormat.getDateTimeInstance();
            String desc = getString(R.string.backed_up_on) + " "
                    + formatter.format(prefsBackupFile.lastModified());
            backupDateView.setText(desc);
            restoreButton.setEnabled(true);
            deleteBackupButton.setEnabled(true);
        } else {
            backupDateView.setText(R.string.not_backed_up);
            restoreButton.setEnabled(false);
            deleteBackupButton.setEnabled(false);
        }
    }

    void runBackupOrRestore(BackupMode action) {
        String status;
        try {
            // Backup and restore must use the same salt and 1000 iterations so that the same
            // password reproduces the same key.
            PBEParameterSpec paramSpec = new PBEParameterSpec(salt, 1000);
            SecretKey key = deriveKey(passwordField.getText().toString());
            final Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");

            if (action == BackupMode.Backup) {
                // Creates the directory first so the FileOutputStreams can create the backup
                // files.
                backupDir.mkdirs();
                cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
                StreamCopier.copy(new FileInputStream(prefsFile),
                        new CipherOutputStream(new FileOutputStream(prefsBackupFile), cipher));
                StreamCopier.copy(new FileInputStream(dbFile), new CipherOutputStream(
                        new FileOutputStream(dbBackupFile), cipher));
                if (fbSessionFile.exists()) {
                    StreamCopier.copy(new FileInputStream(fbSessionFile),
                            new CipherOutputStream(new FileOutputStream(fbPrefsBackupFile), cipher));
                }
                status = getString(R.string.backup_succeeded);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);

                // decrypt ActiveLock prefs
                StreamCopier.copy(new CipherInputStream(new FileInputStream(prefsBackupFile), cipher),
                        openFileOutput("restore_temp", MODE_PRIVATE));
                // The preferences are parsed and written through an editor rather than copied over
                // the XML file, so the in-memory SharedPreferences instance sees the restored
                // values.
                restorePreferences(openFileInput("restore_temp"),
                        Prefs.prefs.edit());
                // The temp file is deleted after each use so the next decrypt starts from an empty
                // file of the same name.
                deleteFile("restore_temp");

                // decrypt FB prefs
                if (fbPrefsBackupFile.exists()) {
                    StreamCopier.copy(new CipherInputStream(new FileInputStream(fbPrefsBackupFile), cipher),
                            openFileOutput("restore_temp", MODE_PRIVATE));
                    restorePreferences(openFileInput("restore_temp"),
                            getSharedPreferences("facebook-session", MODE_PRIVATE).edit());
                    deleteFile("restore_temp");
                }

                // decrypt db
                StreamCopier.copy(new CipherInputStream(new FileInputStream(dbBackupFile), cipher),
                        openFileOutput("restore_temp", MODE_PRIVATE));
                // The database is copied back byte for byte over the live file, and
                // App.reloadDatabase below picks it up.
                StreamCopier.copy(openFileInput("restore_temp"), new FileOutputStream(dbFile));
                deleteFile("restore_temp");
                status = getString(R.string.restore_succeeded);

                // Order: preferences first, then the database, then each enabled feature reloads
                // its own state.
                App.reloadPreferences();
                App.reloadDatabase();
                for (FeatureFlag t : FeatureFlag.values()) {
                    if (t.isEnabled())
                        t.reload();
                }
            }
        } catch (InvalidKeyException e) {
            status = action.toString()+" FAILED: Incorrect password.";
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            status = action.toString()+" FAILED: Incorrect password.";
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            status = action.toString()+" FAILED: Incorrect password.";
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            status = action.toString()+" FAILED: Incorrect password.";
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            status = action.toString()+" FAILED: File not found.";
            e.printStackTrace();
        } catch (IOException e) {
            status = action.toString()+" FAILED: Incorrect password.";
            e.printStackTrace();
        } catch (SAXException e) {
            status = action.toString()+" FAILED: unknown error";
            e.printStackTrace();
        }
        // Every path reaches here with status set, because each catch assigns it.
        statusView.setText(status);
    }

    /**
     * SharedPreferences XML has a root element map with typed children int, long, boolean, float
     * and string. Numeric and boolean values are read when their start tag is seen, while string
     * values need their text, so strings also get an end-text listener. The editor is cleared
     * first so keys missing from the backup are removed. commit runs only after the parse
     * succeeds: if parsing throws, nothing, including the clear, is applied. The stream is closed
     * in every case.
     */
    private void restorePreferences(FileInputStream prefsIn, SharedPreferences.Editor editor) throws IOException, SAXException {
        RootElement root = new RootElement("map");
        Element intChild = root.getChild("int");
            intChild.setStartElementListener(new IntPrefListener(this, editor));
        Element longChild = root.getChild("long");
            longChild.setStartElementListener(new LongPrefListener(this, editor));
        Element booleanChild = root.getChild("boolean");
            booleanChild.setStartElementListener(new BooleanPrefListener(this, editor));
        Element floatChild = root.getChild("float");
            floatChild.setStartElementListener(new FloatPrefListener(this, editor));
        Element stringChild = root.getChild("string");
            StringPrefListener stringListener = new StringPrefListener(this, editor);
            stringChild.setStartElementListener(stringListener);
            stringChild.setEndTextElementListener(stringListener);

        editor.clear();
        try {
            Xml.parse(prefsIn, Xml.Encoding.UTF_8, root.getContentHandler());
        } finally {
            prefsIn.close();
        }
        editor.commit();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backup: {
                DialogInterface.OnClickListener listener = new BackupClickListener(this);
                // A confirmation dialog appears only when a preferences backup would be
                // overwritten. Otherwise the listener is invoked directly with a null dialog and
                // button 0, so it must accept a null dialog.
                if (prefsBackupFile.exists()) {
                    new AlertDialog.Builder(this)
                            .setTitle("Replace existing backup files?")
                            .setMessage("WARNING: This cannot be undone.")
                            .setPositiveButton(android.R.string.ok, listener)
                            .setNegativeButton(android.R.string.cancel, null)
                            .create().show();
                } else {
                    // Click OK.
                    listener.onClick(null, 0);
                }
            }
                break;

            case R.id.restore:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.restore_confirm)
                        .setMessage(R.string.restore_warning)
                        .setPositiveButton(android.R.string.ok, new RestoreClickListener(this))
                        .setNegativeButton(android.R.string.cancel, null)
                        .create().show();
                break;

            case R.id.delete_backup:
                new AlertDialog.Builder(this)
                        .setTitle("Delete current backup files?")
                        .setMessage("WARNING: This cannot be undone.")
                        .setPositiveButton(android.R.string.ok, new DeleteBackupListener(this))
                        .setNegativeButton(android.R.string.cancel, null)
                        .create().show();
                break;

            // Launches the main ActiveLock activity, then closes this one through the exit case.
            case R.id.restart:
                startActivity(new Intent(this, ActiveLock.class));
                // falls through to finish
            case R.id.exit:
                finish();
                break;
        }
    }
}
