package com.bellator.ActiveLock.widgets;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bellator.ActiveLock.ActiveLock;
import com.bellator.ActiveLock.App;
import com.bellator.ActiveLock.DebugLog;
import com.bellator.ActiveLock.Edition;
import com.bellator.ActiveLock.TabContent;
import com.bellator.ActiveLock.data.AlarmAction;
import com.bellator.ActiveLock.data.AlarmService;
import com.bellator.ActiveLock.data.AppInitializer;
import com.bellator.ActiveLock.data.CalendarSync;
import com.bellator.ActiveLock.data.DBProvider;
import com.bellator.ActiveLock.data.Credentials;
import com.bellator.ActiveLock.data.EmailUpdateTask;
import com.bellator.ActiveLock.data.FacebookUpdateTask;
import com.bellator.ActiveLock.data.FeedUpdateTask;
import com.bellator.ActiveLock.FeatureFlag;
import com.bellator.ActiveLock.prefs.IconPreference;
import com.bellator.ActiveLock.prefs.Prefs;
import com.bellator.ExecAssist.R;

import java.util.ArrayList;

/**
 * Handles one intent at a time on the IntentService worker thread. getWidgetComponent() must
 * return a non-null component, because onCreate and updateAllWidgets dereference it.
 */
public class WidgetUpdateService extends IntentService implements Runnable {

  FeatureFlag currentTab;
  int buttonIndex;
  Context appContext;
  ContentResolver resolver;
  Handler handler;
  WidgetStyle style = null;
  RemoteViews views;
  private AppWidgetManager widgetManager;
  Intent intent;
  private String widgetName;
  private ComponentName componentName;
  private String shortName;
  private ApplicationInfo appInfo;
  boolean iconsOnly;
  int maxTabs;
  private int textSize;
  private boolean fullHeight;
  private boolean summaryTabOn;
  private Bitmap normalBackground;
  private Bitmap selectedBackground;
  private DisplayMetrics displayMetrics;
  private int widgetWidth;
  private int widgetHeight;
  private boolean summaryOnly;
  private boolean scrolling = false;

  public WidgetUpdateService() {
    super("WidgetUpdateService");
  }

  /**
   * Picks the first tab in FeatureFlag.values() order that is enabled and not hidden. The owner tab
   * qualifies only while the summary tab is on. currentTab stays null when no tab qualifies.
   */
  void selectInitialButton() {
    currentTab = null;
    for (FeatureFlag b : FeatureFlag.values()) {
      if ((b != FeatureFlag.owner || summaryTabOn) && b.isEnabled() && !b.hidden) {
        DebugLog.log("getInitialButton button = " + b.toString());
        currentTab = b;
        break;
      }
    }
  }

  /**
   * The tab name as the action keeps each tab's PendingIntent distinct even though all use request
   * code 0. FLAG_UPDATE_CURRENT replaces the extras of a matching one.
   */
  void setSecondaryServiceClick(Context context, RemoteViews views, FeatureFlag t, int id) {
    Intent i = createClickIntent();
    i.setAction(t.toString());
    views.setOnClickPendingIntent(id, PendingIntent.getService(context, 0, i,
        PendingIntent.FLAG_UPDATE_CURRENT));
  }

  void setServiceClick(Context context, RemoteViews views, FeatureFlag t, int id) {
    Intent i = createClickIntent();
    i.setAction(t.toString());
    views.setOnClickPendingIntent(id, PendingIntent.getService(context, 0, i,
        PendingIntent.FLAG_UPDATE_CURRENT));
  }

  /**
   * A click on the text area opens the popup for the currently selected tab rather than for
   * text_area itself.
   */
  void setActivityClick(Context context, RemoteViews views, FeatureFlag t, int id) {
    views.setOnClickPendingIntent(id, PendingIntent.getActivity(context, 0, createPopupIntent(t == FeatureFlag.text_area? currentTab : t),
	        PendingIntent.FLAG_UPDATE_CURRENT));
  }

  void setPopupClick(Context context, RemoteViews views, FeatureFlag t, int id) {
    views.setOnClickPendingIntent(id, PendingIntent.getActivity(context, 0, createPopupIntent(t),
        PendingIntent.FLAG_UPDATE_CURRENT));
  }


  @Override
  public void onCreate() {
    super.onCreate();
    DebugLog.log("onCreate WIDGET SERVICE");
    appContext = this.getApplicationContext();

    // onCreate needs this to be non-null.
    componentName = getWidgetComponent();
    String name = componentName.getClassName();
    // Keeps the part after the last dot, e.g. "a.b.BigWidget" gives "BigWidget". A name with no
    // dot is kept whole.
    shortName = name.substring(name.lastIndexOf('.') + 1);
    DebugLog.log("shortName " + shortName);

    widgetName = AppInitializer.whereText("name", shortName);

    try {
      // If this lookup fails, appInfo stays null and onHandleIntent never calls run().
      appInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    resolver = getContentResolver();
    handler = new WidgetHandler(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    DebugLog.log("WidgetUpdateService.onDestroy");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    DebugLog.log("onHandleIntent WIDGET SERVICE");
    // && binds tighter than ||, so this returns on a null intent, or on the ubinuri edition when
    // it is not enabled.
    if (intent == null || ActiveLock.edition == Edition.ubinuri && !ActiveLock.isUbinuriEnabled())
      return;

    Cursor cursor = AppInitializer.query("mywidgets", widgetName);
    cursor.moveToFirst();
    // No stored row for this widget yet, so one is created and an initial tab is chosen.
    if (cursor.isAfterLast()) {
      DebugLog.log("adding new widget " + shortName);
      ContentValues values = new ContentValues();
      values.put("name", shortName);
      values.put("component", componentName.flattenToString());
      AppInitializer.insert("mywidgets", values);
      selectInitialButton();
    }
    else {
      String buttonName = cursor.getString(cursor.getColumnIndex("button"));
      if (buttonName != null) {
        // The stored name must match a FeatureFlag constant. Renaming a constant makes valueOf throw here.
        currentTab = FeatureFlag.valueOf(buttonName);
      }
      else {
        selectInitialButton();
      }
    }

    cursor.close();

    String action = intent.getAction();
    DebugLog.log("Action " + intent.getAction());
    // run() re-reads the action from the intent, so a missing action is handled as a refresh.
    if (action == null)
      intent.setAction("refresh_display");

    this.intent = intent;
    iconsOnly = intent.getBooleanExtra("icons_only", false);
    fullHeight = !intent.getBooleanExtra("half_height", false);
    // The summary tab exists only on full-height text widgets, with the owner tab enabled and the
    // preference on (default true).
    boolean summary = !iconsOnly & fullHeight & FeatureFlag.owner.isEnabled() & Prefs.prefs.getBoolean("summary_tab_on_widget", true);
    // 20 only for full-height widgets with the large-font preference; half-height widgets always
    // get 14.
    textSize = fullHeight & Prefs.prefs.getBoolean("use_large_font", false) ? 20 : 14;
    summaryTabOn = summary;

    if (iconsOnly) {
      style = null;
    }
    else {
      // Index 0 of buttonStyles is null, which selects the default look drawn from bitmaps.
      style = buttonStyles[Prefs.getThemeIndex()];
    }

    // A restored tab may have been disabled since it was saved, or be the owner tab while the
    // summary is off.
    if (currentTab == null || !currentTab.isEnabled() || currentTab == FeatureFlag.owner && !summaryTabOn) {
      selectInitialButton();
    }

    // nothing is updated when the app is debuggable
    if (currentTab != null && appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
      run();
    }
  }

  TelephonyManager telephony;
  
  public static Intent createPopupIntent(FeatureFlag t) {
    Intent popupIntent = new Intent(Prefs.appContext, WidgetPopup.class);
    popupIntent.setAction(t.toString());
    popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return popupIntent;
  }

  @Override
  public void run() {
    // Actions are tried in order: refresh_display, a TabCommand name, a FeatureFlag name; anything else
    // refreshes.
    if (intent != null && intent.getAction() != null) {
    // this code handles intents intercepted from widget clicks
      if (ActiveLock.reinitialize || !initialized) {
        initialized = true;
        ActiveLock.scheduleLicenseCheck(appContext, handler);
      }

      if ("refresh_display".equals(intent.getAction())) {
        DebugLog.log("REFRESH DISPLAY");
        updateAllWidgets();
      }
      else {
        try {
          // Any exception here, whether from valueOf on a non-command action or from execute(),
          // falls through to parsing the action as a FeatureFlag.
          TabCommand.valueOf(intent.getAction()).execute(this, currentTab);
        }
        catch (Exception ex) {
          FeatureFlag tab;
          try {
            tab = FeatureFlag.valueOf(intent.getAction());
          }
          catch (Exception ex2) {
            DebugLog.log("REFRESH DISPLAY due to bad action");
            updateAllWidgets();
            return;
          }
          DebugLog.log("widget onStart " + tab);
          
          if (tab == FeatureFlag.email|| tab == FeatureFlag.sms|| tab == FeatureFlag.calls) {
            App.clearNotification(tab);
          } 
          // Tapping the selected tab launches it. So does any tab in icons-only mode, or a summary
          // tab while the summary is shown. Tapping any other tab only selects it and redraws.
          if (iconsOnly|| tab== currentTab|| currentTab==FeatureFlag.owner&&tab.isInSummary()) {
            DebugLog.log("launch " + tab);
            if (tab == FeatureFlag.owner)
              startActivity(new Intent(appContext, LaunchDialog.class)
                    .setAction(FeatureFlag.owner.toString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            else {
              tab.content().launch();
            }
          }
          else {
            currentTab = tab;
            updateAllWidgets();
          }
        }
      }
    }
    else {
      DebugLog.log(">>>> button " + currentTab);
      updateAllWidgets();
    }
  }

  ComponentName getWidgetComponent() {
    return null;
  }

  Intent createClickIntent() {
    return null;
  }

  public static synchronized void requestUpdate(Context context) {
    context.startService(new Intent(context, UpdateWidgets.class));
  }

  void updateAllWidgets() {
    ComponentName cn = getWidgetComponent();
    widgetManager = AppWidgetManager.getInstance(this);
    int[] appWidgetIds = widgetManager.getAppWidgetIds(cn);
    DebugLog.log("################# WIDGETS "+ cn.toString()+" "+ appWidgetIds.length);

    if (appWidgetIds.length > 0) {
      try {
      // All instances share the size of the first widget's provider info.
      AppWidgetProviderInfo info = widgetManager.getAppWidgetInfo(appWidgetIds[0]);
      widgetWidth = info.minWidth;
      widgetHeight = info.minHeight;
      DebugLog.log("updateWidgets w h "+ widgetWidth+" "+ widgetHeight);
      displayMetrics = appContext.getResources().getDisplayMetrics();
      float cellDim = 100*displayMetrics.density;
      float effectiveCellDim = 74*displayMetrics.density;
      DebugLog.log("cellDim "+ cellDim);
      DebugLog.log("displayMetrics "+ displayMetrics.widthPixels+" "+ displayMetrics.heightPixels);
      // cellDim/effectiveCellDim is always 100/74, whatever the density. The dimension along the
      // longer screen axis is scaled up by that ratio, e.g. a minHeight of 148 in portrait becomes
      // 200.
      if (displayMetrics.widthPixels >displayMetrics.heightPixels)
        widgetWidth= Math.round(cellDim*(widgetWidth/effectiveCellDim));
       else widgetHeight= Math.round(cellDim*(widgetHeight/effectiveCellDim));

      summaryOnly = false;
      int id;
      if (iconsOnly) {
        id = R.layout.buttons;
      }
      else {
      if (style == null) {
          if (isSummaryOnly())  {
            summaryOnly = true;
            id =  R.layout.bigwidget_summary_only;
          }
          else id = R.layout.bigwidget;
      }
      else id = style.layoutId;
      }

      // Observers of DBProvider.tasksUri are told the tasks content changed after the refresh.
      if (currentTab == FeatureFlag.tasks) {
        FeatureFlag.tasks.content().refresh();
        resolver.notifyChange(DBProvider.tasksUri, null);
      }

      // Scrolling needs a scrolling API (preference or SDK 11+), the user preference and buildType
      // 8. It is turned off below for the summary view and for an empty tab.
      boolean prefScrolling = (Prefs.prefs.getBoolean("HaveScrollingAPI", false) || App.sdkVersion >= 11)
          & Prefs.prefs.getBoolean("scroll_if_possible", false) & App.buildType == 8;
      if (summaryTabOn && currentTab==FeatureFlag.owner) prefScrolling=false;
      else if (currentTab.content().count()==0) prefScrolling = false;

      ArrayList<Integer> plainWidgets = new ArrayList<Integer>();
      ArrayList<Integer> scrollingWidgets = new ArrayList<Integer>();

    for (int appWidgetId : appWidgetIds) {
        // On SDK 11+ every widget can scroll. Below that, only widgets flagged with
        // HaveScrolling<id>.
        boolean scrolled = App.sdkVersion >= Build.VERSION_CODES.HONEYCOMB || Prefs.prefs.getBoolean("HaveScrolling"+appWidgetId, false);
      DebugLog.log("HaveScrolling"+appWidgetId+"="+scrolled);
        if (scrolled & prefScrolling) scrollingWidgets.add(appWidgetId);
        else plainWidgets.add(appWidgetId);
    }

    // One RemoteViews is built per group and pushed to every widget in it, so the two kinds never
    // share views.
    updateWidgetGroup(scrollingWidgets, id, true);
    updateWidgetGroup(plainWidgets, id, false);

    } catch (Exception ex) { ex.printStackTrace(); }
    }
    else {
      DebugLog.log("no active widgets");
    }
  }

  /**
   * The builders write into the views field, so it must be created first. buildButtons may reset
   * currentTab, so it runs before buildUpdate, which stores currentTab.
   */
  void updateWidgetGroup(ArrayList<Integer> widgetIds, int id, boolean scrolled) {
    if (widgetIds.size()==0) return;
    scrolling = scrolled;
    views = new RemoteViews(appContext.getPackageName(), id);

    if (App.sdkVersion >= Build.VERSION_CODES.HONEYCOMB && !scrolling)
    HoneycombScrolling.hideAllLists(views);
    // The summary-only layout has no tab buttons.
    if (!summaryOnly) buildButtons(this);

    buildBackground(this);
    buildUpdate(this);

    if (style != null) {
      for (TabCommand tc : TabCommand.values()) {
        tc.applyTo(this);
      }
    }

    for (int appWidgetId : widgetIds) {
      if (App.sdkVersion >= Build.VERSION_CODES.HONEYCOMB && scrolling) {
      HoneycombScrolling.update(appContext, views, appWidgetId, currentTab);
      }
      widgetManager.updateAppWidget(appWidgetId, views);
      if (scrolling && App.sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
      ScrollableWidget.sendScrollWidgetStart(appContext, appWidgetId, currentTab);
      }
    }
  }

  /**
   * True only when the summary tab is on and every visible enabled tab other than owner is in the
   * summary. Hidden tabs are ignored.
   */
  private boolean isSummaryOnly() {
    if (summaryTabOn) {
      FeatureFlag[] tabs = FeatureFlag.values();
      for (int i = 0; i < tabs.length; i++) {
      FeatureFlag b = tabs[i];
      if (b.hidden) continue;
      if (b != FeatureFlag.owner && b.isEnabled() && !b.isInSummary())
        return false;
      }
      return true;
    }
    else return false;
  }

  public RemoteViews buildButtons(Context context) {
    DebugLog.log("############# BUILD BUTTONS ##################");

    // buildTab copies these bitmaps, so they must exist before any tab is built.
    createBackgroundBitmaps();

    buttonIndex = 0;
    FeatureFlag[] tabs = FeatureFlag.ordered(summaryTabOn);
    // Caps the number of tab slots. With no extra, every tab may get one.
    maxTabs = intent.getIntExtra("max_tabs", tabs.length);
    for (int i=0; i<tabs.length; i++) {
      FeatureFlag b = tabs[i];
      if (b.hidden || (iconsOnly && b == FeatureFlag.owner)) continue;
      buildTab(context, views, b);
    }

    // Slots not filled by buildTab are hidden. The lo and count views are touched only without a
    // style, matching buildTab.
    for (int i=buttonIndex; i<tabIds.length; i++) {
      views.setViewVisibility(tabIds[i], View.GONE);
    views.setViewVisibility(bgIds[i], View.GONE);
      if (style == null) {
    	views.setViewVisibility(tabLoIds[i], View.GONE);
    	views.setViewVisibility(countIds[i], View.GONE);
      }
    }

    if (!currentTab.isEnabled())
      selectInitialButton();

    return views;
  }

  // set once the license check has been scheduled
  static boolean initialized = false;

  public RemoteViews buildBackground(Context context) {
    DebugLog.log("############# BUILD BACKGROUND ##################");

    if (!intent.getBooleanExtra("icons_only", false)) {
      boolean conventional = true;
      if (style == null) {
        // Default look: rounded top corners always. Bottom corners are drawn only for the
        // summary-only layout.
        views.setImageViewBitmap(R.id.bg_top_left, createCornerBitmap(4,0,0,0));
        views.setImageViewBitmap(R.id.bg_top_right, createCornerBitmap(0,4,0,0));
        views.setImageViewBitmap(R.id.bg_top, createCornerBitmap(0,0,0,0));
        if (summaryOnly) {
        views.setImageViewBitmap(R.id.bg_bottom_left, createCornerBitmap(0,0,0,4));
        views.setImageViewBitmap(R.id.bg_bottom_right, createCornerBitmap(0,0,4,0));
        views.setImageViewBitmap(R.id.bg_bottom, createCornerBitmap(0,0,0,0));
        }
        else conventional= true;
      }
      else conventional = !style.hasOwnBackground;
      if (conventional)
        views.setImageViewBitmap(R.id.background, createCornerBitmap(0,0,0,0));
    }
    return views;
  }

  /**
   * Four evenly spaced stops: opaque white at the top, half at one third, transparent from two
   * thirds down. On a 32 px bitmap that is transparent below about row 21.
   */
  static final int gradientColors[] = { 0xFFFFFFFF, 0x7FFFFFFF, 0x00FFFFFF, 0x00FFFFFF };

  /**
   * setCornerRadii takes x/y pairs for top-left, top-right, bottom-right, bottom-left, so only the
   * bottom corners are rounded by 4.
   */
  static final float cornerRadii[] = { 0,0,0,0,4,4,4,4 };

  /**
   * Five summary rows, filled from the bottom up. The last row has no divider, so its id is 0 and
   * callers check for 0.
   */
  static public RowViews rows[] = {
    new RowViews(R.id.row1_summary_icon, R.id.row1_summary, R.id.row1_lo, R.id.row1_div),
    new RowViews(R.id.row2_summary_icon, R.id.row2_summary, R.id.row2_lo, R.id.row2_div),
    new RowViews(R.id.row3_summary_icon, R.id.row3_summary, R.id.row3_lo, R.id.row3_div),
    new RowViews(R.id.row4_summary_icon, R.id.row4_summary, R.id.row4_lo, R.id.row4_div),
    new RowViews(R.id.row5_summary_icon, R.id.row5_summary, R.id.row5_lo, 0),
  };

  static public final int tabLoIds[] = {
    R.id.tabLo_0, R.id.tabLo_1, R.id.tabLo_2, R.id.tabLo_3,
    R.id.tabLo_4, R.id.tabLo_5, R.id.tabLo_6,
    R.id.tabLo_7,
    R.id.tabLo_8 };

  /**
   * tabIds, tabLoIds, bgIds and countIds are indexed by the same slot and must keep the same
   * length and order.
   */
  static public final int tabIds[] = {
    R.id.tab_0, R.id.tab_1, R.id.tab_2, R.id.tab_3,
    R.id.tab_4, R.id.tab_5, R.id.tab_6,
    R.id.tab_7,
    R.id.tab_8 };

  static public final int bgIds[] = {
    R.id.bg_0, R.id.bg_1, R.id.bg_2, R.id.bg_3,
    R.id.bg_4, R.id.bg_5, R.id.bg_6,
    R.id.bg_7,
    R.id.bg_8 };

  static public final int countIds[] = {
    R.id.cnt_0, R.id.cnt_1, R.id.cnt_2, R.id.cnt_3,
    R.id.cnt_4, R.id.cnt_5, R.id.cnt_6,
    R.id.cnt_7,
    R.id.cnt_8 };

  void createBackgroundBitmaps() {
    normalBackground = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
    Canvas cv = new Canvas(normalBackground);
    PaintDrawable pd = new PaintDrawable(App.backgroundColor);
    GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
    if (iconsOnly) {
      pd.setCornerRadius(4);
      gd.setCornerRadius(4);
    }
    else {
      pd.setCornerRadii(cornerRadii);
      gd.setCornerRadii(cornerRadii);
    }
    pd.setBounds(0, 0, 32, 32);
    pd.draw(cv);

    // DST_OVER keeps the white gradient on top of the background color, so the color shows through
    // its transparent lower part.
    gd.setColorFilter(App.backgroundColor, PorterDuff.Mode.DST_OVER);

    selectedBackground = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
    cv = new Canvas(selectedBackground);
    gd.setBounds(0, 0, 32, 32);
    gd.draw(cv);
  }

  void buildTab(Context context, RemoteViews views, FeatureFlag t) {
    // With the summary on, owner always gets a slot and other tabs only if enabled and not in the
    // summary. With the summary off, owner never gets a slot and other tabs do if enabled.
    if (summaryTabOn? t==FeatureFlag.owner? true : t.isEnabled()&!t.isInSummary() :t==FeatureFlag.owner? false : t.isEnabled()) {
      if (buttonIndex>= maxTabs) return;
      int indx = buttonIndex++;
      int id = tabIds[indx];
      int bgid = bgIds[indx];
      views.setViewVisibility(id, View.VISIBLE);
      views.setViewVisibility(bgid, View.VISIBLE);

      boolean highlight = t == currentTab & !iconsOnly;
      int unreadCnt = t==FeatureFlag.owner ? 0 : t.content().count();
      int clickId = id;

      if (style == null) {
        clickId = tabLoIds[indx];
        views.setViewVisibility(clickId, View.VISIBLE);

        // Each slot receives its own copy of the shared bitmap.
        views.setImageViewBitmap(bgid, highlight ? Bitmap.createBitmap(selectedBackground) : Bitmap.createBitmap(normalBackground));

        int cntid = countIds[indx];
        if (t != FeatureFlag.owner) {
          views.setViewVisibility(cntid, View.VISIBLE);
          views.setTextColor(cntid, App.textColor);
          setCountText(views, cntid, unreadCnt);
        }
        else
          views.setViewVisibility(cntid, View.GONE);

        if (t.customIcon != null) {
          views.setImageViewBitmap(id, t.customIcon);
        }
        else if (Prefs.prefs.getString(Prefs.customIconKey(t), null) != null) {
          IconPreference.loadIcon(context, t);
          if (t.customIcon != null) {
            views.setImageViewBitmap(id, t.customIcon);
          }
          else
            views.setImageViewResource(id, t.iconRes);
        }
        else
          views.setImageViewResource(id, t.iconRes);
      }
      else {
        views.setImageViewResource(bgid, highlight ? style.selectedBackgroundRes : style.normalBackgroundRes);

        // Active icon for owner, for tabs with unread items and for the selected tab.
        if (t == FeatureFlag.owner || unreadCnt!=0 || highlight) views.setImageViewResource(id, style.activeIcon(t));
        else views.setImageViewResource(id, style.inactiveIcon(t));
      }

    // The click goes on the tabLo container in the default look, otherwise on the icon. Icons-only
    // widgets open the popup directly unless the launch preference is set on buildType 8.
    if (iconsOnly) {
      if (Prefs.prefs.getBoolean("icon_only_launches", false) && App.buildType ==8) {
        setServiceClick(context, views, t, clickId);
      }
      else
        setActivityClick(context, views, t, clickId);
    }
    else
      setServiceClick(context, views, t, clickId);
    }
  }

  private void fillSummaryTabs(RemoteViews views) {
    boolean showZeros = !Prefs.prefs.getBoolean("hide_empty_summary_tabs", false);
  if (!summaryOnly) views.setViewVisibility(R.id.text_area, View.GONE);
  views.setViewVisibility(R.id.summary_lo, View.VISIBLE);

  if (App.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) views.setViewVisibility(R.id.list_frame, View.GONE);

  int prevDivider = 0;
  int linesUsed = 0;
  TextView textView = new TextView(appContext); // helper to determine font metrics
  textView.setTextSize(14);
  FeatureFlag[] tabs = FeatureFlag.ordered(false);
  // Tabs are walked in reverse and rows taken from the last one upward. The used rows are
  // therefore the bottom linesUsed ones, in tab order top to bottom. Example: three tabs fill
  // rows[2..4].
  for (int i=tabs.length-1; i>=0; i--) {
    FeatureFlag b = tabs[i];
    if (!b.isEnabled() || !b.isInSummary())
      continue;
    TabContent content = b.content();
    if (!showZeros && content.count()<=0)
      continue;
    RowViews rv = rows[rows.length-1-linesUsed++];
    int textId = rv.textId;
    int layoutId = rv.layoutId;

    if (prevDivider!= 0) views.setViewVisibility(prevDivider, View.VISIBLE);
    prevDivider = rv.dividerId;

    content.refresh();
    CharSequence text = content.text();
    int id = rv.iconId;
    views.setTextViewText(textId, text);
    views.setTextColor(textId, App.textColor);
    views.setViewVisibility(layoutId, View.VISIBLE);
    setPopupClick(appContext, views, b, layoutId);
    setSecondaryServiceClick(appContext, views, b, id);
    if (style == null) {
      if (b.customIcon != null) {
        views.setImageViewBitmap(id, b.customIcon);
      }
      else if (Prefs.prefs.getString(Prefs.customIconKey(b), null) != null) {
        IconPreference.loadIcon(appContext, b);
        if (b.customIcon != null) {
          views.setImageViewBitmap(id, b.customIcon);
        }
        else
          views.setImageViewResource(id, b.iconRes);
      }
      else views.setImageViewResource(id, b.iconRes);
    }
    else
      views.setImageViewResource(id, style.activeIcon(b));
    views.setViewVisibility(rv.layoutId, View.VISIBLE);
    if (rv.dividerId != 0) views.setViewVisibility(rv.dividerId, View.VISIBLE);
  }

  // Rows above the used ones are hidden.
  for (int i=0; i<rows.length-linesUsed; i++) {
    RowViews rv = rows[i];
    views.setViewVisibility(rv.layoutId, View.GONE);
    if (rv.dividerId !=0)
      views.setViewVisibility(rv.dividerId, View.GONE);
  }

    // Reserved height is 20 dp for summary-only, else the style's header height, else 80 dp, plus
    // 5 dp padding per row.
    int textHeight = (int)((summaryOnly?20:(style!=null? style.headerHeight:80))*displayMetrics.density);
    DebugLog.log("height "+ widgetHeight);
    DebugLog.log("lineHeight = "+ textView.getLineHeight());
    int padding = (int)(5*displayMetrics.density);
    int lastSectionHeight =  padding*linesUsed;
    int pixelsAvailable = widgetHeight - textHeight - lastSectionHeight;
    // Example at density 1: 200 high, 80 header, three rows (15 padding) leaves 105 px. At a 21 px
    // line height that is 5 lines. 5 - 9 is not positive, so each row gets 2 lines and the spare
    // pool is 0.
    int allocation = pixelsAvailable/textView.getLineHeight();
    DebugLog.log("totalLines "+ allocation);
    // rows get three lines each if they fit, otherwise two
    int minLines = 3;
    int lines = allocation-3*linesUsed;
    if (lines <= 0) {
      lines = allocation-2*linesUsed;
      minLines = 2;
    }
    if (lines < 0) lines = 0;

    int align = rows.length-linesUsed;
    // Forward order here matches the top-down rows starting at align.
    for (FeatureFlag b : tabs) {
      if (!b.isEnabled() || !b.isInSummary()) continue;

      if (!showZeros && b.content().count() <=0) continue;

      int maxLines = minLines + lines;
      DebugLog.log("using "+ b+" "+ maxLines);

      RowViews rv = rows[align++];
      views.setInt(rv.textId, "setMaxLines", maxLines);

      // Text is measured at the widget width minus 57 dp.
      StaticLayout sl = new StaticLayout(b.content().text(), textView.getPaint(), widgetWidth- (int)(57*displayMetrics.density), null, 0, 0, false);
      DebugLog.log("lines needed "+ sl.getLineCount());

      // Needed lines are clamped to 2..maxLines. Short rows return lines to the spare pool and
      // long rows use it, e.g. minLines 3 with spare 2 and a row needing 1 gives spare 3.
      int linesNeeded = Math.max(2, Math.min(maxLines, sl.getLineCount()));
      if (linesNeeded <= minLines)
        lines += minLines - linesNeeded;
      else lines  -= linesNeeded - minLines;
      if (lines < 0) {lines = 0;}
    }
  }

  static void setCountText(RemoteViews views, int cntid, int unreadCnt) {
    // Positive counts are bold; zero or less shows "0".
    if (unreadCnt> 0) views.setTextViewText(cntid, Html.fromHtml("<b>"+ unreadCnt +"</b>"));
    else views.setTextViewText(cntid, "0");
  }

  public RemoteViews buildUpdate(Context context) {
    DebugLog.log("############# BUILD UPDATE ##################");

    if (!iconsOnly) {
      if (currentTab != FeatureFlag.owner)
        setActivityClick(context, views, FeatureFlag.text_area, FeatureFlag.text_area.viewId);
      
      if (summaryOnly) ;
      else {
        views.setTextColor(R.id.text_area, App.textColor);
      views.setFloat(R.id.text_area, "setTextSize", textSize);
      }
      if (scrolling) {
      views.setViewVisibility(R.id.text_area, View.GONE);
      views.setViewVisibility(R.id.summary_lo, View.GONE);
        if (App.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
        views.setViewVisibility(R.id.list_frame, View.VISIBLE);
      }
      else {
        if (App.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
         views.setViewVisibility(R.id.list_frame, View.GONE);
        
        if (summaryOnly || currentTab == FeatureFlag.owner && summaryTabOn) fillSummaryTabs(views);
      else {
        fillButtonText(context, views);
      }
      }
      ContentValues values = new ContentValues();
      values.put("button", currentTab.toString());
      // Persists the selected tab so the next intent restores it in onHandleIntent.
      AppInitializer.update("mywidgets", values, widgetName);
    }
    return views;
  }

  static CharSequence getAgendaText() {
  CharSequence outstandingEvents;
  if (App.events().count() == 0) {
    if (Prefs.isGoogleContactsOff(Prefs.appContext)) {
      outstandingEvents = "Nothing on your agenda for the next 24 hours.\n\nPress here to refresh.";
    }
    else {
      String account = Prefs.getMailCredentials().getUserName();
      if (account==null || account.length()== 0) {
        outstandingEvents = "Please launch Executive Assistant and enter a valid username & password in Settings/Configure tabs/Calendar/Credentials.";
      }
    else {
      // 401 and 403 from the calendar sync are reported as bad credentials.
      switch (CalendarSync.statusCode) {
        case 401:
        case 403:
      outstandingEvents = "Authorization failed. Please launch Executive Assistant and enter a valid username & password in Settings/Configure tabs/Calendar/Credentials.";
           break;
        default:
      outstandingEvents = "Nothing on your agenda for the next 24 hours.\n\nPress here to refresh.";
      }
    }
  }
  }
  else
    outstandingEvents = App.events().text();
  return outstandingEvents;
  }

  static CharSequence getEmailText() {
    CharSequence emailText;
    if (Prefs.usesMailProtocol(Prefs.appContext) && Prefs.mailProviderNeedsUpdate(Prefs.appContext)) {
      emailText = "*** Need to update POP/IMAP add-on. Tap here to proceed. ***";
    }
    else {
      int unread = App.email().count();

      switch (EmailUpdateTask.statusCode) {
        case 403:
        case 401:
          // The user name of the account whose sync failed.
          String userName = App.accounts.get(EmailUpdateTask.accountId).username;
          SpannableStringBuilder errorText = new SpannableStringBuilder(
                "** Invalid username and/or password for " + userName +" **\n");
          if (unread > 0) {
            errorText.append(App.email().text());
          }
          emailText = errorText;

          break;

        default:
          if ((unread) == 0) {
            if (App.accounts.isEmpty()) {
              emailText = "To setup your email preview, launch Executive Assistant, then go to MENU/Settings/Configure tabs/Email/Manage accounts";
            }
            else
              emailText = "No unread email messages.\n\nPress here to refresh.";
          }
          else
            emailText = App.email().text();
      }
    }
    return emailText;
  }

  public void fillButtonText(Context context, RemoteViews views) {
    views.setViewVisibility(R.id.text_area, View.VISIBLE);
    views.setViewVisibility(R.id.summary_lo, View.GONE);
    CharSequence buttonText;
    switch (currentTab) {
	case tweets:
        // While a Twitter account exists, this message always replaces the timeline.
        if (Prefs.hasTwitterAccount()) {
      	buttonText = "Twitter has changed the way apps sign-in. Please go to Settings/Configure tabs/Twitter, then toggle 'Show Twitter tab' "
      		+"off, then on again and follow the prompts to connect.";
        }
          else if (!FeatureFlag.tweets.updating && Credentials.authFailed()) {
      	buttonText = "** Invalid username and/or password **";
          }
      else
      	buttonText = App.tweets().text();
      break;

	case feeds:
        if (FeedUpdateTask.authFailed()) {
          buttonText = "** Invalid username and/or password **";
        }
        else {
          String account = Prefs.getReaderCredentials().getUserName();
          if (account==null || account.length()== 0) {
            buttonText = "Please launch Executive Assistant and enter a valid username & password in Settings/Configure tabs/Reader/Credentials.";
          }
          else {
            buttonText = App.feeds().text();
          }
        }
      break;

	case events:
	buttonText = getAgendaText();
	break;

	case calls:
	buttonText = App.calls().text();
	break;

	case sms:
	buttonText = App.sms().text();
	break;

	case email:
	buttonText = getEmailText();
	break;
	    
	case fb:
	buttonText= App.facebook().text();
	// While not updating, a permission error replaces the text. On Error the text is kept and an
	// update is scheduled through AlarmService.
	if (!FeatureFlag.fb.updating) switch (FacebookUpdateTask.status()) {
	case PermissionDenied:
	buttonText="Permission denied - please reconnect to Facebook in Settings";
	break;
	case Error: AlarmService.scheduleAction(getApplicationContext(), AlarmAction.UpdateFB); break;
	default: break;
    }
	break;

	case tasks:
	buttonText = App.tasks().text();
	break;
        
    // Covers owner and any tab without its own case.
    default:
    buttonText = "Select a tab below. Launch Executive Assistant, then MENU/Settings/'Configure tabs' to select the tabs you would like to see.";
    }

    views.setTextViewText(R.id.text_area, buttonText);
  }

  static Bitmap createCornerBitmap(int topLeft, int topRight, int bottomRight, int bottomLeft) {
	Bitmap b = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
	// A transparent start lets the rounded corners show what lies behind.
	b.eraseColor(Color.TRANSPARENT);
	Canvas cv = new Canvas(b);
	PaintDrawable pd = new PaintDrawable(App.backgroundColor);
	float[] radii = { 0,0,0,0,0,0,0,0 };
	 
	// e.g. createCornerBitmap(4,0,0,0) rounds only the top-left corner.
	radii[0] = radii[1] = topLeft;
	radii[2] = radii[3] = topRight;
	radii[4] = radii[5] = bottomRight;
	radii[6] = radii[7] = bottomLeft;
	pd.setCornerRadii(radii);
	pd.setBounds(0, 0, 32, 32);
	pd.draw(cv);
	
	return b;
  }

  /**
   * Indexed by Prefs.getThemeIndex(). Null at 0 means the default drawn look.
   */
  public static WidgetStyle buttonStyles[] = {
 		  		  null,
	        	  
	        	  new ButtonStyle(R.drawable.button_on_1_green),
	        	  new ButtonStyle(R.drawable.button_on_1_blue),
	        	  new PlainStyle(),
	};

 @Override
 public IBinder onBind(Intent intent) {
   return null;
 }

  public static class ConfirmClear extends Activity implements View.OnClickListener {
    FeatureFlag tab;
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Intent intent = getIntent();
      // The action must be a FeatureFlag name, or valueOf throws.
      tab= FeatureFlag.valueOf(intent.getAction());
      setTitle(tab.label+": Mark all read?");
      setContentView(R.layout.confirm_clear);
      findViewById(R.id.ok).setOnClickListener(this);
      findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
      if (view.getId() == R.id.ok) {
        // For owner, every enabled summary tab is marked read. Cancel only closes.
        if (tab ==FeatureFlag.owner)
  	for (FeatureFlag b : FeatureFlag.values()) {
  	  if (!b.isEnabled() || !b.isInSummary()) continue;
  	    b.content().markAllRead();
  	}
        else tab.content().markAllRead();
      }
      finish();
    }
  }
}
