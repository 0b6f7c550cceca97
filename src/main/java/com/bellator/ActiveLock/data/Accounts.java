/*
 * Manages the mail accounts shown in the preview: an activity lists them, lets the user add, edit,
 * recolor or uncheck them, and writes the result to the local "accounts" table. Candidates come
 * from local rows, AccountCounter, EEMessageSync, Google system accounts and an optional TouchDown
 * account, with a color index passed from one source to the next. LoadAccountsTask is started in
 * onCreate; onPause saves checked entries, removes unchecked stored ones, then reloads accounts
 * and reschedules mail services. syncAccounts matches the POP/IMAP add-on's provider accounts to
 * local rows and fills mailProviders, which removeAccount and openMailAccount look up by username.
 */
package com.bellator.ActiveLock.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellator.ActiveLock.ActiveLock;
import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.Edition;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ExecAssist.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Accounts extends Activity implements View.OnClickListener {
    public static Accounts instance = null;

    String colorLabel = "color code";

    public ArrayAdapter adapter;
    private TextView instructions;

    ListView accountList;

    private BroadcastReceiver packageReceiver;

    /**
     * Maps username to MailProviderAccount for the add-on's accounts. It is null until
     * syncAccounts has read the provider and is rebuilt on each sync.
     */
    private TreeMap mailProviders;
    /**
     * Refreshed in each onResume; it decides whether the POP/IMAP button installs the add-on or
     * opens its account screen.
     */
    boolean needMailProvider;
    Button addPopButton;
    public int colorIndex;

    /**
     * Makes local mail_provider rows match the add-on's account list in three passes. It reads the
     * provider into mailProviders, deletes local rows whose username the provider lacks while
     * marking matched ones, then inserts a row for each provider account still marked new. Nothing
     * runs while the add-on needs an update, and a failed or null provider query leaves
     * mailProviders as it was.
     */
    void syncAccounts() {
        if (Prefs.mailProviderNeedsUpdate(this)) return;
        ContentResolver resolver = this.getContentResolver();

        Cursor cursor;
        try {
            cursor = resolver.query(ProviderEmailTask.accountsUri, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (cursor == null) return;

        // add accounts not present in DB
        mailProviders = new TreeMap();
        final int COL_ACCOUNT = cursor.getColumnIndex("account");
        final int COL_ACCOUNT_ID = cursor.getColumnIndex("accountId");
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            String account = cursor.getString(COL_ACCOUNT);
            String account_id = cursor.getString(COL_ACCOUNT_ID);
            mailProviders.put(account, new MailProviderAccount(this, account_id));
            cursor.moveToNext();
        }
        cursor.close();

        // check for extra accounts present in DB
        cursor = AppInitializer.query("accounts",
                AppInitializer.whereText("account_type", MailSource.mail_provider.toString()));
        final int COL_USERNAME = cursor.getColumnIndex("username");
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            String account = cursor.getString(COL_USERNAME);
            MailProviderAccount value = (MailProviderAccount) mailProviders.get(account);
            if (value == null) {
                DebugLog.log("deleting " + account);
                deleteAccountById(cursor.getLong(cursor.getColumnIndex("_id")));
            } else {
                // mark that an existing DB account was matched
                value.isNew = false;
            }
            cursor.moveToNext();
        }
        cursor.close();

        // Only inserted accounts advance the color, and TreeMap iterates in sorted username order.
        // So the first new username gets colorFor(colorStart) and the next gets
        // colorFor(colorStart + 1).
        int nextColor = MailSource.mail_provider.colorStart;
        ContentValues values = new ContentValues();

        for (Map.Entry<String, MailProviderAccount> entry : (Set<Map.Entry<String, MailProviderAccount>>) mailProviders.entrySet()) {
            String account = entry.getKey();
            MailProviderAccount ma = entry.getValue();

            if (ma.isNew) {
                DebugLog.log("adding " + account);

                // One ContentValues object is reused, so it is cleared before each row; these
                // accounts are stored with an empty password.
                values.clear();
                values.put("account_type", MailSource.mail_provider.toString());
                values.put("username", account);
                values.put("password", "");
                values.put("color", colorFor(nextColor));
                AppInitializer.insert("accounts", values);
                nextColor++;
            }
        }

        // Reloaded after the inserts and deletes so App's account list reflects them.
        App.reloadAccounts();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        this.setTitle("Manage Accounts");
        this.setContentView(R.layout.accounts);

        this.accountList = (ListView) this.findViewById(R.id.accounts);
        this.instructions = (TextView) this.findViewById(R.id.instructions);

        if (App.sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
            findViewById(R.id.honeycomb_note).setVisibility(View.GONE);
        }

        new LoadAccountsTask(this).
                execute();
        this.findViewById(R.id.add_account).setOnClickListener(this);
        addPopButton = (Button) this.findViewById(R.id.add_pop_imap);
        addPopButton.setOnClickListener(this);

        Prefs.checkMailProtocolUpdate(this);
    }

    final void updateInstructions() {
        // With no accounts the instructions are cleared, since there is nothing to uncheck, edit
        // or recolor.
        String s =  this.adapter.getCount() == 0 ? ""
                                    : "Uncheck to remove from preview. "+
                                      "Tap the account to edit. "+
                                      "Tap the color button to change the color code.";
        this.instructions.setText(s);
    }

    /**
     * For mail_provider accounts, once the provider's accounts were read, the account is also
     * deleted from the provider by its id, then locally.
     */
    public void removeAccount(Account2 account) {
        // Provider deletion is skipped when mailProviders is still null or has no entry for the
        // username; the local row is deleted either way.
        if (MailSource.mail_provider == account.type && this.mailProviders != null) {
            MailProviderAccount mailAccount = ((MailProviderAccount) this.mailProviders.get(account.username));
            if (mailAccount != null) {
                Uri uri = Uri.parse(ProviderEmailTask.accountUriPrefix + mailAccount.accountId);
                this.getContentResolver().delete(uri, null, null);
            }
        }
        deleteAccountById(account.id);
        // Resetting id to 0 marks the account as unsaved. A later saveAccount then inserts a new
        // row, and onPause no longer treats the account as a stored one to remove.
        account.id = 0;
    }

    /**
     * Deletes the account row and every email row with its id. If EmailUpdateTask is tracking this
     * same account, its statusCode is reset to 0.
     */
    public static void deleteAccountById(long id) {
        DebugLog.log("deleteAccount " + id);
        AppInitializer.delete("accounts", AppInitializer.whereLong("_id",id));
        AppInitializer.delete("email", AppInitializer.whereLong("account_id", id));
        if (EmailUpdateTask.accountId == id) EmailUpdateTask.statusCode = 0;
    }

    /**
     * Builds a 4-column color grid inside a dialog, with the values array holding one slot per
     * entry in App.colors. The dialog is created before the click listener so that
     * ColorClickListener can receive it together with the caller's listener.
     */
    public static void showColorPicker(Activity context, final OnColorSelectedListener listener) {
        GridView gridView = new GridView(context);
        gridView.setNumColumns(4);
        gridView.setHorizontalSpacing(10);
        gridView.setVerticalSpacing(20);

        Integer[] values = new Integer[App.colors.length];
        ColorAdapter adapter = new ColorAdapter(context, R.layout.account, values, context);
        gridView.setAdapter(adapter);

        final AlertDialog dialog = new AlertDialog.Builder(context)
        .setTitle("Select color code")
        .setView(gridView)
        .create();

        gridView.setOnItemClickListener(new ColorClickListener(listener, dialog));

        dialog.show();
    }

    /**
     * A null account gives a blank form with get_from_google unchecked; otherwise the fields show
     * the account's values. Saving is left to SaveAccountListener, which receives the three fields
     * and the account, possibly null.
     */
    public void editAccount(final Account2 account) {
        View content = this.getLayoutInflater().inflate(R.layout.account_edit, null);
        final EditText usernameEdit = ((EditText) content.findViewById(R.id.username));
        final EditText passwordEdit = ((EditText) content.findViewById(R.id.password));
        final CheckBox getFromGoogle = (CheckBox) content.findViewById(R.id.get_from_google);

        if (account == null) {
            usernameEdit.setText("");
            passwordEdit.setText("");
            getFromGoogle.setChecked(false);
        } else {
            usernameEdit.setText(account.username);
            passwordEdit.setText(account.password);
            getFromGoogle.setChecked(MailSource.get_from_google == account.type);
        }

        new AlertDialog.Builder(this)
            .setTitle("Edit account")
            .setView(content)
            .setPositiveButton("Save",new SaveAccountListener(this, usernameEdit, passwordEdit, getFromGoogle, account))
            .setNeutralButton("Cancel", null)
            .create()
            .show();
    }

    /**
     * Wraps the index into App.colors by remainder; with 12 colors, index 14 picks colors[2].
     */
    public static int colorFor(int colorIndex) {
        return App.colors[colorIndex % App.colors.length];
    }

    /**
     * Adds Google accounts that have a non-empty name and are in neither accountSet nor its
     * get_from_google list. Colors advance by 3 per added account: starting at 2, they get indices
     * 2, 5, 8, and 11 is returned for the next source.
     */
    public static int addSystemAccounts(Context context, AccountSet accountSet, int colorIndex) {
        int nextColor = colorIndex;

        AccountManager am = AccountManager.get(context);
        for (Account account : am.getAccountsByType("com.google")) {
            if (account.name != null && account.name.length() > 0) {
                // The color comes from the current nextColor, but skipped accounts do not advance
                // it, so it only counts accounts that were added.
                Account2 a = new Account2(0, MailSource.gmail, colorFor(nextColor),
                        account.name, "", false);

                if (accountSet.contains(a)) {
                    continue;
                } else {
                    DebugLog.log("system account " + account.name);
                }

                AccountList googleAccounts = accountSet.byType(MailSource.get_from_google);
                if (googleAccounts.contains(a)) {
                    continue;
                }

                accountSet.add(a);

                // spread the color codes of added accounts apart
                nextColor += 3;
            }
        }
        return nextColor;
    }

    /**
     * Stored rows are marked checked and keep their ids. Accounts found only in other sources get
     * id 0 and start unchecked, so onPause saves them only if the user checks them. The stored-row
     * count seeds AccountCounter, whose result seeds EEMessageSync, whose result is the color
     * index for Google accounts and then TouchDown.
     */
    ArrayList loadAccounts() {
        AccountSet accountSet = new AccountSet();

        {
            Cursor cursor = AppInitializer.query("accounts", null);
            final int COL_USERNAME = cursor.getColumnIndex("username");
            final int COL_PASSWORD = cursor.getColumnIndex("password");
            final int COL_COLOR = cursor.getColumnIndex("color");
            final int COL_TYPE = cursor.getColumnIndex("account_type");
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                // Column 0 is read as the row id, and the type string must name a MailSource
                // constant for valueOf to accept it.
                Account2 a = new Account2(
                        cursor.getLong(0),
                        MailSource.valueOf(cursor.getString(COL_TYPE)),
                        cursor.getInt(COL_COLOR),
                        cursor.getString(COL_USERNAME),
                        cursor.getString(COL_PASSWORD),
                        true);

                DebugLog.log("local account " + a.username);
                accountSet.add(a);

                cursor.moveToNext();
            }
            int numAccounts = cursor.getCount();
            cursor.close();
            numAccounts = AccountCounter.addAccounts(this, accountSet, numAccounts);
            int colorIndex = EEMessageSync.addAccounts(this, accountSet, numAccounts);
            colorIndex = addSystemAccounts(this, accountSet, colorIndex);
            if (Prefs.hasDataAccount()) {
                Account2 a = new Account2(0, MailSource.td, colorFor(colorIndex),
                        "TouchDown", "", false);
                // The TouchDown entry is added only when Prefs reports a data account and the set
                // does not already hold it.
                if (!accountSet.contains(a)) accountSet.add(a);
            }
            return accountSet.toList();
        }
    }

    @Override
    public void onClick(View view) {
        DebugLog.log("Accounts.onClick");

        switch (view.getId()) {

        case R.id.add_account:
            editAccount(null);
        break;

        case R.id.add_pop_imap:
            DebugLog.log("needMailProvider " + needMailProvider);
            // When the add-on must be installed or updated, a receiver for package installs is
            // registered before the store page opens. addon_needs_update is true when an add-on is
            // already installed.
            if (needMailProvider) {
                final boolean addon_needs_update = Prefs.hasMailProviderInstalled(this);
                this.packageReceiver = new AddonInstalledReceiver(this, addon_needs_update);
                installAddon(this, this.packageReceiver);
            } else {
                openMailAccount(null);
            }
        break;}
    }

    /**
     * Registers the receiver, if one is given, for ACTION_PACKAGE_ADDED with the package data
     * scheme that these broadcasts carry. It then opens the add-on's store page, which is chosen
     * by ActiveLock.edition. If no app can open the link, the exception leads to a dialog naming
     * other download sources, and a receiver that was already registered stays registered.
     */
    public static void installAddon(Activity launcher, BroadcastReceiver receiver) {
        try {
            if (receiver != null) {
                IntentFilter updaterFilter = new IntentFilter();
                updaterFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                updaterFilter.addDataScheme("package");
                launcher.registerReceiver(receiver, updaterFilter);
            }

            String markethost = ActiveLock.edition==Edition.ubinuri ? "tstore://PRODUCT_VIEW/0000060522/0"
                                :ActiveLock.edition==Edition.amazon ? "http://www.amazon.com/gp/mas/dl/android?p=com.bellator.mailprovider"
                                                               : "market://details?id=com.bellator.mailprovider";
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(markethost));
            launcher.startActivity(intent);
        } catch (Exception e) {
            new AlertDialog.Builder(launcher)
                    .setTitle("Market app not available")
                    .setMessage(
                            "You can also download the POP/IMAP add-on from AndAppStore.com or Slideme.org. "
                                    + " Just search for 'Executive Assistant'.")
                    .setNegativeButton("OK", null).create().show();
        }
    }

    /**
     * A null name opens the add-on's create-account screen. Otherwise the account is looked up in
     * mailProviders, with one re-sync if it is absent, and its provider id is passed to the edit
     * screen. Any exception, including a lookup that still finds nothing or no activity handling
     * the action, is reported as the add-on being missing.
     */
    public void openMailAccount(String account) {
        try {
            if (account == null) {
                this.startActivity(new Intent().setAction("com.bellator.actions.CreateEmailAccount"));
            } else {
                MailProviderAccount mailAccount = (MailProviderAccount) this.mailProviders.get(account);
                if (mailAccount == null) {
                    DebugLog.log("resync mailprovider");
                    this.syncAccounts();
                    mailAccount = (MailProviderAccount) this.mailProviders.get(account);
                }
                String id = mailAccount.accountId;

                Intent intent = new Intent()
                    .setAction("com.bellator.actions.EditEmailAccount")
                    .putExtra("account", id)
                    .putExtra("makeDefault", false);
                this.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "POP/IMAP add-on not present", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Nothing is saved while no adapter has been assigned.
        if (this.adapter == null) {
            return;
        }

        int count = this.adapter.getCount();

        // Checked entries are inserted or updated. Unchecked ones are deleted only if stored (id
        // not 0), so unchecked new candidates are simply dropped. The reload and service restarts
        // below run after all writes so they see the final table.
        for (int i = 0; i < count; i++) {
            Account2 a = (Account2) this.adapter.getItem(i);
            if (a.checked) {
                saveAccount(a);
            } else if (a.id != 0) { // unchecked, so it is removed
                this.removeAccount(a);
            }
        }

        App.reloadAccounts();
        AlarmService.startMessageServices(this);
        AlarmService.scheduleEmailUpdate(this);
        ActiveLock.refreshEmailAdapter();
        App.instance().refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        // Releases the package receiver registered through installAddon from onClick, if there is
        // one.
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-evaluated on every resume so the button text changes once the user returns from
        // installing the add-on.
        this.needMailProvider = Prefs.mailProviderNeedsUpdate(this);
        this.addPopButton.setText(this.needMailProvider ? "Install POP/IMAP add-on" : "Add POP/IMAP account");
    }

    // explains how to give EA access to the data of an app installed after it
    static void showAccessDialog(Context context, String applicationName) {
        try {
            new AlertDialog.Builder(context)
            .setTitle("Do you want to access " + applicationName + "?")
            .setMessage(
                applicationName + " was installed after Executive Assistant (EA).  " +
                "In order for EA to access the " + applicationName + " database, " +
                applicationName + " needs to be installed before EA (since Android " +
                "does permission checking during installation).\n\n" +
                "If you want to access " + applicationName + " from EA: " +
                "backup your EA settings (Settings/Backup & restore), then " +
                "uninstall EA, then re-install EA and restore your settings.  " +
                "After re-installing EA you should see your " +
                applicationName + " accounts listed here."
                )
            .setPositiveButton("OK", null)
            .create()
            .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts when id is 0 and stores the new row id back into the account. Otherwise it updates
     * the row and copies the color onto that account's email rows, so stored messages follow a
     * color change.
     */
    public static void saveAccount(Account2 a) {
        ContentValues values = new ContentValues();
        values.put("username", a.username);
        values.put("password", a.password);
        values.put("account_type", a.type.toString());
        values.put("color", a.color);

        if (a.id == 0) {
            a.id = AppInitializer.insert("accounts", values);
        } else {
            final String whereSql = AppInitializer.whereLong("_id", a.id);
            AppInitializer.update("accounts", values, whereSql);
            values.clear();
            values.put("color", a.color);
            AppInitializer.update("email", values,
                    AppInitializer.whereLong("account_id", a.id));
        }
    }

    /**
     * Saves accounts from every source without the UI, starting the color index at 0 and passing
     * it through each source. Each K9 account is saved, and EE accounts equal to a K9 one are
     * skipped. Gmail accounts are skipped if they match K9 or EE or if PhoneDbSync cannot find
     * them. When Prefs reports a data account, a checked TouchDown account is saved and
     * touchdown_events is turned on.
     */
    public static void saveAccounts(Context context) {
        int colorIndex = 0;

        AccountSet candidates = new AccountSet();

        colorIndex = AccountCounter.addAccounts(context, candidates, 0);
        AccountList k9 = candidates.byType(MailSource.k9);
        for (Account2 a : k9) {
            saveAccount(a);
        }

        colorIndex = EEMessageSync.addAccounts(context, candidates, colorIndex);
        AccountList ee = candidates.byType(MailSource.ee);
        for (Account2 a : ee) {
            if (k9.contains(a)) {
                continue;
            }
            saveAccount(a);
        }

        colorIndex = addSystemAccounts(context, candidates, colorIndex);
        AccountList gmail = candidates.byType(MailSource.gmail);
        for (Account2 a : gmail) {
            if (k9.contains(a)) {
                continue;
            }
            if (ee.contains(a)) {
                continue;
            }
            if (PhoneDbSync.findAccount(context, a.username) == null) {
                continue;
            }
            saveAccount(a);
        }
        if (Prefs.hasDataAccount()) {
            Account2 td = new Account2(0, MailSource.td, colorFor(colorIndex),
                    "TouchDown", "", true);
            saveAccount(td);
            Prefs.prefs.edit().putBoolean("touchdown_events", true).commit();
        }

        App.reloadAccounts();
    }
}
