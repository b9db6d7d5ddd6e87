/*
 * Hosts the main screen, with a navigation drawer and one fragment container that shows a single
 * top-level screen at a time. Drawer taps, the menu and back keys, the launching intent and later
 * intents all route to showFragment. It reuses a fragment found by its class simple name as tag,
 * replaces the container with it, and checks the matching drawer item. The title helpers first
 * reset the toolbar and drawer indicator and then apply the new title, so no state from the
 * previous screen is left over. The lifecycle callbacks run first-load initialization or a server
 * refresh, check for Play Core in-app updates, and cancel all scheduled game alarms on each
 * resume.
 */
package com.pelrorex.schedules.library.ui.activities

import android.app.SearchManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.transition.Fade

import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener
import com.pelrorex.schedules.library.Sports
import com.pelrorex.schedules.library.model.Settings
import com.pelrorex.schedules.library.network.ApiClient
import com.pelrorex.schedules.library.network.ApiLifecycleScope
import com.pelrorex.schedules.library.global.Initialization
import com.pelrorex.schedules.library.notification.GameAlarmManager
import com.pelrorex.schedules.library.peristence.Store
import com.pelrorex.schedules.library.ui.draft.DraftFilterActivity
import com.pelrorex.schedules.library.ui.draft.DraftFragment
import com.pelrorex.schedules.library.ui.fragments.GameListFragment
import com.pelrorex.schedules.library.ui.fragments.NewsFragment
import com.pelrorex.schedules.library.ui.fragments.SettingsFragment
import com.pelrorex.schedules.library.ui.fragments.SportsBaseFragment
import com.pelrorex.schedules.library.ui.fragments.StandingsFragment
import com.pelrorex.schedules.library.ui.stats.StatLeadersFragment
import com.pelrorex.schedules.library.ui.team.TeamListFragment
import com.pelrorex.schedules.library.ui.views.SportsMainToolbar
import com.pelrorex.schedules.library.utils.ListItemDrawables
import com.pelrorex.schedules.library.utils.NetworkErrorReporter
import com.pelrorex.schedules.library.utils.AnalyticsTracker
import com.pelrorex.schedules.library.utils.Util
import com.pelrorex.scores.football.schedule.buffalo.bills.R

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The activity is its own drawer item listener; onCreate registers it on navigationView.
 */
class MainActivity : SportsActivity(), NavigationView.OnNavigationItemSelectedListener {
  private val layoutRes = R.layout.activity_main
  /**
   * The getter calls findViewById on every access instead of caching the view.
   */
  override val coordinatorLayout: CoordinatorLayout
    get() = findViewById(R.id.coordinatorLayout)
  /**
   * Stays null until onCreate builds the toggle, and onCreate returns before that when the league
   * is missing, so every use goes through a safe call.
   */
  private var drawerToggle: ActionBarDrawerToggle? = null
  /**
   * onCreate adds this as a lifecycle observer, and updateFromServer launches its request in it.
   */
  private val apiScope = ApiLifecycleScope()
  private val sportsToolbar: SportsMainToolbar
    get() = findViewById(R.id.sportsToolbar)

  /**
   * Asks Play Core for update info and starts the immediate flow only when an update is available
   * and that type is allowed. Reading result.result on a failed task throws, and the catch logs
   * that instead of crashing.
   */
  private fun checkForAppUpdate() {
    val appUpdateManager = AppUpdateManagerFactory.create(this)
    appUpdateManager.appUpdateInfo.addOnCompleteListener { result ->
      try {
        Log.e(TAG, "code: ${result.result.availableVersionCode()}")
        if (result.result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && result.result.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
          appUpdateManager.startUpdateFlowForResult(result.result, AppUpdateType.IMMEDIATE, this@MainActivity, RC_APP_UPDATE)
        }
      } catch (e: Exception) {
        Log.e(TAG, "checkAppUpdate, addOnCompleteListener", e)
      }
    }
  }

  /**
   * Called from every onResume when showUpgrade is set. Unlike checkForAppUpdate, it listens only
   * for success, so a failed lookup does nothing.
   */
  private fun resumeAppUpdate() {
    val appUpdateManager = AppUpdateManagerFactory.create(this)
    appUpdateManager.appUpdateInfo.addOnSuccessListener(OnSuccessListener { result ->
      try {
        // an update flow that was already started is resumed
        if (result.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
          appUpdateManager.startUpdateFlowForResult(result, AppUpdateType.IMMEDIATE, this@MainActivity, RC_APP_UPDATE)
        }
      } catch (e: Exception) {
        Log.e(TAG, "checkResumeAppUpdate", e)
      }
    })
  }

  override val layoutResId get() = layoutRes

  fun clearToolbar() {
    sportsToolbar.clear()
  }

  fun openDraftFilter() {
    DraftFilterActivity.start(this)
  }

  /**
   * Every title helper calls this, so an up arrow, custom navigation click or locked drawer left
   * by the previous screen is undone.
   */
  private fun resetNavigation() {
    supportActionBar?.setDisplayHomeAsUpEnabled(false)
    drawerToggle?.setDrawerIndicatorEnabled(true)
    drawerToggle?.setToolbarNavigationClickListener(null as View.OnClickListener?)
    drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
  }

  private fun toggleDrawer(menu: View) {
    if (drawerLayout!!.isDrawerOpen(menu)) drawerLayout!!.closeDrawer(menu)
    else drawerLayout!!.openDrawer(menu)
  }

  /**
   * The fragment swap is posted with delay 0 and the drawer close with 200, so the new screen is
   * placed before the drawer closes. Any id not listed, drawer_games included, falls back to the
   * game list. Returning true marks the tapped item as selected.
   */
  override fun onNavigationItemSelected(item: MenuItem): Boolean {
    Util.runOnUi(this, Runnable {
      showFragment(
        when (item.itemId) {
          R.id.drawer_draft -> DraftFragment::class.java
          R.id.drawer_news -> NewsFragment::class.java
          R.id.drawer_settings -> SettingsFragment::class.java
          R.id.drawer_standings -> StandingsFragment::class.java
          R.id.drawer_stats -> StatLeadersFragment::class.java
          R.id.drawer_teams -> TeamListFragment::class.java
          else -> GameListFragment::class.java
        }
      )
    }, 0)

    Util.runOnUi(this, Runnable { drawerLayout!!.closeDrawer(navigationView) }, 200)
    return true
  }

  fun resetToolbar() {
    sportsToolbar.reset()
  }

  /**
   * Index 0 is treated as the games entry. onCreate gives it the league's menu icon, and
   * onBackPressed checks it when returning to games.
   */
  fun selectFirstMenuItem() {
    val item = navigationView!!.menu.getItem(0)
    item.isChecked = true
  }

  /**
   * displayTitle already clears and resets the toolbar, and the custom and filter titles are then
   * set to the same text.
   */
  fun applyTitle(title: CharSequence) {
    displayTitle(title)
    clearToolbar()
    resetNavigation()
    sportsToolbar.showTitle()
    sportsToolbar.setCustomTitle(title)
    sportsToolbar.setFilterTitle(title)
  }

  fun setTitleRes(res: Int) {
    displayTitle(getString(res))
  }

  /**
   * Clears any title click listener installed by setClickableTitle, so a plain title is not
   * clickable.
   */
  fun displayTitle(title: CharSequence) {
    clearToolbar()
    resetNavigation()
    supportActionBar?.setTitle(title)
    sportsToolbar.showTitle()
    sportsToolbar.setOnClickListener(null)
  }

  fun setToolbarTitle(title: CharSequence) = displayTitle(title)

  fun openGameFilter() {
    GameFilterActivity.start(this)
  }

  /**
   * Leaves the action bar title untouched and passes the flag to setNavTitle as first.
   */
  fun setTitleAndFlag(title: CharSequence, shouldShowCalendarIcon: Boolean) {
    clearToolbar()
    resetNavigation()
    sportsToolbar.showTitle()
    sportsToolbar.setNavTitle(title, first = shouldShowCalendarIcon)
  }

  /**
   * The order matters: displayTitle removes the click listener, so the new one must be set after
   * it.
   */
  fun setClickableTitle(title: String, titleClick: View.OnClickListener) {
    displayTitle(title)
    sportsToolbar.enableTitleClick()
    sportsToolbar.setOnClickListener(titleClick)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Added before the early return below, so apiScope follows the lifecycle even when the
    // activity finishes at once.
    lifecycle.addObserver(apiScope)

    Util.isBillsTheme()

    ListItemDrawables.resetCache()
    // The flag is set or cleared on every create, so turning the setting off takes effect once the
    // activity is recreated.
    if (Settings.get.keepScreenOn) {
      window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
      window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    // Hands off to the splash screen before any toolbar or drawer setup, so nothing below runs.
    if (Sports.get.isLeagueMissing) {
      startActivity(Intent(this, SplashActivity::class.java))
      finish()
      return
    }

    setSupportActionBar(sportsToolbar)

    drawerToggle = ActionBarDrawerToggle(
      this,
      drawerLayout,
      sportsToolbar,
      R.string.drawer_open,
      R.string.drawer_close
    )

    // Makes the toggle icon match whether the drawer is currently open.
    drawerToggle?.syncState()

    navigationView!!.setNavigationItemSelectedListener(this)
    drawerLayout!!.addDrawerListener(object : DrawerLayout.DrawerListener {
      override fun onDrawerOpened(drawerView: View) {
        // The header is recolored each time the drawer opens, so a theme changed in settings shows
        // without recreating the activity.
        val drawerHeader = findViewById<View>(R.id.drawerHeader)
        drawerHeader.setBackgroundColor(Settings.get.theme.color)
        AnalyticsTracker.logScreenView("Menu")
      }
      override fun onDrawerStateChanged(i: Int) {}
      override fun onDrawerSlide(drawerView: View, v: Float) {}
      override fun onDrawerClosed(drawerView: View) {}
    })

    navigationView.itemBackground = ListItemDrawables.getMenuItemDrawable(true)
    val firstItem = navigationView.menu.getItem(0)
    firstItem.setIcon(Sports.get.menuIcon)

    // The first screen is chosen in this order: the showSettings extra from restartWithSettings,
    // then games on first load, then the stored default menu, then games. The settings branch
    // removes the extra and returns, which skips the update check and the first-load reset.
    if (intent.getBooleanExtra("showSettings", false)) {
      showFragment(SettingsFragment::class.java)
      intent.removeExtra("showSettings")
      return
    } else if (Settings.get.isFirstLoad) {
      showFragment(GameListFragment::class.java)
    } else {
      // Stored keys "news", "teams", "stand", "stats" and "draft" pick a screen; a missing or
      // unknown key shows games.
      val defaultMenuText = Store.preferences.getString(Store.DefaultMenu.name, null)

      if (defaultMenuText != null) {
        when(defaultMenuText) {
          "news" -> showFragment(NewsFragment::class.java)
          "teams" -> showFragment(TeamListFragment::class.java)
          "stand" -> showFragment(StandingsFragment::class.java)
          "stats" -> showFragment(StatLeadersFragment::class.java)
          "draft" -> showFragment(DraftFragment::class.java)
          else -> showFragment(GameListFragment::class.java)
        }
      } else {
        showFragment(GameListFragment::class.java)
      }
    }

    if (Sports.get.showUpgrade) {
      checkForAppUpdate()
    }

    // Saved right away, so the next launch uses the stored default menu instead of forcing games.
    if (Settings.get.isFirstLoad) {
      Settings.get.isFirstLoad = false
      Settings.save()
    }
  }

  /**
   * Only the hardware menu key is handled here: it toggles the drawer. All other keys go to super.
   */
  override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
    when (keyCode) {
      KeyEvent.KEYCODE_MENU -> {
        toggleDrawer(navigationView!!)
        return true
      }
    }

    return super.onKeyDown(keyCode, event)
  }

  /**
   * showFragment replaces without adding to the back stack, so the game list is found by tag only
   * while it is showing. Back therefore closes an open drawer first, then returns to games from
   * any other screen, and only leaves from games.
   */
  override fun onBackPressed() {
    if (drawerLayout!!.isDrawerOpen(navigationView!!)) {
      toggleDrawer(navigationView!!)
    } else if (findFragment<GameListFragment>(GameListFragment::class.java) == null) {
      showFragment(GameListFragment::class.java)
      val menuGames = navigationView!!.menu.getItem(0)
      menuGames?.isChecked = true
    } else {
      super.onBackPressed()
    }
  }

  override fun onStart() {
    super.onStart()
    if (Sports.get.isLeagueMissing || Settings.get.isFirstLoad) {
      // GlobalScope is not tied to this activity, so initialization keeps running after the
      // activity stops.
      GlobalScope.launch {
        Initialization.initialize()
      }
    } else {
      updateFromServer()
    }

    val alertInfo = Sports.get.alertInfo
    alertInfo?.let {
      // Posted one second later, and on every start while alertInfo is non-null.
      Util.runOnUi(this, AlertRunnable(it, this), 1000)
    }
  }

  private fun updateFromServer() {
    // A request is sent only when the stored app update is stale by isAppUpdateStale(30) and there
    // is connectivity. Failures are logged with updatedSince rather than rethrown.
    if (Sports.get.isAppUpdateStale(30) && NetworkErrorReporter.checkConnectivity()) {
      apiScope.launch {
        try {
          Sports.get.updateFromAppUpdateResponse(ApiClient.appUpdate())
        } catch (e: Throwable) {
          NetworkErrorReporter.logError(TAG, "updateFromServer: since=${Settings.get.updatedSince}", e)
        }
      }
    }
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    handleIntent(intent)
  }

  override fun onPostResume() {
    super.onPostResume()
    // onPostResume handles the launching intent, onNewIntent handles later ones; the gid extra and
    // the action are removed afterwards so resuming again does not reopen the same game or screen.
    handleIntent(intent)
    intent.action = null
  }

  /**
   * A gid extra takes priority over any action. A search query is used only when the team list is
   * the current screen and is otherwise ignored.
   */
  private fun handleIntent(intent: Intent) {
    if (intent.hasExtra("gid")) {
      GameActivity.start(intent.getIntExtra("gid", 0), this)
      getIntent().removeExtra("gid")
    } else if (intent.action == "com.pelrorex.schedules.action.NEWS") {
      showFragment(NewsFragment::class.java)
    } else if (intent.action == "com.pelrorex.schedules.action.STANDINGS") {
      showFragment(StandingsFragment::class.java)
    } else if (intent.action == "com.pelrorex.schedules.action.STATS") {
      showFragment(StatLeadersFragment::class.java)
    } else if (intent.action == "com.pelrorex.schedules.action.GAMES") {
      showFragment(GameListFragment::class.java)
    } else if (intent.action == Intent.ACTION_SEARCH) {
      val f = findFragment<TeamListFragment>(TeamListFragment::class.java)
      if (f != null) {
        val query = intent.getStringExtra(SearchManager.QUERY)
        query?.let {
          f.search(it)
        }
      }
    }
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, so any game alarms already scheduled are cleared each time the
    // activity comes to the front.
    GameAlarmManager.cancelAll()
    if (Sports.get.showUpgrade) {
      resumeAppUpdate()
    }

    firebaseAnalytics.logEvent("app_open", Bundle())
  }

  /**
   * Creates a new fragment by reflection only when none is found by tag, which needs a public
   * no-argument constructor. The Fade is set only on new instances. If creation fails, the error
   * is logged and the container is left as it was, but the drawer check below still moves.
   */
  private fun <T : SportsBaseFragment> showFragment(cls: Class<T>) {
    val tag = cls.simpleName
    var f: SportsBaseFragment? = findFragment(cls)
    val manager = supportFragmentManager
    val transaction = manager.beginTransaction()

    if (f == null) {
      try {
        f = cls.newInstance()

        if (Util.isLollipop()) {
          f!!.enterTransition = Fade()
        }
      } catch (e: Exception) {
        Log.e(TAG, "", e)
      }
    }

    if (f != null) {
      transaction.replace(fragmentContainer!!.id, f, tag)
      transaction.commit()
    }

    val nav = navigationView!!
    // Classes not listed here check the games item.
    when (cls) {
      GameListFragment::class.java -> nav.setCheckedItem(R.id.drawer_games)
      TeamListFragment::class.java -> nav.setCheckedItem(R.id.drawer_teams)
      StandingsFragment::class.java -> nav.setCheckedItem(R.id.drawer_standings)
      StatLeadersFragment::class.java -> nav.setCheckedItem(R.id.drawer_stats)
      NewsFragment::class.java -> nav.setCheckedItem(R.id.drawer_news)
      SettingsFragment::class.java -> nav.setCheckedItem(R.id.drawer_settings)
      DraftFragment::class.java -> nav.setCheckedItem(R.id.drawer_draft)
      else -> nav.setCheckedItem(R.id.drawer_games)
    }
  }

  /**
   * The tag is the class simple name, as in showFragment. The result is null when no fragment has
   * that tag or when the fragment is not a SportsBaseFragment.
   */
  @Suppress("UNCHECKED_CAST")
  private fun <T : SportsBaseFragment> findFragment(cls: Class<T>): T? {
    val f = supportFragmentManager.findFragmentByTag(cls.simpleName)
    return if (f is SportsBaseFragment) f as T else null
  }

  /**
   * Does nothing unless the game list is the current screen.
   */
  fun refreshGameList() {
    val f = findFragment<GameListFragment>(GameListFragment::class.java)
    f?.reloadGames()
  }

  /**
   * Finishes this instance and starts a new one whose onCreate sees showSettings and opens the
   * settings screen.
   */
  fun restartWithSettings() {
    finish()
    val intent = Intent(this, MainActivity::class.java)
    intent.putExtra("showSettings", true)
    startActivity(intent)
  }

  companion object {
    private const val TAG = "MainActivity"
    /**
     * The request code passed to both update flows.
     */
    private const val RC_APP_UPDATE = 78
  }
}
